import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless host, once per test JVM, and acts on it as a user:
 * keys and commands go through the emulator's display. The game's classes are loaded by the
 * emulator's MIDlet class loader, so their state is read by name through that loader.
 */
final class Phone {
	static ClassLoader loader;
	static Object game;
	static Displayable firstScreen;
	static long splashMillis;

	static synchronized void start() throws Exception {
		if (game != null) return;
		System.setProperty("java.awt.headless", "true");
		long t0 = System.currentTimeMillis();
		Headless.main(new String[] {"--device", "org/microemu/device/default/phone128.xml",
				"--appclasspath", "target/classes", "Game"});
		waitUntil(() -> current() != null, 5000);
		firstScreen = current();
		waitUntil(() -> "IntroScreen".equals(screen()), 10000);
		splashMillis = System.currentTimeMillis() - t0;
		game = MIDletBridge.getCurrentMIDlet();
		loader = game.getClass().getClassLoader();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		DisplayAccess d = display();
		return d == null ? null : d.getCurrent();
	}

	static Class<?> cls(String name) throws Exception {
		return Class.forName(name, true, loader);
	}

	private static Field field(Object target, String name) throws Exception {
		Class<?> c = target instanceof String ? cls((String) target) : target.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null) throw e;
			}
		}
	}

	/** A static field when target is a class name, else an instance field. */
	static Object get(Object target, String name) throws Exception {
		return field(target, name).get(target instanceof String ? null : target);
	}

	static int num(Object target, String name) {
		try {
			return ((Number) get(target, name)).intValue();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String text(String id) throws Exception {
		return ((String[]) get("Strings", "strings"))[num("Strings", id)];
	}

	static Graphics graphics() {
		return Image.createImage(128, 128).getGraphics();
	}

	/** How many shots of this shape are in flight. */
	static int shots(int shape) throws Exception {
		int n = 0;
		for (Object slot : (Object[]) get("GameState", "slots")) {
			if ((Boolean) get(slot, "visible") && num(slot, "shape") == shape) n++;
		}
		return n;
	}

	static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target instanceof String ? null : target, value);
	}

	/** Calls a static method when target is a class name, else an instance method. */
	static Object call(Object target, String name, Object... args) throws Exception {
		Class<?> c = target instanceof String ? cls((String) target) : target.getClass();
		for (; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(target instanceof String ? null : target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	static Object newInstance(String className, Object... args) throws Exception {
		return cls(className).getConstructors()[0].newInstance(args);
	}

	static void key(int code) throws Exception {
		press(code);
		release(code);
	}

	static void press(int code) throws Exception {
		display().keyPressed(code);
		flush();
	}

	static void release(int code) throws Exception {
		display().keyReleased(code);
		flush();
	}

	/**
	 * Waits until the emulator's event thread has handled every event sent before, and the events
	 * those sent in turn (a screen change that hides the canvas shows the menu once more).
	 */
	static void flush() throws Exception {
		for (int round = 0; round < 2; round++) {
			CountDownLatch done = new CountDownLatch(1);
			display().getDisplay().callSerially(done::countDown);
			if (!done.await(5, TimeUnit.SECONDS)) throw new AssertionError("event thread stuck");
		}
	}

	static Vector<?> commands(Displayable d) throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector<?>) m.invoke(d);
	}

	static Command command(String label) throws Exception {
		for (Object c : commands(current())) {
			if (((Command) c).getLabel().equals(label)) return (Command) c;
		}
		return null;
	}

	/** Chooses the current screen's command with this label, as a soft key or menu would. */
	static void choose(String label) throws Exception {
		Command c = command(label);
		if (c == null) throw new AssertionError("no command " + label + " on " + current());
		display().commandAction(c, current());
		flush();
	}

	/** Back to the menu from the game or a high-score form. */
	static void toMenu() throws Exception {
		if ("Bounds".equals(screen())) key(-7);
		else if (command("OK") != null) choose("OK");
		else if (command("Back") != null) choose("Back");
		await("IntroScreen");
		waitUntil(Phone::paused, 2000);
		flush();
	}

	/** A fresh game from the menu: Start, with an interrupted game dropped as a game over drops it. */
	static void newGame() throws Exception {
		toMenu();
		set("Bounds", "canResume", false);
		choose("Start");
		await("Bounds");
		waitUntil(() -> !paused(), 2000);
		// A pause pressed before the woken loop runs would leave the new level undrawn and unmarked.
		// loadLevel starts tickCounter at 11, and each frame moves it on.
		waitUntil(() -> num("Background", "tickCounter") != 11, 2000);
	}

	/** A fresh game, paused with the left soft key once its loop waits. */
	static void frozenGame() throws Exception {
		newGame();
		key(-6);
		waitUntil(Phone::paused, 2000);
	}

	/** Whether the render loop is paused and waiting to be resumed. */
	static boolean paused() {
		try {
			return (Boolean) get(loop(), "paused") && loop().getState() == Thread.State.WAITING;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Thread loop() {
		try {
			return (Thread) get(get("Game", "canvas"), "renderThread");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String screen() {
		Displayable d = current();
		return d == null ? null : d.getClass().getName();
	}

	static void await(String screen) throws Exception {
		waitUntil(() -> screen.equals(screen()), 6000);
	}

	static void waitUntil(BooleanSupplier condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out on " + current());
			Thread.sleep(10);
		}
	}
}
