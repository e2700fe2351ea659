/**
 * The mouse, and the state of the running game that outlives a level.
 */
public class GameData extends MouseHole {
	public static int lives;
	public static int score;
	public static int weaponType = -1;
	// score at which the next extra life comes
	public static int maxScore;

	static final int STEP_TICKS = 4, CHEESE_POINTS = 100, EXTRA_LIFE_POINTS = 100000, SWING_TICKS = 4;
	// x and y steps of the directions 0 right, 1 left, 2 up, 3 down
	static final int[] DIR_X = { 1, -1, 0, 0 }, DIR_Y = { 0, 0, -1, 1 };
	// keyState bits of the same directions
	static final int[] DIR_KEYS = { 0x10, 0x8, 0x2, 0x4 };

	public int cellCol, cellRow;
	public int cheeseEaten;
	// 0 playing, 1 caught
	public int phase;
	// ticks to wait before the mouse acts again
	public int startDelay;
	// score last seen, to repaint the panel when it changes
	public int lastScore;
	// ticks the mouse has walked, to animate its steps
	public int moveCount;

	public int facing;
	public int stepLeft;
	public int swing;

	public GameData(MazeGame scene, PixelImage[] frames, int layer) {
		super(scene, frames, layer);
	}

	public void moveTo(int col, int row) {
		cellCol = col;
		cellRow = row;
		stepLeft = 0;
		place();
	}

	public void setFacing(int dir) {
		facing = dir;
		setFrame(dir * 4);
	}

	void place() {
		placeOnCell(cellCol, cellRow, facing, stepLeft, STEP_TICKS);
	}

	// the middle row runs out of the maze into the holes on both sides
	boolean canEnter(int col, int row) {
		return scene.isOpen(col, row) || row == (scene.mazeCols >> 1) && (col == -1 || col == scene.mazeRows);
	}

	public int nextFrame() {
		if (score != lastScore) {
			lastScore = score;
			scene.fullRepaint = true;
			if (score >= maxScore) {
				maxScore += EXTRA_LIFE_POINTS;
				++lives;
				new MouseHole(scene, scene.oneUpFrames, worldX, worldY - 10, 20);
			}
		}

		if (scene.levelState != 2)
			return frame;

		if (phase == 1) {
			if (--startDelay > 0)
				return frame;

			if (lives <= 0) {
				scene.levelState = 4;
				scene.retryPending = true;
				scene.lastHitTime = HighScoreCanvas.tickTime;
				return frame;
			}

			phase = 0;
			moveTo(scene.spawnCol, scene.spawnRow);
			for (int i = 0; i < scene.cats.size(); i++)
				((Cat) scene.cats.elementAt(i)).sendHome();
			setFacing(0);
			return frame;
		}

		if (swing > 0) {
			if (--swing == 0) {
				ThrownWeapon weapon = new ThrownWeapon(scene, scene.weaponFrames, 30, cellCol * scene.cellSize + (scene.cellSize >> 1) + 8, cellRow * scene.cellH + (scene.cellH >> 1) - 3, weaponType);
				weapon.dirX = DIR_X[facing];
				weapon.dirY = DIR_Y[facing];
				weaponType = -1;
				scene.fullRepaint = true;
				SoundManager.play(3, false);
				return facing * 4;
			}
			return frames.length - swing;
		}

		if (stepLeft > 0) {
			--stepLeft;
			++moveCount;
			place();
			if (stepLeft == 0)
				eat();
			return facing * 4 + (moveCount & 3);
		}

		int keys = owner.keyState;

		if ((keys & 0x20) != 0 && weaponType != -1) {
			swing = SWING_TICKS;
			return frames.length - swing;
		}

		for (int dir = 0; dir < 4; dir++) {
			if ((keys & DIR_KEYS[dir]) == 0)
				continue;

			int col = cellCol + DIR_X[dir];
			int row = cellRow + DIR_Y[dir];

			// past a hole the mouse comes out of the hole on the other side
			if (col < -1)
				col = scene.mazeRows;
			else if (col > scene.mazeRows)
				col = -1;

			facing = dir;
			if (canEnter(col, row)) {
				cellCol = col;
				cellRow = row;
				stepLeft = STEP_TICKS;
				place();
				break;
			}
		}

		return facing * 4;
	}

	void eat() {
		if (scene.getCell(cellCol, cellRow) != 2)
			return;

		scene.setCell(cellCol, cellRow, 0);
		++cheeseEaten;
		score += CHEESE_POINTS;
		SoundManager.play(1, false);
		new MouseHole(scene, scene.sparkFrames, worldX, worldY, 3);
	}
}
