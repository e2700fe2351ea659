/*
 * Starts with uploading off, checks that the menu then has no online-scores item, and checks that
 * choosing item 30 ends the MIDlet as MicroEmulator's bridge sees it.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

public class ExitTest extends Harness {
	@Test
	public void exitEndsTheMidlet() throws Exception {
		startAtMenu("ms-highscoreUpload: 0");
		for (int i = 0; i < game.mainMenu.size(); i++)
			assertNotEquals("no online scores with uploading off", StringTable.get(20), game.mainMenu.getString(i));
		assertSame(game.midlet, MIDletBridge.getCurrentMIDlet());
		choose(game.mainMenu, StringTable.get(30));
		waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != game.midlet);
	}
}
