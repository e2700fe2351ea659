// Stand-in for Nokia's UI API (not served by any registry): a Canvas in full-screen mode.
// MicroEmulator hands the soft keys of a Canvas without commands to keyPressed as -6 and -7.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
