/*
 * Checks that a weapon appears, bobs, and goes away after its time. It also checks that the mouse
 * takes a weapon and throws it at a cat for 500 points.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class WeaponTest extends Harness {
	@BeforeClass
	public static void startMidlet() throws Exception {
		startAtMenu();
	}

	@Test
	public void aWeaponLiesBobbingAtTheCentreForTenSeconds() throws Exception {
		MazeGame maze = newGame(StringTable.get(15), 0);
		play(maze);
		// The mouse steps one cell left of the spawn, so the weapon that appears is not taken at
		// once.
		hold(-3, () -> maze.jerry.cellCol == maze.spawnCol - 1);
		waitFor("the first weapon", () -> maze.thrownWeapon != null, 16000);
		ThrownWeapon weapon = maze.thrownWeapon;
		assertTrue(weapon.type >= 1 && weapon.type <= 7);
		assertEquals(MazeGame.toScreenX(weapon.x, weapon.y), weapon.worldX);
		int bob = weapon.bob;
		Thread.sleep(150);
		assertNotEquals("bobbing", bob, weapon.bob);
		assertTrue(maze.entities.contains(weapon));

		// Moving lastSpawnTime 9 seconds back makes the weapon's ten seconds run out soon.
		maze.lastSpawnTime -= 9000;
		waitFor("the weapon to go", () -> maze.thrownWeapon == null && !maze.entities.contains(weapon));
		assertEquals(-1, GameData.weaponType);
	}

	@Test
	public void theMouseTakesTheWeaponAndThrowsItAtACat() throws Exception {
		// the cats always take the way nearest the mouse
		MouseHole.random = new Random() {
			public int nextInt() {
				return 0;
			}
		};
		MazeGame maze = newGame(StringTable.get(15), 1);
		play(maze);
		GameData jerry = maze.jerry;
		// Moving lastSpawnTime 13 seconds back brings a weapon out soon; the mouse is still on the
		// spawn cell and takes it.
		maze.lastSpawnTime -= 13000;
		waitFor("the weapon taken", () -> GameData.weaponType != -1);
		assertNull(maze.thrownWeapon);

		// One row up; then the test waits for a chasing cat in the mouse's column, above it and
		// heading down (dir 3).
		hold(Canvas.KEY_NUM2, () -> jerry.cellRow == maze.spawnRow - 1);
		// a cat coming down the door's column towards the mouse
		waitFor("a cat in the way", () -> {
			for (int i = 0; i < maze.cats.size(); i++) {
				Cat cat = (Cat) maze.cats.elementAt(i);
				if (cat.state == 0 && cat.x == jerry.cellCol && cat.y < jerry.cellRow - 1 && cat.dir == 3)
					return true;
			}
			return false;
		}, 20000);
		int score = GameData.score;
		// Key 5 starts the swing, and the weapon flies up, the way the mouse last faced.
		key(Canvas.KEY_NUM5);
		waitFor("the throw", () -> GameData.weaponType == -1);
		waitFor("the hit", () -> GameData.score == score + ThrownWeapon.HIT_POINTS, 3000);
		assertEquals(0, jerry.phase);
		int home = 0;
		for (int i = 0; i < maze.cats.size(); i++)
			if (((Cat) maze.cats.elementAt(i)).state == 2)
				home++;
		// A hit sends the cat home to state 2, so at least one cat is there afterwards.
		assertTrue("a cat knocked back behind the door", home >= 1);
	}
}
