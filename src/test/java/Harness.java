import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts the MIDlet in MicroEmulator's Headless, once per test JVM, and works it the way a
 * player does: menu items, commands and keys.
 */
public class Harness {
	static HighScoreCanvas game;

	static void start(String... properties) throws Exception {
		File jad = File.createTempFile("maze", ".jad");
		jad.deleteOnExit();
		FileWriter out = new FileWriter(jad);
		out.write("MIDlet-1: Maze, , MazeMidlet\nMIDlet-Name: Maze\nMIDlet-Vendor: Maze\nMIDlet-Version: 1.0.0\n"
				+ "MicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n");
		for (String property : properties)
			out.write(property + "\n");
		out.close();
		Headless.main(new String[] { "--rms", "memory", "--propertiesjad", jad.getPath(), "--appclassloader", "system", "MazeMidlet" });
		waitFor("the canvas", () -> HighScoreCanvas.instance != null && HighScoreCanvas.instance.mainMenu != null);
		game = HighScoreCanvas.instance;
	}

	// started, past the splash, at the main menu
	static void startAtMenu(String... properties) throws Exception {
		start(properties);
		waitFor("the splash image", () -> SplashScene.instance != null && SplashScene.instance.phase == 1);
		key(-5);
		waitFor("the menu", () -> current() == game.mainMenu);
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		waitFor(what, condition, 15000);
	}

	static void waitFor(String what, Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	static Displayable current() {
		return game.display.getCurrent();
	}

	// taken off pendingCommand, then run before the loop counts the next frame
	static void command(Command command, Displayable on) throws Exception {
		game.commandAction(command, on);
		waitFor("the command to be taken", () -> game.pendingCommand == null);
		int frame = game.idleFrames;
		waitFor("the command to run", () -> game.idleFrames != frame);
		Thread.sleep(60);
	}

	static void choose(List list, String item) throws Exception {
		assertTrue(list.getTitle() + " is shown", current() == list);
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(item)) {
				list.setSelectedIndex(i, true);
				command(List.SELECT_COMMAND, list);
				return;
			}
		}
		fail(item + " is not in " + list.getTitle());
	}

	static void toMenu() throws Exception {
		if (current() == game) {
			key(-6);
			waitFor("the menu", () -> current() == game.mainMenu);
		}
		if (current() != game.mainMenu)
			game.display.setCurrent(game.mainMenu);
		waitFor("the menu", () -> current() == game.mainMenu);
	}

	// from the main menu: a new (or random-maze) game on the given set, up to the ready state
	static MazeGame newGame(String item, int set) throws Exception {
		toMenu();
		choose(game.mainMenu, item);
		choose(HighScoreCanvas.scoreSetList, HighScoreCanvas.scoreSetList.getString(set));
		waitFor("level 1", () -> MazeGame.instance != null && !MazeGame.instance.loading && !MazeGame.instance.needsLevelInit
				&& MazeGame.instance.levelState == 1 && MazeGame.instance.levelNumber == 1 && current() == game);
		return MazeGame.instance;
	}

	// a key in the ready state starts play
	static void play(MazeGame maze) throws Exception {
		waitFor("the ready state to take keys", () -> HighScoreCanvas.tickTime - maze.lastMoveTime > 600);
		key(Canvas.KEY_NUM0);
		waitFor("play", () -> maze.levelState == 2);
	}

	// play until a cat takes the last life, with the given score
	static void loseLastLife(MazeGame maze, int score) throws Exception {
		play(maze);
		GameData.lives = 1;
		GameData.score = score;
		waitFor("game over", () -> maze.levelState == 4, 30000);
	}

	// holds the key until the condition holds
	static void hold(int code, Callable<Boolean> condition) throws Exception {
		game.keyPressed(code);
		try {
			waitFor("the mouse to get there", condition);
		} finally {
			game.keyReleased(code);
		}
	}

	static void key(int code) throws Exception {
		game.keyPressed(code);
		Thread.sleep(120);
		game.keyReleased(code);
		Thread.sleep(60);
	}

	static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
