/*
 * Full-screen canvas from the Nokia UI API whose paint method draws nothing.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas {
	public void paint(Graphics g) {
	}
}
