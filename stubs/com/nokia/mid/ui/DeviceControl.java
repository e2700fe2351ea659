// Stand-in for Nokia's UI API (not served by any registry): the lights and the vibrator are the
// phone's hardware, so this only keeps what it was last asked.
package com.nokia.mid.ui;

public class DeviceControl {
	public static int lightsLevel = -1;
	public static int vibraFrequency;
	public static int vibraDuration;

	public static void setLights(int num, int level) {
		lightsLevel = level;
	}

	public static void startVibra(int freq, int duration) {
		vibraFrequency = freq;
		vibraDuration = duration;
	}
}
