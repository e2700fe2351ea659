import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every sprite in the maze. A new one is queued on its scene and takes part in painting
 * and updates once the scene applies its pending changes.
 */
public class MouseHole {
	public static HighScoreCanvas owner;
	public static Random random = new Random();

	public MazeGame scene;
	public PixelImage[] frames;
	public int frame;
	public int layer;
	public int zOrder;
	public boolean visible = true;

	public int worldX;
	public int worldY;
	public int width;
	// place on the map before the skew, in pixels
	public int mapX;
	public int mapY;

	// x at which a hole is rendered, and the frame it is rendered with
	public int screenX;
	public int animOffset;

	// ticks until an effect removes itself; 0 keeps the sprite
	public int life;

	public MouseHole(MazeGame scene, PixelImage[] frames, int layer) {
		this.scene = scene;
		this.frames = frames;
		this.layer = layer;
		setFrame(0);
		scene.queueAdd(this);
	}

	// a short-lived effect at the given place, gone after life ticks
	public MouseHole(MazeGame scene, PixelImage[] frames, int worldX, int worldY, int life) {
		this(scene, frames, 20);
		this.worldX = worldX;
		this.worldY = worldY;
		this.zOrder = worldY + 1000;
		this.life = life;
	}

	public int nextFrame() {
		if (life > 0 && --life == 0)
			remove();

		return (frame + 1) % frames.length;
	}

	public void setFrame(int index) {
		frame = index;
		width = frames[index].width;
	}

	public void draw(Graphics g, int dx, int dy) {
		frames[frame].draw(g, worldX + dx, worldY + dy, 0);
	}

	public void render(Graphics g, int dx, int dy) {
		frames[animOffset].draw(g, screenX + dx, worldY + dy, 0);
	}

	// on its cell, less the part of the step in direction dir (see GameData.DIR_X) still to walk
	void placeOnCell(int col, int row, int dir, int stepLeft, int stepTicks) {
		mapX = col * scene.cellSize - GameData.DIR_X[dir] * stepLeft * scene.cellSize / stepTicks;
		mapY = row * scene.cellH - GameData.DIR_Y[dir] * stepLeft * scene.cellH / stepTicks;
		worldX = MazeGame.toScreenX(mapX, mapY);
		worldY = mapY + scene.cellH - frames[0].height;
		zOrder = mapY;
	}

	// closer than half a cell to the other sprite
	public boolean meets(MouseHole other) {
		return Math.abs(mapX - other.mapX) < (scene.cellSize >> 1) && Math.abs(mapY - other.mapY) < (scene.cellH >> 1);
	}

	public void remove() {
		scene.queueRemove(this);
	}
}
