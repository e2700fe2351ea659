// Stand-in for Nokia's sound API (not served by any registry): the tone player is the phone's
// hardware, so this plays nothing and only keeps what it was last asked.
package com.nokia.mid.sound;

public class Sound {
	public static final int FORMAT_TONE = 1;

	public final byte[] data;
	public boolean playing;
	public int loops;

	public Sound(byte[] data, int type) {
		this.data = data;
	}

	public void play(int loops) {
		this.loops = loops;
		playing = true;
	}

	public void stop() {
		playing = false;
	}
}
