/*
 * Checks the rules under the user-facing jobs by calling the game's methods and setting its fields
 * directly through Phone. All tests run against the one shared MIDlet, so the high-score table is
 * configured back to TOPSCORE and the trial store is deleted afterwards. Frame-level tests start
 * from frozenGame, so the render loop cannot race the direct update calls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on, run by the game's own code inside MicroEmulator. */
public class RulesTest {

	@BeforeClass
	public static void boot() throws Exception {
		Phone.start();
	}

	@Test
	public void highScoreTableRanksTiesFirstAndKeepsFive() throws Exception {
		Phone.call("HighScoreForm", "configure", "RULES", 5, (byte) 2);
		try {
			// On an empty table, even 0 qualifies.
			assertTrue((Boolean) Phone.call("HighScoreForm", "isHighScore", 0));
			String[] names = {"a", "b", "c", "d", "e"};
			int[] scores = {5, 9, 5, 3, 2};
			for (int i = 0; i < 5; i++) Phone.call("HighScoreForm", "addScore", names[i], scores[i]);
			// With the table full and 2 its lowest score, 1 fails but a tie at 2 qualifies.
			assertFalse((Boolean) Phone.call("HighScoreForm", "isHighScore", 1));
			assertTrue((Boolean) Phone.call("HighScoreForm", "isHighScore", 2));
			Phone.call("HighScoreForm", "addScore", null, 2);
			// A null name is stored as "player". A later entry ranks ahead of an equal earlier one
			// (c before a, player before e), and the sixth entry pushes the last one out.
			assertEquals("[b=9, c=5, a=5, d=3, player=2]", Phone.get("HighScoreForm", "entries").toString());

			// Configuring again reloads from the store, so the five ranked entries were persisted.
			Phone.call("HighScoreForm", "configure", "RULES", 5, (byte) 2);
			Vector<?> reloaded = (Vector<?>) Phone.get("HighScoreForm", "entries");
			assertEquals(5, reloaded.size());
			assertEquals("b=9", reloaded.get(0));
			assertEquals("player=2", reloaded.get(4));
		} finally {
			Phone.call("HighScoreForm", "configure", "TOPSCORE", 5, (byte) 2);
		}
	}

	@Test
	public void trialPlaysOnFreshStoreAndEndsAfterThirtyDays() throws Exception {
		Phone.toMenu();
		RecordStore.deleteRecordStore("baza1");
		// A fresh store allows play (null) and is created with two records.
		assertNull(Phone.call(Phone.game, "checkLimitations"));
		RecordStore store = RecordStore.openRecordStore("baza1", false);
		assertEquals(2, store.getNumRecords());
		// 31 days ago, written little-endian into record 2, the order JobsTest reads it in.
		long old = System.currentTimeMillis() - 31L * 24 * 3600 * 1000;
		byte[] time = new byte[8];
		for (int i = 0; i < 8; i++) time[i] = (byte) (old >> (8 * i));
		store.setRecord(2, time, 0, 8);
		store.closeRecordStore();

		// The old start time returns the error text and sets record 1 to 1. Deleting the store
		// then starts a fresh trial.
		assertEquals(Phone.text("textId27"), Phone.call(Phone.game, "checkLimitations"));
		store = RecordStore.openRecordStore("baza1", false);
		assertEquals(1, store.getRecord(1)[0]);
		store.closeRecordStore();
		RecordStore.deleteRecordStore("baza1");
		assertNull(Phone.call(Phone.game, "checkLimitations"));
	}

