/*
 * Works the menus of one MIDlet started with a score URL. It covers the splash order, settings
 * that are saved to the record store and gate sound, the default high score tables, help and
 * about, and maze size and cat count per difficulty. Tests run in name order and share the running
 * MIDlet. The first test must run while the splash is still up, and each later one starts with
 * toMenu.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

// the start comes first
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends Harness {
	@BeforeClass
	public static void startMidlet() throws Exception {
		// With a highscore URL set, the online-scores item, string 20, appears in the menu at
		// index 4.
		start("ProvisionX-Highscore-Url: http://localhost:1/hiscore/in");
		waitFor("the splash", () -> SplashScene.instance != null);
		assertEquals("brand0 is shown first", 0, SplashScene.instance.phase);
		assertEquals(1, SplashScene.instance.brandIndex);
	}

	@Test
	public void brandThenSplashThenAnyKeyOpensMenu() throws Exception {
		waitFor("the splash image", () -> SplashScene.instance.phase == 1 && SplashScene.instance.splashImage != null);
		assertSame(game, current());
		// Any key opens the menu once the splash image shows; -5 is used here.
		key(-5);
		waitFor("the menu", () -> current() == game.mainMenu);
		assertEquals(StringTable.get(20), game.mainMenu.getString(4));
	}

	@Test
	public void settingsAreSavedOnBackAndGateSound() throws Exception {
		toMenu();
		choose(game.mainMenu, StringTable.get(19));
		choose(HighScoreCanvas.settingsList, StringTable.get(2));
		assertEquals(StringTable.get(2), HighScoreCanvas.optionList.getTitle());
		// String 5 in the sound options turns sound off, so settingEnabled[1] becomes false and
		// the list returns to settings.
		choose(HighScoreCanvas.optionList, StringTable.get(5));
		assertSame(HighScoreCanvas.settingsList, current());
		assertFalse(HighScoreCanvas.settingEnabled[1]);

		// Back saves the settings; the record is read straight from the store named sets.
		command(HighScoreCanvas.backCommand, HighScoreCanvas.settingsList);
		assertSame(game.mainMenu, current());
		RecordStore store = RecordStore.openRecordStore("sets", false);
		byte[] saved = store.getRecord(1);
		store.closeRecordStore();
		// 0xFD is 11111101 in binary: every flag is set but bit 1, the sound flag, matching
		// settingEnabled[1].
		assertEquals("sound off, music and vibration on", 0xFD, saved[3] & 0xFF);

		// With sound off, play leaves the clip stopped; after string 4 turns sound on again, the
		// same call starts it.
		SoundManager.play(3, false);
		assertFalse(SoundManager.sounds[3].playing);
		choose(game.mainMenu, StringTable.get(19));
		choose(HighScoreCanvas.settingsList, StringTable.get(2));
		choose(HighScoreCanvas.optionList, StringTable.get(4));
		command(HighScoreCanvas.backCommand, HighScoreCanvas.settingsList);
		SoundManager.play(3, false);
		assertTrue(SoundManager.sounds[3].playing);
	}

	@Test
	public void highScoresShowTheDefaultTables() throws Exception {
		toMenu();
		choose(game.mainMenu, StringTable.get(14));
		for (int set = 0; set < 3; set++) {
			choose(HighScoreCanvas.scoreSetList, HighScoreCanvas.scoreSetList.getString(set));
			Form table = (Form) current();
			// Each table has one heading and ten score lines, 11 items; the heading string counts
			// down from 36 for set 0 to 34 for set 2.
			assertEquals(11, table.size());
			assertEquals("-- " + StringTable.get(36 - set) + " --\n", ((StringItem) table.get(0)).getText());
			assertEquals("1. " + StringTable.get(18) + " - 20000\n", ((StringItem) table.get(1)).getText());
			assertEquals("10. " + StringTable.get(17) + " - 11000\n", ((StringItem) table.get(10)).getText());
			command(HighScoreCanvas.backCommand, table);
		}
		command(HighScoreCanvas.backCommand, HighScoreCanvas.scoreSetList);
		assertSame(game.mainMenu, current());
	}

	@Test
	public void helpAndAboutGoBackToTheMenu() throws Exception {
		toMenu();
		choose(game.mainMenu, StringTable.get(21));
		assertSame(game.aboutForm, current());
		command(HighScoreCanvas.backCommand, game.aboutForm);
		choose(game.mainMenu, StringTable.get(29));
		assertSame(game.helpForm, current());
		command(HighScoreCanvas.backCommand, game.helpForm);
		assertSame(game.mainMenu, current());
	}

	@Test
	public void newGameSizesTheMazeAndCatsByDifficulty() throws Exception {
		MazeGame easy = newGame(StringTable.get(15), 0);
		// A plain new game leaves seed at -1, while a random-maze game sets it.
		assertEquals(-1, MazeGame.seed);
		// Easy set 0 gives 8 columns and no cats, and the mouse spawns in the middle: column 8>>1
		// = 4, row mazeCols>>1.
		assertEquals(8, easy.mazeRows);
		assertEquals(0, easy.cats.size());
		assertEquals(easy.mazeRows >> 1, easy.jerry.cellCol);
		assertEquals(easy.mazeCols >> 1, easy.jerry.cellRow);
		// The mouse is queued on creation and only joins the painted list once the scene applies
		// pending changes, so this waits.
		waitFor("the mouse in the painted list", () -> HighScoreCanvas.entries.contains(easy.jerry));

		MazeGame hard = newGame(StringTable.get(15), 2);
		// Hard set 2 gives 30 columns and five cats.
		assertEquals(30, hard.mazeRows);
		assertEquals(5, hard.cats.size());
	}
}
