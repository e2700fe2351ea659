import javax.microedition.lcdui.Graphics;

/**
 * A weapon: lies bobbing in the maze until the mouse takes it, or flies the way it was thrown
 * until it hits a cat or a wall.
 */
public class ThrownWeapon extends MouseHole {
	// weaponFrames of each type 1 to 7; the first is the type's icon
	public static final int[][] frameMap = { { 0 }, { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 }, { 7 } };

	static final int STEP_TICKS = 2, HIT_POINTS = 500;

	public int type;
	// map pixels
	public int x, y;
	// direction of flight; none while it lies
	public int dirX, dirY;
	public int stepLeft;
	public int bob;

	public ThrownWeapon(MazeGame scene, PixelImage[] frames, int layer, int x, int y, int type) {
		super(scene, frames, layer);
		this.x = x;
		this.y = y;
		this.type = type;
		setFrame(frameMap[type][0]);
		place();
	}

	void place() {
		int px = x - dirX * stepLeft * scene.cellSize / STEP_TICKS;
		int py = y - dirY * stepLeft * scene.cellH / STEP_TICKS;
		worldX = MazeGame.toScreenX(px, py);
		worldY = py - frames[frame].height;
		zOrder = py;
		// x and y lie this far inside their cell (see MazeGame.spawnWeapon)
		mapX = px - (scene.cellSize >> 1) - 8;
		mapY = py - (scene.cellH >> 1) + 3;
	}

	public void draw(Graphics g, int dx, int dy) {
		if (dirX == 0 && dirY == 0) {
			scene.shadowSprite.draw(g, worldX + dx, worldY + frames[frame].height + dy - (scene.shadowSprite.height >> 1), 0);
			frames[frame].draw(g, worldX + dx, worldY + MazeGame.bobOffsets[bob] + dy, 0);
		} else {
			super.draw(g, dx, dy);
		}
	}

	public int nextFrame() {
		if (scene.levelState != 2)
			return frame;

		int col = x / scene.cellSize;
		int row = y / scene.cellH;

		if (dirX == 0 && dirY == 0) {
			bob = (bob + 1) % MazeGame.bobOffsets.length;
			GameData jerry = scene.jerry;
			if (jerry.phase == 0 && jerry.cellCol == col && jerry.cellRow == row) {
				GameData.weaponType = type;
				remove();
				scene.thrownWeapon = null;
				scene.fullRepaint = true;
				SoundManager.play(6, false);
			}
			return frame;
		}

		for (int i = 0; i < scene.cats.size(); i++) {
			Cat cat = (Cat) scene.cats.elementAt(i);
			if (cat.state == 0 && meets(cat)) {
				new MouseHole(scene, scene.hitFrames, cat.worldX, cat.worldY, 9);
				cat.sendHome();
				GameData.score += HIT_POINTS;
				SoundManager.play(4, false);
				remove();
				return frame;
			}
		}

		if (stepLeft == 0) {
			if (!scene.isOpen(col + dirX, row + dirY)) {
				remove();
				return frame;
			}
			x += dirX * scene.cellSize;
			y += dirY * scene.cellH;
			stepLeft = STEP_TICKS;
		}

		--stepLeft;
		place();
		return frame;
	}
}
