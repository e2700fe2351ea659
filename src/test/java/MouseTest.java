/*
 * Moves the mouse with held keys through new games on the shared MIDlet. It checks walls and the
 * camera, eating the last cheese and the level after it, the bonus fifth level, the holes at both
 * ends of the middle row, pausing, and mazes built from a random seed.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class MouseTest extends Harness {
	@BeforeClass
	public static void startMidlet() throws Exception {
		startAtMenu();
	}

	// all cheese gone but one piece, to the right of the spawn cell on the middle row
	static void leaveOneCheese(MazeGame maze) {
		// Cats leave both the scene and the cats list, so nothing can catch the mouse while it
		// walks.
		for (int i = 0; i < maze.cats.size(); i++)
			((Cat) maze.cats.elementAt(i)).remove();
		maze.cats.removeAllElements();
		for (int x = 0; x < maze.mazeRows; x++)
			for (int y = 0; y < maze.mazeCols; y++)
				if (maze.maze[x][y] == 2)
					maze.maze[x][y] = 0;
		// maze is indexed [column][row] and 2 is cheese, so the single piece sits one cell right
		// of the spawn.
		maze.maze[maze.spawnCol + 1][maze.spawnRow] = 2;
		// cheeseCount is one more than already eaten, so the piece left is the last one the level
		// needs.
		maze.cheeseCount = maze.jerry.cheeseEaten + 1;
	}

	@Test
	public void walksAlongOpenCellsOnlyWithTheCameraOnIt() throws Exception {
		MazeGame maze = newGame(StringTable.get(15), 0);
		play(maze);
		GameData jerry = maze.jerry;
		int[] upAndDown = { Canvas.KEY_NUM2, Canvas.KEY_NUM8 };
		for (int i = 0; i < 2; i++) {
			int step = i == 0 ? -1 : 1;
			int col = jerry.cellCol, row = jerry.cellRow;
			int free = 0;
			// Counts the open cells straight up (step -1), then down (step 1); for example, two
			// open cells above give target = row - 2.
			while (maze.isOpen(col, row + step * (free + 1)))
				free++;
			final int target = row + step * free;
			game.keyPressed(upAndDown[i]);
			// 250 ms per open cell plus two more keeps the key down until the mouse stands against
			// the wall.
			Thread.sleep(250 * (free + 2));
			game.keyReleased(upAndDown[i]);
			waitFor("the step to end", () -> jerry.stepLeft == 0);
			assertEquals("stops at the wall", target, jerry.cellRow);
			assertEquals(col, jerry.cellCol);
			// At rest stepLeft is 0, so placeOnCell sets worldX to the skewed position of the
			// cell's corner pixel.
			assertEquals(MazeGame.toScreenX(col * maze.cellSize, target * maze.cellH), jerry.worldX);
			// The camera settles once the middle of the mouse is at the middle of the screen.
			waitFor("the camera", () -> maze.cameraX + jerry.worldX + (jerry.width >> 1) == HighScoreCanvas.screenWidth >> 1);
		}
	}

	@Test
	public void eatsCheeseToTheLevelEndThenBuildsTheNextLevel() throws Exception {
		MazeGame maze = newGame(StringTable.get(15), 1);
		play(maze);
		GameData jerry = maze.jerry;
		leaveOneCheese(maze);
		// Key 6 walks right onto the cheese and is held until play ends.
		hold(Canvas.KEY_NUM6, () -> maze.levelState != 2);
		assertEquals(0, maze.getCell(maze.spawnCol + 1, maze.spawnRow));
		assertEquals(1, jerry.cheeseEaten);
		waitFor("the level-complete box", () -> maze.levelState == 5);
		assertTrue(maze.timeBonus > 0);
		// The score is 100 for the one cheese plus the time bonus.
		assertEquals(GameData.CHEESE_POINTS + maze.timeBonus, GameData.score);

		int rows = maze.mazeRows;
		key(Canvas.KEY_NUM0);
		waitFor("level 2", () -> maze.levelNumber == 2 && maze.levelState == 1);
		// The next level is two columns wider, and the eaten count starts again at 0.
		assertEquals(rows + 2, maze.mazeRows);
		assertEquals(0, maze.jerry.cheeseEaten);
	}

	@Test
	public void everyFifthLevelIsTheBonusGrid() throws Exception {
		MazeGame maze = newGame(StringTable.get(15), 2);
		play(maze);
		leaveOneCheese(maze);
		hold(Canvas.KEY_NUM6, () -> maze.levelState == 5);
		// With levelNumber set to 4, continuing builds level 5, the bonus grid: 12 columns, 108
		// cheeses and no cats, even on the hard set.
		maze.levelNumber = 4;
		key(Canvas.KEY_NUM0);
		waitFor("level 5", () -> maze.levelNumber == 5 && maze.levelState == 1);
		assertTrue(maze.bonusMode);
		assertEquals(12, maze.mazeRows);
		assertEquals(108, maze.cheeseCount);
		assertEquals(0, maze.cats.size());
	}

	@Test
	public void theMiddleRowRunsThroughTheHolesToTheOtherSide() throws Exception {
		MazeGame maze = newGame(StringTable.get(15), 0);
		play(maze);
		GameData jerry = maze.jerry;
		// -3 moves left and -4 right. With 8 columns, left runs 4 down to -1, then -2 wraps to 8
		// and the next step reaches 7. Right runs to 8, then 9 wraps to -1 and the next step
		// reaches 0.
		hold(-3, () -> jerry.cellCol == -1);
		hold(-3, () -> jerry.cellCol == maze.mazeRows - 1);
		assertEquals(maze.spawnRow, jerry.cellRow);
		hold(-4, () -> jerry.cellCol == maze.mazeRows);
		hold(-4, () -> jerry.cellCol == 0);
	}

	@Test
	public void pauseAndTheInGameMenuStopAndResumeTheMouse() throws Exception {
		MazeGame maze = newGame(StringTable.get(15), 0);
		play(maze);
		GameData jerry = maze.jerry;
		key(Canvas.KEY_POUND);
		assertTrue(maze.paused);
		// While paused, holding left for half a second leaves the mouse on its spawn column.
		game.keyPressed(-3);
		Thread.sleep(500);
		assertEquals(maze.spawnCol, jerry.cellCol);
		game.keyReleased(-3);
		key(Canvas.KEY_POUND);
		assertFalse(maze.paused);

		// The -6 key goes to the main menu and pauses the maze; Back from the menu resumes it, and
		// the mouse walks again.
		key(-6);
		waitFor("the menu", () -> current() == game.mainMenu);
		assertTrue(maze.paused);
		command(HighScoreCanvas.backCommand, game.mainMenu);
		assertSame(game, current());
		assertFalse(maze.paused);
		hold(-3, () -> jerry.cellCol < maze.spawnCol);
	}

	@Test
	public void aRandomMazeGameBuildsItsLevelsFromTheSeed() throws Exception {
		// Plain new games build the same first level every time, while a random-maze game, with
		// its seed set, builds a different one.
		byte[][] unseeded = newGame(StringTable.get(15), 0).maze;
		MazeGame maze = newGame(StringTable.get(13), 0);
		assertTrue(MazeGame.seed != -1);
		assertFalse(java.util.Arrays.deepEquals(unseeded, maze.maze));
		assertTrue(java.util.Arrays.deepEquals(unseeded, newGame(StringTable.get(15), 0).maze));
	}
}
