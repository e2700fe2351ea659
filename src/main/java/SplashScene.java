/*
 * Runs the intro. It shows brand images from brand0.png onward, each for 1500 ms, then a centred
 * splash with a blinking any-key prompt until a key opens the main menu. update moves phase 0
 * (brands) to phase 1 (splash), either on time or on a held key, and paint draws the active phase.
 * The second constructor skips the intro, paints a loading screen and builds a MazeGame on a new
 * thread.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class SplashScene extends GameScene implements Runnable {
	public int minDisplayTime = 1500;
	public static SplashScene instance;

	private long startTime;
	public PixelImage splashImage;
	public PixelImage brandImage;

	public PixelImage anyKeyImage;

	public int phase;
	public int brandIndex;

	public int frameCount;
	public boolean skipIntro;

	public SplashScene() {
		SoundManager.play(0, false);

		SplashScene.instance = this;
		state = 1;
		try {
			brandImage = loadBrand();
			anyKeyImage = new PixelImage("anykey.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		startTime = HighScoreCanvas.tickTime;
		phase = 0;

		game.repaint();
		game.serviceRepaints();
	}
	
	/**
	 * brandIndex advances even when loading fails. A missing file returns null, which ends the
	 * brand sequence.
	 */
	public PixelImage loadBrand() {
		PixelImage img = null;
		try {
			img = new PixelImage("brand" + brandIndex + ".png");
		} catch (Exception ex) {}
		brandIndex++;
		return img;
	}

	public void update() {

		if (skipIntro) {
			return;
		}
		frameCount++;

		if (GameScene.game.keyState != 0 && phase == 1) {
			GameScene.game.keyState = 0;
			GameScene.game.display.setCurrent(GameScene.game.mainMenu);
		}
		// Show the next brand image once the current one has been shown long enough
		if (HighScoreCanvas.tickTime - startTime >= minDisplayTime && phase == 0) {
			brandImage = null;
			brandImage = loadBrand();
			// Each loaded brand extends the deadline. Brand0 is shown at 0; brand1 is loaded at
			// 1500 and the limit rises to 3000. If brand2 is missing at 3000, the next condition
			// switches to the splash in the same update.
			if (brandImage != null) {
				minDisplayTime += 1500;
			}
		}
		// A held key jumps to the splash from either phase and reloads splash.png each time it
		// does.
		if ((HighScoreCanvas.tickTime - startTime >= minDisplayTime && brandImage == null && phase == 0) || HighScoreCanvas.instance.heldKeys != 0) {
			HighScoreCanvas.instance.heldKeys = 0;
			HighScoreCanvas.instance.keyState = 0;
			try {
				splashImage = new PixelImage("splash.png");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			phase = 1;
		}


		game.repaint();
		game.serviceRepaints();
	}

	public void paint(Graphics graphics) {
		if (skipIntro) {
			drawLoading(graphics);
			return;
		}
		if (phase == 1 && splashImage != null) {
			splashImage.draw(graphics, (HighScoreCanvas.screenWidth >> 1) - (splashImage.width >> 1), (HighScoreCanvas.screenHeight >> 1) - (splashImage.height >> 1), 0);
			// The prompt is drawn on two frames out of three, so it blinks.
			if (frameCount % 3 != 0) {
				// On screens 100 px tall or less the prompt sits 2 px from the top; on others it
				// sits 2 px above the bottom.
				if (HighScoreCanvas.screenHeight <= 100) {
					anyKeyImage.draw(graphics, (HighScoreCanvas.screenWidth >> 1) - (anyKeyImage.width >> 1), 2, 0);
				} else {
					anyKeyImage.draw(graphics, (HighScoreCanvas.screenWidth >> 1) - (anyKeyImage.width >> 1), HighScoreCanvas.screenHeight - anyKeyImage.height - 2, 0);
				}	
			}
		} else if (phase == 0 && brandImage != null) {
			graphics.setColor(0xffffff);
			graphics.fillRect(0, 0, HighScoreCanvas.screenWidth, HighScoreCanvas.screenHeight);
			brandImage.draw(graphics, (HighScoreCanvas.screenWidth >> 1) - (brandImage.width >> 1), (HighScoreCanvas.screenHeight >> 1) - (brandImage.height >> 1), 0);
			// Each loaded brand is painted once, and the reference is dropped until update loads
			// the next one.
			brandImage = null;
		}
	}

	public SplashScene(int level, int lives) {
		// skipIntro is set before the repaint, so paint shows the loading screen while the game is
		// built.
		skipIntro = true;
		SoundManager.stop(0);
		
		game.repaint();
		game.serviceRepaints();
			
		// The game screen is created on a separate thread
		Thread t = new Thread(this);
		t.start();
		return;
	}

	/**
	 * Runs on the thread started by the second constructor. The new MazeGame becomes the current
	 * screen once its constructor returns.
	 */
	public void run() {
		HighScoreCanvas.currentScreen = new MazeGame();
	}
	

	public void drawLoading(Graphics g) {
		g.setColor(0x960014);
		g.fillRect(0, 0, HighScoreCanvas.screenWidth, HighScoreCanvas.screenHeight);
		g.setColor(0xFFFFFF);
		// String 16 is drawn centred horizontally, with its top 5 px above mid-screen.
		g.drawString(StringTable.get(16), HighScoreCanvas.screenWidth >> 1, (HighScoreCanvas.screenHeight >> 1) - 5, Graphics.TOP | Graphics.HCENTER);
	}
}
