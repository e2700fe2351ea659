/*
 * Loads PNG resources into 16-bit ARGB 4444 pixel arrays and draws them through one shared static
 * DirectGraphics. Before decoding, it can rewrite the palette chunk's colour bytes and the chunk's
 * CRC. setTarget must run before draw or setColor, because both use the static graphics field,
 * which starts as null. Derived images either share a source's pixel array under another
 * transform, or copy a rectangular region out of it.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PixelImage {
	
	public short[] pixels;
	public short width;
	public short height;
	
	public int transform = 0;
	
	public static DirectGraphics graphics = null;

	/**
	 * Each row gives, for the three bytes of one palette entry, the offset inside that entry that
	 * each new byte is read from. recolorPalette picks a row by level modulo the row count.
	 */
	public static byte[][] table = new byte[][] {
		new byte[] {0, 1, 2},
		new byte[] {0, 2, 1},
		new byte[] {2, 0, 0},
		
		new byte[] {2, 2, 0},
		new byte[] {0, 2, 2},
		new byte[] {2, 0, 2},
		
		new byte[] {0, 0, 0},
		new byte[] {1, 1, 1},
		new byte[] {2, 2, 2},
		
		new byte[] {0, 0, 0},
		new byte[] {1, 1, 2}
	};	
	
	/**
	 * The arithmetic shift floors, so 13 becomes 12 and -5 becomes -8.
	 */
	public static int roundDownFour(int x) {
		return (x >> 2) << 2;
	}
	
	public static int roundDownEven(int x) {
		return (x >> 1) << 1;
	}
	
	/**
	 * Any Throwable, including a missing class, is swallowed.
	 */
	public static void disableLights() {
		try {
			DeviceControl.setLights(0, 100);
		} catch (Throwable ex) {
		}
	}
	
	/**
	 * The pixel array reference is shared with source, so a write through either image shows in
	 * both.
	 */
	public PixelImage(PixelImage source, int transform) throws Exception {
		pixels = source.pixels;
		this.transform = transform;
		width = source.width;
		height = source.height;
	}

	public PixelImage(String resource) throws Exception {
		byte[] res = null;
		
		
		res = HighScoreCanvas.loadResource(resource);

		Image image = DirectUtils.createImage(res, 0, res.length);
		res = null;
		width = (short) image.getWidth();
		height = (short) image.getHeight();
		
		DirectGraphics gr = DirectUtils.getDirectGraphics(image.getGraphics());
		
		pixels = new short[width * height];
		gr.getPixels(pixels, 0, width, 0, 0, width, height, DirectGraphics.TYPE_USHORT_4444_ARGB);
		image = null;
	}
	
	/**
	 * Colour bytes are rewritten in the raw PNG bytes before the image is decoded, and only when
	 * level is nonzero.
	 */
	public PixelImage(String resource, int level) throws Exception {
		byte[] res = null;
		
		
		res = HighScoreCanvas.loadResource(resource);
		
		if (level != 0) {
			recolorPalette(res, level, false);
		}

		Image image = DirectUtils.createImage(res, 0, res.length);
		res = null;
		width = (short) image.getWidth();
		height = (short) image.getHeight();
		
		DirectGraphics gr = DirectUtils.getDirectGraphics(image.getGraphics());
		
		pixels = new short[width * height];
		gr.getPixels(pixels, 0, width, 0, 0, width, height, DirectGraphics.TYPE_USHORT_4444_ARGB);
		image = null;
	}
	
	public static void setTarget(Graphics g) {
		graphics = DirectUtils.getDirectGraphics(g);
	}
	
	public static void setColor(Graphics g, int color) {
		graphics.setARGBColor(color);
	}
	
	
	/**
	 * Reorders the colour bytes of the PNG chunk that starts at offset 33
	 * and writes the recomputed CRC of that chunk after its data.
	 */
	public static void recolorPalette(byte[] d, int level, boolean swapped) {
		
		try {
			// Big-endian length of the chunk's data, read from the four bytes just before its
			// type.
			int chunkLength = ((d[33] & 0xFF) << 24) | ((d[34] & 0xFF) << 16) | ((d[35] & 0xFF) << 8) | ((d[36] & 0xFF) << 0);
			
			int currentPosition = 37;
			
			int crc = 0xFFFFFFFF;
			
			// the 4 chunk type bytes are part of the checksum
			for (int i = 0; i < 4; i++) {
				crc = crc32_update(d[currentPosition + i], crc);
			}
			currentPosition += 4;
			
			// With 11 rows, level 12 selects row 1.
			int levelIndex = level % table.length;
			
			byte[] localTable;
			
			localTable = table[levelIndex];
			
			
			int forward = 1;
			int addLevel = 0;
			int blueLevel = 0;
			
			// All three bytes of an entry are read before any is written, so each entry is
			// permuted from its original values. The CRC is then fed the rewritten bytes.
			for (int i = currentPosition; i < currentPosition + chunkLength; i += 3) {
				if (forward != 0) {
					int a = (d[i + localTable[0]] & 0xFF);
					int b = (d[i + localTable[1]] & 0xFF);
					int c = (d[i + localTable[2]] & 0xFF);
					
					
					d[i + 0] = (byte) (a & 0xFF);
					d[i + 1] = (byte) (b & 0xFF);
					d[i + 2] = (byte) (c & 0xFF);
				}
				
				if (addLevel != 0) {
					d[i + 0] = (byte) (Math.max(0, Math.min(0xFF, (d[i + 0] & 0xFF) + addLevel)) & 0xFF);
					d[i + 1] = (byte) (Math.max(0, Math.min(0xFF, (d[i + 1] & 0xFF) + addLevel)) & 0xFF);
					d[i + 2] = (byte) (Math.max(0, Math.min(0xFF, (d[i + 2] & 0xFF) + addLevel + blueLevel)) & 0xFF);
				}
				for (int a = 0; a < 3; a++) {
					crc = crc32_update(d[i + a], crc);
				}
				
			}
			
			// Final inversion of standard CRC-32. The result is stored big-endian right after the
			// chunk data, where PNG keeps the chunk CRC.
			crc = ~crc;
			
			int localIndex = currentPosition + (chunkLength);
			d[localIndex + 0] = (byte) (crc >> 24);
			d[localIndex + 1] = (byte) (crc >> 16);
			d[localIndex + 2] = (byte) (crc >> 8);
			d[localIndex + 3] = (byte) crc;
		} catch (Exception ex) {
			// On an exception the stack trace is printed, and d may be left partly rewritten.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Processes one byte of bitwise CRC-32 with the reflected polynomial. The caller starts from
	 * all ones and inverts the result at the end.
	 */
	public static int crc32_update(byte data, int blk) {
		int tmp = blk ^ (data & 0xFF);
		for (int j = 0; j < 8; j++) {
			tmp = (tmp & 0x00000001) != 0 ? (tmp >>> 1) ^ 0xEDB88320 : tmp >>> 1;
		}
		return tmp;
	}

	/**
	 * Skips images that are wholly off screen: with width 16, x = -16 is skipped and x = -15 is
	 * drawn. Pixels are drawn with alpha on and with the instance's transform field.
	 */
	public void draw(Graphics g, int x, int y, int trans) {
		if (x > -width && x <= HighScoreCanvas.screenWidth && y > -height && y <= HighScoreCanvas.screenHeight) {
			graphics.drawPixels(pixels, true, 0, width, x, y, width, height, transform, DirectGraphics.TYPE_USHORT_4444_ARGB);
		}
	}

	/**
	 * Copies one row at a time, so the region must lie inside source. With source width 32, x 4
	 * and y 2, row 0 starts at index 2*32+4 = 68.
	 */
	public PixelImage(PixelImage source, int x, int y, int width, int height) {
		this.width = (short) width;
		this.height = (short) height;
		
		x = (short) x;
		y = (short) y;

		this.pixels = new short[width * height];

		for (int i = 0; i < height; ++i) {
			System.arraycopy(source.pixels, (i + y) * source.width + x, pixels, (i) * width, width);
		}
	}
}
