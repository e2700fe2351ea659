/*
 * Plays level 1 on score set 1 with uploading off. It checks that the cats leave the door and that
 * a catch costs a life and sends the mouse and cats back. It also checks the two kinds of game
 * over: a placing score is named and stored, while a random-maze game shows no name form.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class CatTest extends Harness {
	@BeforeClass
	public static void startMidlet() throws Exception {
		startAtMenu("ms-highscoreUpload: 0");
	}

	/**
	 * True when every cat has state 2, behind the door or coming through it, and also true when
	 * there are no cats.
	 */
	static boolean allHome(MazeGame maze) {
		for (int i = 0; i < maze.cats.size(); i++)
			if (((Cat) maze.cats.elementAt(i)).state != 2)
				return false;
		return true;
	}

	@Test
	public void catsComeThroughTheDoorAndCatchTheMouse() throws Exception {
		MazeGame maze = newGame(StringTable.get(15), 1);
		assertEquals(2, maze.cats.size());
		assertTrue("behind the open door", allHome(maze));
		play(maze);
		Cat first = (Cat) maze.cats.elementAt(0);
		// Cats come through one at a time after a release delay, so either of the two may be first
		// to reach state 0.
		waitFor("a cat in the maze", () -> first.state == 0 || ((Cat) maze.cats.elementAt(1)).state == 0);
		// Two star presses: the radar is off after the first and shown again after the second.
		key(Canvas.KEY_STAR);
		assertFalse(MazeGame.radarVisible);
		key(Canvas.KEY_STAR);
		assertTrue(MazeGame.radarVisible);

		// No key is held, so only the cats move; the catch can take a while, hence the 30 second
		// wait.
		waitFor("the catch", () -> maze.jerry.phase == 1, 30000);
		// One catch leaves 2 lives, and levelState stays 2, play, because lives remain.
		assertEquals(2, GameData.lives);
		assertEquals(2, maze.levelState);
		waitFor("the mouse back at the spawn cell", () -> maze.jerry.phase == 0);
		assertEquals(maze.spawnCol, maze.jerry.cellCol);
		assertEquals(maze.spawnRow, maze.jerry.cellRow);
		assertTrue("the cats back behind the door", allHome(maze));
	}

	@Test
	public void theLastLifeEndsTheGameAndAPlacingScoreIsNamedAndStored() throws Exception {
		// The defaults run from 20000 at first to 11000 at tenth, so 15500 lands at index 5 and
		// pushes the old 12000 down to index 9.
		loseLastLife(newGame(StringTable.get(15), 1), 15500);
		waitFor("the name form", () -> current() == game.nameForm);
		assertEquals(0, GameData.lives);
		TextField name = (TextField) game.nameForm.get(2);
		// The name field comes filled with string 40 before the player types.
		assertEquals(StringTable.get(40), name.getString());
		name.setString("Tester");
		command((Command) field(game, "submitCommand"), game.nameForm);

		assertSame(game.detailForm, current());
		assertEquals(15500, HighScoreCanvas.scores[1][5]);
		assertEquals("Tester", HighScoreCanvas.names[1][5]);
		assertEquals(11000 + 1000, HighScoreCanvas.scores[1][9]);
		// Given an empty name, storeName yields the last stored one, which is the name offered
		// next time.
		assertEquals("Tester", HighScoreCanvas.storeName("", false));
		assertEquals("offered the next time", "Tester", HighScoreCanvas.storedName);
		// Reloading from the record store still shows the entry, so the new table was saved and
		// not only held in memory.
		game.loadScores();
		assertEquals("Tester", HighScoreCanvas.names[1][5]);
	}

	@Test
	public void aRandomMazeGameEndsWithoutTheNameForm() throws Exception {
		// A random-maze game, item 13, must not bring up the name form even with a score of 99000.
		MazeGame maze = newGame(StringTable.get(13), 1);
		loseLastLife(maze, 99000);
		waitFor("the score check", () -> !maze.retryPending);
		// After retryPending clears, the short sleep leaves time for any screen switch before
		// checking that the canvas is still shown.
		Thread.sleep(200);
		assertSame(game, current());
		key(Canvas.KEY_NUM0);
		waitFor("the menu", () -> current() == game.mainMenu);
	}
}
