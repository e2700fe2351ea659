// Stand-in for Nokia's UI API (not served by any registry): the pixel access the game uses.
package com.nokia.mid.ui;

public interface DirectGraphics {
	int FLIP_HORIZONTAL = 8192;
	int TYPE_USHORT_4444_ARGB = 4444;

	void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format);

	void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);

	void setARGBColor(int argbColor);
}
