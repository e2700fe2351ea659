/**
 * A cat: waits behind the door, comes down into the maze and chases the mouse.
 */
public class Cat extends MouseHole {
	static final int STEP_TICKS = 6, RELEASE_DELAY = 2000, CHASE_CHANCE = 75;
	// first catFrames of the directions 0 right, 1 left, 2 up, 3 down
	static final int[] DIR_FRAMES = { 0, 3, 9, 6 };

	// time the last cat came through the door
	public static long lastRelease;

	// the cell: column and row
	public int x, y;
	// 2 behind the door or coming through it, 0 chasing
	public int state;
	public int dir;
	public int stepLeft;
	public int homeRow;

	public Cat(MazeGame scene, PixelImage[] frames, int layer, int x, int y, int dir) {
		super(scene, frames, layer);
		this.x = x / scene.cellSize;
		this.y = y / scene.cellH;
		this.dir = dir;
		homeRow = this.y;
		lastRelease = HighScoreCanvas.tickTime;
		place();
	}

	// back behind the door
	public void sendHome() {
		x = scene.mazeRows >> 1;
		y = homeRow;
		state = 2;
		stepLeft = 0;
		place();
	}

	void place() {
		placeOnCell(x, y, dir, stepLeft, STEP_TICKS);
		visible = y >= -1;
	}

	public int nextFrame() {
		GameData jerry = scene.jerry;

		if (scene.levelState != 2 || jerry.phase != 0)
			return frame;

		if (state == 0 && meets(jerry)) {
			// caught
			--GameData.lives;
			SoundManager.vibrate();
			SoundManager.play(2, false);
			jerry.phase = 1;
			jerry.startDelay = 40;
			scene.fullRepaint = true;
			return frame;
		}

		if (stepLeft == 0) {
			if (state == 2 && y >= 0)
				state = 0;

			if (state == 2) {
				// down the door's column, one cat at a time through the door
				if (y < -1 || HighScoreCanvas.tickTime - lastRelease >= RELEASE_DELAY) {
					if (y == -1)
						lastRelease = HighScoreCanvas.tickTime;
					step(3);
				}
			} else {
				step(chooseDir(jerry));
			}
		}

		if (stepLeft > 0) {
			--stepLeft;
			place();
		}

		return DIR_FRAMES[dir] + (stepLeft % 3);
	}

	void step(int newDir) {
		if (newDir < 0)
			return;

		dir = newDir;
		x += GameData.DIR_X[dir];
		y += GameData.DIR_Y[dir];
		stepLeft = STEP_TICKS;
	}

	// mostly the open way that brings it nearest the mouse, else any open way; it turns back
	// only at a dead end
	int chooseDir(GameData jerry) {
		int best = -1, bestDistance = 0, count = 0;
		int[] open = new int[4];

		for (int d = 0; d < 4; d++) {
			int col = x + GameData.DIR_X[d];
			int row = y + GameData.DIR_Y[d];

			if (!scene.isOpen(col, row) || d == (dir ^ 1))
				continue;

			open[count++] = d;
			int distance = (col - jerry.cellCol) * (col - jerry.cellCol) + (row - jerry.cellRow) * (row - jerry.cellRow);
			if (best == -1 || distance < bestDistance) {
				best = d;
				bestDistance = distance;
			}
		}

		if (count == 0)
			return scene.isOpen(x + GameData.DIR_X[dir ^ 1], y + GameData.DIR_Y[dir ^ 1]) ? dir ^ 1 : -1;

		if (Math.abs(random.nextInt()) % 100 < CHASE_CHANCE)
			return best;

		return open[Math.abs(random.nextInt()) % count];
	}
}
