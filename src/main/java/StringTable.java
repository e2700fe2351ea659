public class StringTable {
	private static final String[] strings = {
		"Back",
		"Music",
		"Sound",
		"Vibration",
		"Yes",
		"No",
		"Send",
		"Skip",
		"Maze",
		"Send your score to the online high score table?",
		"The score could not be sent. Send it again?",
		"",
		"Fetching scores...",
		"Random maze",
		"High scores",
		"New game",
		"Loading...",
		"Mouse",
		"Cat",
		"Settings",
		"Online scores",
		"About",
		"Name",
		"Position: ",
		"Score: ",
		"New high score",
		"Sending score...",
		"Upload",
		"",
		"Help",
		"Exit",
		"Error",
		"The high score server could not be reached.",
		"You placed at ",
		"Hard",
		"Normal",
		"Easy",
		"Eat all the cheese in the maze before the time runs out and keep away from the cats. Move with the arrows or 2, 4, 6 and 8. Pick up a weapon and throw it at a cat with 5. # pauses, * shows or hides the radar, the left soft key opens the menu. The middle row leads out through the mouse holes to the other side.",
		"A maze game for MIDP 2.0 phones.",
		"Difficulty",
		"Player",
		"",
		"Press any key",
		"Paused"
	};

	public static String a(int index) {
		return strings[index];
	}

	public static String get(int index) {
		return strings[index];
	}
}
