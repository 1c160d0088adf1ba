/*
 * Checks each user-facing behaviour of the game end to end. A shared emulator is booted once, and
 * each test then drives it through Phone: by key presses and commands, or by reading and setting
 * the game's fields and calling its methods by name. All tests share one running MIDlet, so each
 * begins from a known point via toMenu, newGame or frozenGame. Tests that change record stores,
 * the locale or the screen put them back in finally blocks. Frame-level checks pause the render
 * loop first, then call update methods directly with an off-screen Graphics, so their results do
 * not depend on timing.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.util.Locale;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** One test a job of ../shared/JOBS.md, each driving the MIDlet in MicroEmulator. */
public class JobsTest {

	/**
	 * Phone.start returns at once if this JVM has already launched the MIDlet, so every test class
	 * in the JVM shares one game and its state.
	 */
	@BeforeClass
	public static void boot() throws Exception {
		Phone.start();
	}

	static Object[] objects() throws Exception {
		return (Object[]) Phone.get("Board", "objects");
	}

	/** An actor of this type, alone on the board and laid over the ship. */
	static Object actorOnShip(int type) throws Exception {
		Object actor = Phone.newInstance("Actor", type);
		// The array is built with the game's own Actor class from the MIDlet loader, because
		// reflectively storing a plain Object[] into the Actor[] field would be rejected.
		Object[] board = (Object[]) java.lang.reflect.Array.newInstance(Phone.cls("Actor"), 1);
		board[0] = actor;
		Phone.set("Board", "objects", board);
		// The count is set to match the one-element array just installed.
		Phone.set("Board", "objectCount", 1);
		// The position is written after spawn, so whatever spawn sets for it is overridden.
		Phone.call(actor, "spawn", 1);
		Phone.set(actor, "posX", Phone.get("Paddle", "paddleX"));
		Phone.set(actor, "posY", Phone.get("Paddle", "paddleY"));
		// The box spans ten pixels right and down from the ship's corner; a ship at 40,118 gives
		// 40..50 by 118..128.
		Phone.set(actor, "rightX", Phone.num("Paddle", "paddleX") + 10);
		Phone.set(actor, "bottomY", Phone.num("Paddle", "paddleY") + 10);
		return actor;
	}

	@Test
	public void startShowsLogoThenMenu() throws Exception {
		// The first displayable is the Bounds canvas, and the menu took at least 3000 ms to appear
		// from the moment Phone.start launched the emulator.
		assertEquals("Bounds", Phone.firstScreen.getClass().getName());
		assertTrue(Phone.splashMillis >= 3000);
		Phone.toMenu();
		Form menu = (Form) Phone.current();
		// The menu's first item shows the very image object that IntroScreen holds, not a copy.
		assertSame(Phone.get("IntroScreen", "logo"), ((ImageItem) menu.get(0)).getImage());
		for (String label : new String[] {"Start", "High scores", "Help", "About", "Sound", "Exit"}) {
			assertNotNull(label, Phone.command(label));
		}
		// These two slots are filled by the time the menu shows.
		assertNotNull(((Object[]) Phone.get("SoundPlayer", "sounds"))[4]);
		assertNotNull(((Object[]) Phone.get("Actor", "images"))[16]);
	}

	@Test
	public void expiredTrialShowsErrorAndNoGame() throws Exception {
		Phone.toMenu();
		// The store is opened without creating it, so the test fails if startup did not write it.
		RecordStore store = RecordStore.openRecordStore("baza1", false);
		assertEquals(2, store.getNumRecords());
		// Record 1 starts at 0; setting it to 1 below is what makes startApp refuse the game.
		assertEquals(0, store.getRecord(1)[0]);
		byte[] time = store.getRecord(2);
		long started = 0;
		// The eight bytes are read little-endian: time[7] ends up most significant, so bytes
		// {0x10, 0x27, 0, ...} give 0x2710 = 10000 ms.
		for (int i = 7; i >= 0; i--) started = (started << 8) | (time[i] & 0xff);
		// The start time was recorded within the last ten minutes.
		assertTrue(System.currentTimeMillis() - started < 600000);

		// The canvas is kept so the test can show that the refused startApp built no new one.
		Object canvas = Phone.get("Game", "canvas");
		store.setRecord(1, new byte[] {1}, 0, 1);
		store.closeRecordStore();
		try {
			Phone.call(Phone.game, "startApp");
			Form error = (Form) Phone.current();
			assertEquals("Error", error.getTitle());
			assertEquals(Phone.text("textId27"), ((StringItem) error.get(0)).getText());
			assertSame(canvas, Phone.get("Game", "canvas"));
		} finally {
			// The finally block puts the flag back to 0 and reshows the menu form, so later tests
			// still get a playable game.
			store = RecordStore.openRecordStore("baza1", false);
			store.setRecord(1, new byte[] {0}, 0, 1);
			store.closeRecordStore();
			Phone.display().setCurrent((Form) Phone.get("Game", "intro"));
		}
	}

