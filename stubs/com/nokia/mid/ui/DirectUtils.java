// Stand-in for Nokia's UI API (not served by any registry). MicroEmulator's mutable images
// lose the alpha channel and its immutable ones have no Graphics, so a decoded image here keeps
// its ARGB pixels itself, and drawing goes through Image.createRGBImage, which blends, clips
// and translates.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Decoded images keep their ARGB pixels; getPixels packs them into 4444 shorts, and drawPixels
 * widens those back and draws them through createRGBImage.
 */
public class DirectUtils {

	public static Image createImage(byte[] data, int offset, int length) {
		Image decoded = Image.createImage(data, offset, length);
		int width = decoded.getWidth();
		int height = decoded.getHeight();
		int[] argb = new int[width * height];
		decoded.getRGB(argb, 0, width, 0, 0, width, height);
		return new ArgbImage(argb, width, height);
	}

	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new Direct(g);
	}

	static class ArgbImage extends Image {
		final int[] argb;
		final int width;
		final int height;

		ArgbImage(int[] argb, int width, int height) {
			this.argb = argb;
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public Graphics getGraphics() {
			return new ImageGraphics(this);
		}
	}

	static class ImageGraphics extends Graphics {
		final ArgbImage image;

		ImageGraphics(ArgbImage image) {
			this.image = image;
		}
	}

	static class Direct implements DirectGraphics {
		private final Graphics g;

		Direct(Graphics g) {
			this.g = g;
		}

		public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format) {
			ArgbImage image = ((ImageGraphics) g).image;
			for (int row = 0; row < height; row++) {
				for (int col = 0; col < width; col++) {
					int c = image.argb[(y + row) * image.width + x + col];
					pixels[offset + row * scanlength + col] = (short) (((c >>> 16) & 0xF000) | ((c >>> 12) & 0x0F00) | ((c >>> 8) & 0x00F0) | ((c >>> 4) & 0x000F));
				}
			}
		}

		/**
		 * Unlike Nokia's API, this ignores format and applies only the horizontal flip of the
		 * manipulations.
		 */
		public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format) {
			int[] argb = new int[width * height];
			for (int row = 0; row < height; row++) {
				for (int col = 0; col < width; col++) {
					int p = pixels[offset + row * scanlength + col];
					int c = ((p & 0xF000) << 12) | ((p & 0x0F00) << 8) | ((p & 0x00F0) << 4) | (p & 0x000F);
					c |= c << 4;
					int target = (manipulation & FLIP_HORIZONTAL) != 0 ? width - 1 - col : col;
					argb[row * width + target] = transparency ? c : c | 0xFF000000;
				}
			}
			g.drawImage(Image.createRGBImage(argb, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
		}

		/**
		 * Unlike Nokia's API, this drops the alpha.
		 */
		public void setARGBColor(int argbColor) {
			g.setColor(argbColor & 0xFFFFFF);
		}
	}
}
