/*
 * Loads eight tone sounds named by index. It plays, stops or vibrates only when the matching
 * HighScoreCanvas setting flag allows it, and swallows every Throwable.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

public class SoundManager {
	
	public static Sound[] sounds;

	public static void loadSounds() {
		try {
			sounds = new Sound[8];
			for (int i = 0; i < sounds.length; ++i) {
				// If one load throws, the later slots stay null. Playing such a slot throws inside
				// the catch and is ignored.
				sounds[i] = new Sound(HighScoreCanvas.loadResource("" + i + ".ott"), Sound.FORMAT_TONE);
			}
		} catch (Exception ex) { ex.printStackTrace(); } 
	}


	public static void play(int id, boolean loop) {
		try {
			int loopCount = 1;
			if (loop) {
				loopCount = 0;
			}
			// Flag 0 gates sound 0 and flag 1 gates all higher ids. Negative ids pass these checks
			// and are then rejected by the range check.
			if (id == 0 && HighScoreCanvas.settingEnabled[0] == false) {
				return;
			}
			if (id > 0 && HighScoreCanvas.settingEnabled[1] == false) {
				return;
			}
			if (id < 0 || id >= sounds.length) {
				return;
			}
			sounds[id].play(loopCount);
		} catch (Throwable ex) { }
	}
	public static void stop(int id) {
		try {
			if (id < 0 || id >= sounds.length) {
				return;
			}
			sounds[id].stop();
		} catch (Throwable ex) { }
		
	}

	public static void vibrate() {
		try {
			if (HighScoreCanvas.settingEnabled[2]) {
			
				DeviceControl.startVibra(50, 50);
			
			}
		
		} catch(Throwable ex) { }
	}

}