	@Test
	public void shipStepsAndStopsAtEachWall() throws Exception {
		Phone.frozenGame();
		Graphics g = Phone.graphics();
		Phone.press(54);
		// One frame holding 6 (key 54) moves the ship four pixels, from 40 to 44.
		Phone.call("Paddle", "update", g);
		assertEquals(44, Phone.num("Paddle", "paddleX"));
		// Near the right wall, the next step is clamped to playWidth - 10 and moveKey is cleared.
		Phone.set("Paddle", "paddleX", 108);
		Phone.set("Paddle", "centerX", 54);
		Phone.call("Paddle", "update", g);
		assertEquals(Phone.num("Bounds", "playWidth") - 10, Phone.num("Paddle", "paddleX"));
		assertEquals(0, Phone.num("Bounds", "moveKey"));

		Phone.press(52);
		// Key 52 moving left from x 3 clamps at 0.
		Phone.set("Paddle", "paddleX", 3);
		Phone.set("Paddle", "centerX", 1);
		Phone.call("Paddle", "update", g);
		assertEquals(0, Phone.num("Paddle", "paddleX"));
		assertEquals(0, Phone.num("Bounds", "moveKey"));

		Phone.press(50);
		// Key 50 moves the ship up two pixels, from 118 to 116. From y 1 it clamps at 0.
		Phone.call("Paddle", "update", g);
		assertEquals(116, Phone.num("Paddle", "paddleY"));
		Phone.set("Paddle", "paddleY", 1);
		Phone.call("Paddle", "update", g);
		assertEquals(0, Phone.num("Paddle", "paddleY"));
		assertEquals(0, Phone.num("Bounds", "moveKey"));

		Phone.press(56);
		Phone.set("Paddle", "paddleY", 117);
		Phone.set("Paddle", "gridRow", 117);
		Phone.set("Paddle", "gridRowEnd", 127);
		Phone.call("Paddle", "update", g);
		// Key 56 moving down from 117 stops at 118, the lowest y.
		assertEquals(118, Phone.num("Paddle", "paddleY"));
		assertEquals(0, Phone.num("Bounds", "moveKey"));
		Phone.release(56);
	}

	@Test
	public void shotEndsOnFirstMarkedCellAndDamagesByShape() throws Exception {
		Phone.frozenGame();
		Graphics g = Phone.graphics();
		Object actor = ((Object[]) Phone.get("Board", "objects"))[1];
		Phone.call(actor, "spawn", 3);
		Phone.call("Board", "clearGrid");
		byte[] grid = (byte[]) Phone.get("Board", "grid");
		Object shot = ((Object[]) Phone.get("GameState", "slots"))[0];
		// Each pair is {shape, damage}: shape 1 takes 2 life, shape 2 takes 1, and shape 3 takes
		// 3.
		int[][] damage = {{1, 2}, {2, 1}, {3, 3}};
		for (int[] c : damage) {
			// Grid cell 52 * 64 + 22 is marked with 1, actor 1's index, on the row the shot's midY
			// is set to.
			grid[52 * 64 + 22] = 1;
			Phone.set(actor, "life", 10);
			Phone.call(shot, "setup", c[0], false, null);
			Phone.set(shot, "midY", 52);
			Phone.call(shot, "update", g);
			assertFalse((Boolean) Phone.get(shot, "visible"));
			assertEquals(10 - c[1], Phone.num(actor, "life"));
		}

		// An exploding actor takes no more hits; an enemy shot ends on an actor harmlessly, and
		// the ship's own shot ends on the ship harmlessly.
		Phone.set(actor, "animState", -1);
		// After the last case the actor's life is 7, and countDown leaves it there.
		Phone.call(actor, "countDown", g, 3);
		assertEquals(7, Phone.num(actor, "life"));
		Phone.call(shot, "setup", 2, true, actor);
		Phone.set(shot, "midY", 52);
		Phone.call(shot, "update", g);
		assertEquals(7, Phone.num(actor, "life"));
		// A cell marked -1 stops the ship's own shot without costing energy.
		grid[52 * 64 + 22] = -1;
		Phone.call(shot, "setup", 2, false, null);
		Phone.set(shot, "midY", 52);
		Phone.call(shot, "update", g);
		assertFalse((Boolean) Phone.get(shot, "visible"));
		assertEquals(4, Phone.num("Paddle", "energy"));
	}

	@Test
	public void ammoKeysWithoutRoundsFireNothing() throws Exception {
		Phone.frozenGame();
		Graphics g = Phone.graphics();
		// With both counts at 0, the 57 and 55 keys fire nothing and the counts stay at 0 rather
		// than going negative.
		Phone.set("GameState", "leftAmmo", 0);
		Phone.set("GameState", "rightAmmo", 0);
		for (int key : new int[] {57, 55}) {
			Phone.press(key);
			Phone.call("GameState", "updateShots", g);
			Phone.release(key);
		}
		assertEquals(0, Phone.shots(1) + Phone.shots(3));
		assertEquals(0, Phone.num("GameState", "leftAmmo"));
		assertEquals(0, Phone.num("GameState", "rightAmmo"));
	}
}