	@Test
	public void localePicksStringTable() throws Exception {
		// The default locale is process-wide, so it is restored and the table reloaded afterwards;
		// otherwise later text lookups would use the last locale tried.
		Locale before = Locale.getDefault();
		// "fr" expects the English label, so a locale with no table of its own falls back to
		// English.
		String[][] cases = {{"de", "Bestenliste"}, {"it", "Punteggi"}, {"sl", "Najboljši"}, {"fr", "High scores"}};
		try {
			for (String[] c : cases) {
				Locale.setDefault(new Locale(c[0]));
				Phone.call("Strings", "loadStrings");
				assertEquals(c[0], c[1], Phone.text("HIGH_SCORES"));
			}
		} finally {
			Locale.setDefault(before);
			Phone.call("Strings", "loadStrings");
		}
	}

	@Test
	public void newGameStartsLevelOne() throws Exception {
		Phone.newGame();
		assertEquals(1, Phone.num("Bounds", "levelNumber"));
		assertEquals(0, Phone.num("Paddle", "score"));
		assertEquals(4, Phone.num("Paddle", "energy"));
		assertEquals(40, Phone.num("Paddle", "paddleX"));
		// The ship's lower edge sits at 128, ten pixels below paddleY.
		assertEquals(128, Phone.num("Paddle", "paddleY") + 10);
		Phone.waitUntil(() -> Phone.num("Background", "scrollRow") > 0, 2000);
	}

	@Test
	public void keysMoveShipUntilWallOrRelease() throws Exception {
		Phone.newGame();
		// 54 is the 6 key. While it is held, the ship moves until the game clears moveKey at the
		// wall, leaving paddleX at playWidth - 10.
		Phone.press(54);
		Phone.waitUntil(() -> Phone.num("Bounds", "moveKey") == 0, 2000);
		assertEquals(Phone.num("Bounds", "playWidth") - 10, Phone.num("Paddle", "paddleX"));
		Phone.release(54);

		Phone.press(-1);
		Phone.waitUntil(() -> Phone.num("Paddle", "paddleY") < 110, 2000);
		Phone.release(-1);
		int y = Phone.num("Paddle", "paddleY");
		// If paddleY is unchanged 200 ms after release, movement stopped with the key.
		Thread.sleep(200);
		assertEquals(y, Phone.num("Paddle", "paddleY"));
		assertEquals(0, Phone.num("Bounds", "moveKey"));
	}

	@Test
	public void fireKeysSpendRounds() throws Exception {
		Phone.frozenGame();
		Graphics g = Phone.graphics();
		// Each case is {key, shot shape, leftAmmo after, rightAmmo after}. 53 fires shape 2 and
		// leaves 20 and 5; 57 fires shape 1, taking left from 20 to 19; 55 fires shape 3, taking
		// right from 5 to 4.
		int[][] cases = {{53, 2, 20, 5}, {57, 1, 19, 5}, {55, 3, 19, 4}};
		for (int[] c : cases) {
			Phone.press(c[0]);
			Phone.call("GameState", "updateShots", g);
			Phone.call("GameState", "updateShots", g);
			Phone.release(c[0]);
			// Two frames with the key held still put only one shot of that shape in flight.
			assertEquals(1, Phone.shots(c[1]));
			assertEquals(c[2], Phone.num("GameState", "leftAmmo"));
			assertEquals(c[3], Phone.num("GameState", "rightAmmo"));
		}
	}

