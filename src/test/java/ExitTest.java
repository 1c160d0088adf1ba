import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Runs in a JVM of its own (see pom.xml), since Exit ends the MIDlet. */
public class ExitTest {

	@Test
	public void exitEndsTheMidlet() throws Exception {
		Phone.start();
		Phone.toMenu();
		Phone.choose("Exit");
		Phone.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != Phone.game, 2000);
		assertNotSame(Phone.game, MIDletBridge.getCurrentMIDlet());
	}
}
