/*
 * Builds one HighScoreCanvas the first time startApp runs and ignores later calls; pause and
 * destroy do nothing.
 */
import javax.microedition.midlet.MIDlet;

public class MazeMidlet extends MIDlet {
	private HighScoreCanvas canvas;

	protected void startApp() {
		if (canvas != null)
			return;

		try {
			canvas = new HighScoreCanvas(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