	@Test
	public void shotDestroysSpawnedEnemy() throws Exception {
		Phone.newGame();
		// Row 1 of the layout spawns entity 1 (a straight-falling type) into lane 1, above the ship.
		Phone.waitUntil(() -> active(1), 3000);
		Phone.key(-6);
		Phone.waitUntil(Phone::paused, 2000);
		// Pausing first lets the other actors be cleared while no frame runs, so only actor 1 can
		// take the shot.
		Phone.set("Background", "scrollRow", 100);
		Object[] objects = objects();
		for (int i = 0; i < objects.length; i++) {
			if (i != 1 && active(i)) Phone.call(objects[i], "deactivate", Phone.graphics());
		}
		// Lane 1's x is 5 plus a quarter of the remaining width; a playWidth of 105 would give 5 +
		// 25 = 30.
		assertEquals(5 + (Phone.num("Bounds", "playWidth") - 5) / 4, Phone.num(objects[1], "posX"));
		// Fire is held down before resuming, so the woken loop fires on its first frames.
		Phone.press(53);
		Phone.key(-6);
		Phone.waitUntil(() -> !active(1), 3000);
		assertEquals(1, Phone.num("Paddle", "score"));
		// No grid cell still holds 1, the destroyed actor's index.
		for (byte cell : (byte[]) Phone.get("Board", "grid")) assertTrue(cell != 1);
	}

