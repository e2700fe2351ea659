// Stand-in for Nokia's UI API (not served by any registry): a Canvas in full-screen mode.
// MicroEmulator hands the soft keys of a Canvas without commands to keyPressed as -6 and -7.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	public static final int KEY_SOFTKEY1 = -6, KEY_SOFTKEY2 = -7;

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