	/**
	 * Checked exceptions are wrapped because BooleanSupplier lambdas cannot throw them.
	 */
	static boolean active(int i) {
		try {
			return (Boolean) Phone.get(objects()[i], "active");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void enemyShotAndContactCostEnergy() throws Exception {
		Phone.frozenGame();
		Graphics g = Phone.graphics();
		Object enemy = actorOnShip(0);
		// After one frame's move its shot starts at x 43, y 98 and falls onto the ship's top row.
		Phone.set(enemy, "posX", 38);
		Phone.set(enemy, "posY", 81);
		Phone.set(enemy, "bottomY", 93);
		// With no delay left, the enemy fires on the next board update.
		Phone.set(enemy, "fireDelay", 0);
		Object slot = ((Object[]) Phone.get("GameState", "slots"))[0];
		// Marking slot 0 as the idle slot makes the enemy's shot land in a slot the test can
		// follow.
		Phone.set("GameState", "idleSlot", slot);
		Phone.call("Board", "updateEntities", g);
		// The loop stops as soon as the shot hits and turns invisible; 40 frames is only a bound.
		for (int i = 0; i < 40 && (Boolean) Phone.get(slot, "visible"); i++) {
			Phone.call(slot, "update", g);
		}
		assertEquals(3, Phone.num("Paddle", "energy"));
		assertEquals(50, Phone.num("Paddle", "flashTimer"));

		// A second contact while flashTimer is still running costs no energy; once the timer is
		// cleared, a contact costs one.
		actorOnShip(0);
		Phone.call("Board", "updateEntities", g);
		assertEquals(3, Phone.num("Paddle", "energy"));
		Phone.set("Paddle", "flashTimer", 0);
		actorOnShip(0);
		Phone.call("Board", "updateEntities", g);
		assertEquals(2, Phone.num("Paddle", "energy"));
		// The score stands at 2 after these contacts.
		assertEquals(2, Phone.num("Paddle", "score"));
	}

	@Test
	public void goodiesApplyOnceHazardsHurt() throws Exception {
		Phone.frozenGame();
		Graphics g = Phone.graphics();
		// Type 14 raises energy from 4 to 5 only once, even over two updates with the flash
		// cleared in between.
		actorOnShip(14);
		Phone.call("Board", "updateEntities", g);
		Phone.set("Paddle", "flashTimer", 0);
		Phone.call("Board", "updateEntities", g);
		assertEquals(5, Phone.num("Paddle", "energy"));

		// Type 15 adds one right round (5 to 6), again only once in two updates.
		actorOnShip(15);
		Phone.call("Board", "updateEntities", g);
		Phone.call("Board", "updateEntities", g);
		assertEquals(6, Phone.num("GameState", "rightAmmo"));

		Phone.set("Paddle", "flashTimer", 0);
		actorOnShip(16);
		Phone.call("Board", "updateEntities", g);
		// Type 16 sets a 200-frame flash instead of the 50 a hit gives.
		assertEquals(200, Phone.num("Paddle", "flashTimer"));

		Phone.set("Paddle", "flashTimer", 0);
		actorOnShip(12);
		Phone.call("Board", "updateEntities", g);
		Phone.set("Paddle", "flashTimer", 0);
		Phone.call("Board", "updateEntities", g);
		// Type 12 hurts on each update once the flash is cleared, taking energy from 5 to 3.
		assertEquals(3, Phone.num("Paddle", "energy"));
	}

	/**
	 * The types of all board actors, in board order.
	 */
	static int[] types() throws Exception {
		Object[] objects = objects();
		int[] types = new int[objects.length];
		for (int i = 0; i < types.length; i++) types[i] = Phone.num(objects[i], "type");
		return types;
	}

	@Test
	public void bossStopsScrollAndItsEndLoadsNextLevel() throws Exception {
		Phone.frozenGame();
		Graphics g = Phone.graphics();
		Object boss = objects()[5];
		// Spawning slot 5 makes it type 17, stops the background scroll and switches the sound to
		// 3.
		Phone.call(boss, "spawn", 1);
		assertEquals(17, Phone.num(boss, "type"));
		assertTrue((Boolean) Phone.get("Background", "paused"));
		assertEquals(3, Phone.num("SoundPlayer", "currentSound"));
		while (Phone.num(boss, "animState") == -2) Phone.call(boss, "countDown", g, 3);

		// Resuming lets the boss finish. Level 2 loads, and scrolling starts again no sooner than
		// 3000 ms after the resume.
		long t0 = System.currentTimeMillis();
		Phone.key(-6);
		Phone.waitUntil(() -> Phone.num("Bounds", "levelNumber") == 2, 3000);
		Phone.waitUntil(() -> Phone.num("Background", "scrollY2") > 2, 6000);
		assertTrue(System.currentTimeMillis() - t0 >= 3000);
		assertArrayEquals(new int[] {6, 7, 8, 16, 13, 17}, types());

		Phone.key(-6);
		Phone.waitUntil(Phone::paused, 2000);
		// With the loop paused, loadLevel is called directly to read level 6's actor table without
		// playing to it.
		Phone.set("Bounds", "levelNumber", 6);
		Phone.call("Background", "loadLevel", Phone.get("Game", "canvas"));
		assertArrayEquals(new int[] {0, 1, 2, 14, 11, 17}, types());
	}

	@Test
	public void starAndPoundToggleHud() throws Exception {
		Phone.newGame();
		boolean score = (Boolean) Phone.get("Bounds", "showScore");
		// 42 (the star key) flips showScore whatever its start value.
		Phone.key(42);
		assertEquals(!score, Phone.get("Bounds", "showScore"));
		// 35 (the pound key) first shows the bars and hides the score, then a second press hides
		// the bars.
		Phone.key(35);
		assertEquals(true, Phone.get("Bounds", "showBars"));
		assertEquals(false, Phone.get("Bounds", "showScore"));
		Phone.key(35);
		assertEquals(false, Phone.get("Bounds", "showBars"));
	}

	@Test
	public void softKeysPauseAndReturnToMenuWithResume() throws Exception {
		Phone.newGame();
		Phone.key(-6);
		Phone.waitUntil(Phone::paused, 2000);
		Phone.key(-6);
		Phone.waitUntil(() -> !Phone.paused(), 2000);

		Phone.set("Paddle", "score", 7);
		// With canResume left set, Start continues the interrupted game rather than resetting its
		// score, and the canvas carries no Resume command.
		Phone.key(-7);
		Phone.await("IntroScreen");
		assertNotNull(Phone.command("Resume"));
		Phone.choose("Start");
		Phone.await("Bounds");
		assertEquals(null, Phone.command("Resume"));
		assertEquals(7, Phone.num("Paddle", "score"));
		Phone.set("Paddle", "score", 9);
		Phone.key(-7);
		Phone.await("IntroScreen");
		Phone.choose("Resume");
		Phone.await("Bounds");
		assertEquals(9, Phone.num("Paddle", "score"));

		// A resume pressed after the loop has seen the pause, but before it waits, still wakes it.
		Thread loop = Phone.loop();
		// Holding the loop thread's monitor stops it between seeing the pause and calling wait.
		// The wait-until confirms the loop is blocked on this monitor. The resume is then sent
		// straight to the canvas from this thread, which already owns the monitor, so it lands in
		// that gap.
		synchronized (loop) {
			Phone.key(-6);
			Phone.waitUntil(() -> {
				LockInfo lock = ManagementFactory.getThreadMXBean().getThreadInfo(loop.getId()).getLockInfo();
				return lock != null && lock.getIdentityHashCode() == System.identityHashCode(loop);
			}, 2000);
			Phone.call(Phone.get("Game", "canvas"), "keyPressed", -6);
		}
		int row = Phone.num("Background", "scrollRow");
		// The scroll moving on proves the loop was woken, not left waiting.
		Phone.waitUntil(() -> Phone.num("Background", "scrollRow") > row, 2000);

		// Losing the screen (a call, say) returns to the menu too.
		Phone.display().setCurrent(new Form("call"));
		Phone.await("IntroScreen");
		assertNotNull(Phone.command("Resume"));
	}

	@Test
	public void gameOverSavesQualifyingScore() throws Exception {
		Phone.toMenu();
		// The table starts empty, so a score of 3 qualifies.
		RecordStore.deleteRecordStore("TOPSCORE");
		Phone.call("HighScoreForm", "configure", "TOPSCORE", 5, (byte) 2);
		Phone.newGame();
		Phone.set("Paddle", "score", 3);
		Phone.set("Paddle", "energy", 0);
		long t0 = System.currentTimeMillis();
		Phone.await("HighScoreForm");
		// The game-over form appears only after about three seconds.
		assertTrue(System.currentTimeMillis() - t0 >= 2900);
		Form form = (Form) Phone.current();
		assertEquals(Phone.text("HIGH_SCORES"), form.getTitle());
		((TextField) form.get(1)).setString("\u010cE"); // Č takes two bytes in UTF-8
		Phone.choose("Save");
		assertTrue(((StringItem) form.get(0)).getText().contains("\u010cE ... 3"));
		RecordStore store = RecordStore.openRecordStore("TOPSCORE", false);
		boolean stored = false;
		// Ids run from 1 to getNextRecordID() - 1. Deleted ids throw and are skipped.
		for (int id = 1; id < store.getNextRecordID(); id++) {
			try {
				stored |= new String(store.getRecord(id)).equals("\u010cE=3");
			} catch (Exception deleted) {
			}
		}
		store.closeRecordStore();
		assertTrue(stored);
		Phone.choose("OK");
		Phone.await("IntroScreen");

		// With five better scores a game over only shows the score and the table.
		for (int i = 0; i < 5; i++) Phone.call("HighScoreForm", "addScore", "TOP", 100);
		Phone.newGame();
		Phone.set("Paddle", "score", 2);
		Phone.set("Paddle", "energy", 0);
		Phone.await("HighScoreForm");
		form = (Form) Phone.current();
		assertEquals(Phone.text("GAME_OVER"), form.getTitle());
		assertTrue(((StringItem) form.get(0)).getText().startsWith(Phone.text("SCORE") + ": 2"));
		assertNotNull(Phone.command("OK"));
	}

	@Test
	public void menuShowsHighScoreTable() throws Exception {
		Phone.toMenu();
		Phone.choose("High scores");
		Phone.await("HighScoreForm");
		Form form = (Form) Phone.current();
		assertEquals(Phone.text("HIGH_SCORES"), form.getTitle());
		// The form's text is exactly the formatted table.
		assertEquals(Phone.call("HighScoreForm", "formatEntries").toString(),
				((StringItem) form.get(0)).getText());
		Phone.choose("OK");
		Phone.await("IntroScreen");
	}

	@Test
	public void helpAndAboutStayUntilDismissed() throws Exception {
		String[][] cases = {{"Help", Phone.text("HELP_LINE_4")}, {"About", "Version: 1.04.4"}};
		for (String[] c : cases) {
			Phone.toMenu();
			Phone.choose(c[0]);
			Phone.await("javax.microedition.lcdui.Alert");
			Alert alert = (Alert) Phone.current();
			// Both alerts wait for the user rather than timing out.
			assertEquals(Alert.FOREVER, alert.getTimeout());
			assertTrue(alert.getString().contains(c[1]));
			// They are dismissed through the alert's first command, as a soft key would.
			Phone.display().commandAction((Command) Phone.commands(alert).get(0), alert);
			Phone.await("IntroScreen");
		}
	}

	@Test
	public void soundCommandTogglesEffects() throws Exception {
		Phone.toMenu();
		// The sound is cleared so that playSound's effect can be seen. The first Sound toggle
		// turns effects off, and playSound(4) then leaves -1; the second turns them back on.
		Phone.set("SoundPlayer", "currentSound", (byte) -1);
		Phone.choose("Sound");
		Phone.call("SoundPlayer", "playSound", (byte) 4);
		assertEquals(-1, Phone.num("SoundPlayer", "currentSound"));
		Phone.choose("Sound");
		Phone.call("SoundPlayer", "playSound", (byte) 4);
		assertEquals(4, Phone.num("SoundPlayer", "currentSound"));
	}
}
