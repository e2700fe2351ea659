/*
 * Runs a mobile game's screen, menus and local high-score table on top of the MIDP user interface
 * and record store APIs. The constructor reads application properties, restores the saved name,
 * setting flags and scores, builds every menu, and then starts a thread whose loop runs forever.
 * Menu commands are only queued by commandAction; the loop hands them to handleCommand on its own
 * thread, then updates the current scene and sleeps out the rest of a 50 ms frame. Key presses and
 * releases set and clear bits in keyState, and paint hands drawing to the current scene. Scores
 * live in three sets of ten, all written together into record 1 of one store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Serves as the drawing surface and as the one command listener for every list and form it builds,
 * so handleCommand tells sources apart by comparing the Displayable.
 */
public class HighScoreCanvas
	extends GameCanvas
	implements CommandListener, Runnable
{
		
	public int keyState = 0; 		//bitmask of key activity
	/**
	 * Copied from keyState on each press and cleared by run two frames after the last press, so it
	 * holds a key only briefly while keyState follows the real hold.
	 */
	public int heldKeys;			//key state filter
	public int idleFrames;			//number of frames that no key activity has been detected
	
	public javax.microedition.lcdui.List mainMenu;
	public static javax.microedition.lcdui.List settingsList;
	public static javax.microedition.lcdui.List optionList;
	public static javax.microedition.lcdui.List scoreSetList;
	/**
	 * Shared by every screen, so a Back press is routed by which Displayable sent it, not by the
	 * command.
	 */
	public static final Command backCommand = new Command(StringTable.get(0), Command.BACK, 0);
	/**
	 * A new instance is made in showNameEntry, and handleCommand compares by identity, so only the
	 * most recent name form's command matches.
	 */
	private Command submitCommand;

	public MIDlet midlet;

	/**
	 * Null until showNameEntry runs; both the submit and the send branches read it.
	 */
	private TextField nameField;
	
	/**
	 * Set in the constructor; loadResource reaches getClass through it, so resources can only load
	 * after construction.
	 */
	public static HighScoreCanvas instance;
	/**
	 * Grows by 50 on each loop pass whatever the real time taken, so it counts frames times 50
	 * rather than wall-clock milliseconds.
	 */
	public static long tickTime;

	/**
	 * Prefills the name field and is rewritten only when a submitted name differs.
	 */
	public static String storedName = "";
	/**
	 * Set by showUploadResult; on result code -1 showResponse uses it to choose between the error
	 * alert and the retry form.
	 */
	private boolean submitted;
	public static final Command skipCommand = new Command(StringTable.get(7), Command.BACK, 0);
	public static final Command sendCommand = new Command(StringTable.get(6), Command.OK, 0);
	

	/**
	 * This value and the three below are defaults, replaced in the constructor when the matching
	 * application property is present.
	 */
	public static String uploadUrl = "http://highscores.example/hiscore/in";
	public static String gameCode = "TJ";
	public static String portalCode = "ExamplePortal";
	public static boolean uploadEnabled = true;
	/**
	 * Saved as one bitmask under the store "sets"; settingsList's selected index picks the flag,
	 * so only the first three have menu entries.
	 */
	public static boolean[] settingEnabled = new boolean[10];

	/**
	 * Cached in the constructor so the static drawText can check the screen size.
	 */
	public static int screenWidth;
	public static int screenHeight;

	public Form detailForm;
	
	/**
	 * Position here is the index into settingEnabled.
	 */
	public static String[] settingNames = { StringTable.get(1), StringTable.get(2), StringTable.get(3) };
	/**
	 * Index 0 stands for on and index 1 for off, as handleCommand reads optionList.
	 */
	public static String[] yesNoOptions = { StringTable.get(4), StringTable.get(5) };

	public static DataInputStream resourceStream = null;
	public static String resourceFile = "/resource.pak";


	/**
	 * Properties are read before buildMenus because uploadEnabled decides whether the upload item
	 * exists, and the thread starts last so run sees only initialised fields.
	 */
	public HighScoreCanvas( MIDlet source )
	throws Exception
	{
		super();
		midlet = source;

		try
		{
			// Missing properties keep their defaults; an exception while reading skips any
			// properties not yet read.
			String uploadUrlProperty = midlet.getAppProperty("ProvisionX-Highscore-Url");
			if (uploadUrlProperty != null)
				uploadUrl = uploadUrlProperty.trim();

			String gameCodeProperty = midlet.getAppProperty("ProvisionX-Highscore-gameCode");
			if (gameCodeProperty != null)
				gameCode = gameCodeProperty.trim();

			String portalCodeProperty = midlet.getAppProperty("ProvisionX-Highscore-portalCode");
			if (portalCodeProperty != null)
				portalCode = portalCodeProperty.trim();

			// Only the exact value "0", after trimming, turns uploading off; any other value
			// leaves it on.
			String uploadAttribute = midlet.getAppProperty("ms-highscoreUpload");
			if (uploadAttribute != null)
			{
				if (uploadAttribute.trim().equals("0"))
					uploadEnabled = false;
			}
		}
		catch (Exception e) { } // no app properties available

		instance = this;

		// With save false this returns the saved name, or on first run saves the given default and
		// returns it.
		storedName = HighScoreCanvas.storeName(StringTable.get(40), false);

		syncSettings(false);

		loadScores();

		screenWidth = super.getWidth();
		screenHeight = super.getHeight();
		
		display = Display.getDisplay(source);
		GameScene.game = this;
		MouseHole.owner = this;

		//create and initialize form
		buildMenus();

		SoundManager.loadSounds();
		
		PixelImage.disableLights();
		
		currentScreen = new SplashScene();

		display.setCurrent(this);

		// run never returns, so this thread drives updates for the life of the program.
		new Thread(this).start();
	}
	
	/**
	 * Pauses the running game when the canvas is hidden.
	 */
	public void hideNotify()
	{
		if (MazeGame.instance != null)
			MazeGame.instance.paused = true;
	}
	
	/**
	 * Requests a full repaint of the running game when the canvas is shown again.
	 */
	public void showNotify()
	{
		if (MazeGame.instance != null)
			MazeGame.instance.fullRepaint = true;
	}
	
	
	/**
	 * Resumes play after a difficulty is picked. With state 1 and no game, a fresh splash scene is
	 * built; with a game, its lastMoveTime is set to the current tick and its loading restarts. In
	 * any other state only the canvas is shown and the existing game's loading restarts.
	 */
	public void returnToGame()
	{
		if (currentScreen.state == 1)
		{
			if (MazeGame.instance == null)
			{
				SplashScene.instance = null;
				// Dropping the old splash reference before gc lets its memory be reclaimed before
				// the new one is allocated.
				System.gc();
				currentScreen = new SplashScene(0,0);
			}
			else
			{
				MazeGame.instance.lastMoveTime = tickTime;
				currentScreen = MazeGame.instance;

				SplashScene.instance = null;

				MazeGame.instance.beginLoad();
			}
			
			display.setCurrent(this);
		}
		else
		{
			display.setCurrent(this);
			MazeGame.instance.beginLoad();
		}
	}
	

	/**
	 * handleCommand matches main-menu choices by their text, not by position, so leaving out the
	 * optional upload item does not shift the other actions.
	 */
	public void buildMenus()
	{
		mainMenu = new javax.microedition.lcdui.List(StringTable.get(8), javax.microedition.lcdui.List.IMPLICIT);

		mainMenu.append(StringTable.get(15), null);
		mainMenu.append(StringTable.get(13), null);
		mainMenu.append(StringTable.get(19), null);
		mainMenu.append(StringTable.get(14), null);
		if (uploadEnabled)
			mainMenu.append(StringTable.get(20), null);
		mainMenu.append(StringTable.get(21), null);
		mainMenu.append(StringTable.get(29), null);
		mainMenu.append(StringTable.get(30), null);
		
		mainMenu.setCommandListener(this);
		
		// Positions 0 to 2 serve both as MazeGame.difficulty and as the score-set index; the
		// titles match the headings in showScoreSet.
		scoreSetList = new javax.microedition.lcdui.List(StringTable.get(39), javax.microedition.lcdui.List.IMPLICIT);
		scoreSetList.append(StringTable.get(36), null);
		scoreSetList.append(StringTable.get(35), null);
		scoreSetList.append(StringTable.get(34), null);
		
		scoreSetList.addCommand(backCommand);
		scoreSetList.setCommandListener(this);
		
		settingsList = new javax.microedition.lcdui.List(StringTable.get(19), javax.microedition.lcdui.List.IMPLICIT, settingNames, null);
		settingsList.addCommand(backCommand);
		settingsList.setCommandListener(this);

		// Its title is set to the chosen setting's name each time it opens.
		optionList = new javax.microedition.lcdui.List("", javax.microedition.lcdui.List.IMPLICIT, yesNoOptions, null);
		optionList.addCommand(backCommand);
		optionList.setCommandListener(this);

		aboutForm = new Form(StringTable.get(21));
		aboutForm.append(StringTable.get(38));
		aboutForm.addCommand(backCommand);
		aboutForm.setCommandListener(this);

		helpForm = new Form(StringTable.get(29));
		helpForm.append(StringTable.get(37));
		helpForm.addCommand(backCommand);
		helpForm.setCommandListener(this);
	}


	/**
	 * With save true, packs the flags into one int stored under "sets"; with save false, reads
	 * that int back into the flags.
	 */
	public void syncSettings(boolean save)
	{
		if (save)
		{
			int bitmask = 0;
			int i = 0;
			// Bit i mirrors settingEnabled[i]. For example, settings 0 and 2 on give binary 101, which
			// is 5. Ten flags fit easily in an int.
			for (; i < HighScoreCanvas.settingEnabled.length; i++)
				if (HighScoreCanvas.settingEnabled[i])
					bitmask |= (1 << i);

			storeInt("sets", bitmask, true);
		}
		else
		{
			// With an empty store, storeInt writes the default and returns it. So on first launch
			// all ten setting flags come on. Loading only ever sets flags, it never clears them.
			int bitmask = storeInt("sets", 0xFFFFFFFF, false);

			for (int i = 0; i < HighScoreCanvas.settingEnabled.length; i++)
				if ((bitmask & (1 << i)) != 0)
					HighScoreCanvas.settingEnabled[i] = true;
		}
	}


	/**
	 * Keeps one int as four big-endian bytes in record 1 of the named store. An empty store gets
	 * the given value whatever save says, and that value is returned. If an exception is thrown
	 * after value was cleared for a load, 0 is returned.
	 */
	public int storeInt(String name, int value, boolean save)
	{
		try 
		{
			RecordStore store = RecordStore.openRecordStore(name, true);
	
			byte[] bytes = new byte[4];
	
			// For example 0x12345678 becomes the bytes 0x12, 0x34, 0x56, 0x78; -1 gives four 0xFF
			// bytes.
			bytes[0] = (byte)(value >> 24);
			bytes[1] = (byte)(value >> 16);
			bytes[2] = (byte)(value >> 8);
			bytes[3] = (byte)(value);
	
			if (store.getNumRecords() == 0)
			{
				store.addRecord(bytes, 0, bytes.length);
			}
			else
			{
				if (save)
					store.setRecord(1, bytes, 0, bytes.length);
				else
				{
					value = 0;
					bytes = store.getRecord(1);
	
					// Masking with 0xFF stops sign extension; without it a byte of 0xFF would
					// widen to -1 and set every higher bit.
					value |= (bytes[0] & 0xFF) << 24;
					value |= (bytes[1] & 0xFF) << 16;
					value |= (bytes[2] & 0xFF) << 8;
					value |= (bytes[3] & 0xFF);
				}
			}
	
			store.closeRecordStore();
		}
		catch (Exception e) { e.printStackTrace(); }

		return value;
	}


	/**
	 * Indexed as [set][rank] with set 0 to 2 and ten ranks each, highest score first; names is the
	 * parallel array.
	 */
	public static long[][] scores;
	public static String[][] names;

	public static Random random = new Random( System.currentTimeMillis());


	public MouseHole currentEntry;
	/**
	 * insertEntry keeps these in layer order, and each paint re-sorts them by zOrder.
	 */
	public static Vector entries = new Vector();

	public Display display;
	/**
	 * run updates this scene each frame and paint draws it.
	 */
	public static GameScene currentScreen;
	
	/**
	 * set must be 0 to 2. A new form is built on each call and listed as "rank. name - score".
	 */
	public void showScoreSet( int set )
	{
		detailForm = new Form(StringTable.get(14));

		switch( set )
		{
			case 0: detailForm.append("-- " + StringTable.get(36) + " --\n"); break;
			case 1: detailForm.append("-- " + StringTable.get(35) + " --\n"); break;
			case 2: detailForm.append("-- " + StringTable.get(34) + " --\n"); break;
		}

		for( int i = 0; i < 10; i++ )
		{
			detailForm.append((i+1) + ". " + names[set][i] + " - " + scores[set][i] + "\n");
		}

		detailForm.setCommandListener(this);
		detailForm.addCommand(backCommand);

		display.setCurrent(detailForm);
	}


	/**
	 * Set by showAlert; read and cleared when Back comes from infoForm.
	 */
	public Displayable returnScreen;

	public void showAlert(String title, String body, Displayable returnTo, AlertType type)
	{
		Form form = new Form(title);
		form.append(body);
		form.addCommand(backCommand);
		form.setCommandListener(this);

		returnScreen = returnTo;

		display.setCurrent(form);
	}

	/**
	 * The offline flag only swaps the message text; either form offers send and skip.
	 */
	public void showUploadResult(boolean offline)
	{
		Form uploadForm = new Form(StringTable.get(27));

		String text = StringTable.get(9);
		if (offline)
			text = StringTable.get(10);
		submitted = true;

		uploadForm.append(text);
		uploadForm.addCommand(sendCommand);
		uploadForm.addCommand(skipCommand);
		uploadForm.setCommandListener(this);
		display.setCurrent(uploadForm);
	}

	/**
	 * Parses the reply as a long id and an int result code: 1 means one score group, 3 means
	 * several, -1 falls back to the retry form, and any other code shows an error. Next come an
	 * int position, where -1 means none, an optional group count, and for each group a UTF title,
	 * an int count and that many UTF name and score pairs. Any read failure shows the error alert.
	 */
	public void showResponse(byte[] bytes)
	{
		try
		{
			ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
			if (stream != null)
			{
				DataInputStream input = new DataInputStream(stream);

				long gameID = input.readLong();
				int resultCode = input.readInt();

				boolean multipleSets = false;

				switch (resultCode)
				{
					case 1:
						break;

					case 3:
						multipleSets = true;
						break;

					// Without a score on offer there is nothing to retry, so an error is shown
					// instead.
					case -1:
						if (!submitted)
						{
							showAlert(StringTable.get(31), StringTable.get(32), mainMenu, AlertType.ERROR);
							return;
						}
						showUploadResult(true);
						return;

					default:
						showAlert(StringTable.get(31), StringTable.get(32), mainMenu, AlertType.ERROR);
						return;
				}

				////// show upload result form
				Form uploadForm = new Form(StringTable.get(20));

				int position = input.readInt();
				if (position != -1)
					uploadForm.append(StringTable.get(33) + position + "!\n");

				int sets = 1;

				if (multipleSets)
					sets = input.readInt();

				for (int i = 0; i < sets; i++)
				{
					String name = input.readUTF();
					uploadForm.append("--" + name + "--\n");

					int scores = input.readInt();
					for (int j = 0; j < scores; j++)
					{
						name = input.readUTF();
						String score = input.readUTF();

						uploadForm.append((j+1) + ". " + name + " - " + score + "\n");
					}
				}

				uploadForm.addCommand(backCommand);
				uploadForm.setCommandListener(this);
				display.setCurrent(uploadForm);
			}
		}
		catch (Exception exc)
		{
			showAlert(StringTable.get(31), StringTable.get(32), mainMenu, AlertType.ERROR);
			exc.printStackTrace();
		}
	}


	/**
	 * Asks for the ten best scores of the "All" group, building the submitter with mode 2 and an
	 * empty name and score; if building or submitting throws, the main menu returns.
	 */
	public void uploadScore()
	{
		try
		{
			// The waiting form is shown first, so that a quick reply is not hidden behind it.
			Form uploadForm = new Form(StringTable.get(27));
			uploadForm.append(StringTable.get(12));
			display.setCurrent(uploadForm);

			ScoreSubmitter submitter = new ScoreSubmitter(uploadUrl, 2, gameCode, portalCode, "", "All", "");
			submitter.addParameter("numReturnedScores", "10");
			submitter.addParameter("returnScoreGroup", "All");
			submitter.submit();
		}
		catch (Exception e)
		{
			display.setCurrent(mainMenu);
			e.printStackTrace();
		}
	}


	/**
	 * Holds only the latest command; if two arrive before run picks one up, only the second is
	 * handled.
	 */
	public Command pendingCommand;
	public Displayable pendingDisplayable;

	/**
	 * Shares the lock with the block in run so the command and its Displayable are always taken as
	 * a pair; the work itself happens later in handleCommand on the game thread.
	 */
	public synchronized void commandAction(Command command, Displayable disp)
	{
		pendingCommand = command;
		pendingDisplayable = disp;
	}

	public Form nameForm;
	public Form helpForm;
	public Form aboutForm;
	public Form infoForm;
	public static int resourceCount = 0;
	/**
	 * True when scoreSetList is used to view scores, false when it picks a difficulty for a new
	 * game.
	 */
	public boolean inScoreBrowse;


	public void handleCommand(Command command, Displayable disp)
	{
		if (command == javax.microedition.lcdui.List.SELECT_COMMAND)
		{
			String selectedItem = ((javax.microedition.lcdui.List)disp).getString(((javax.microedition.lcdui.List)disp).getSelectedIndex());

			if (disp == scoreSetList)
			{
				if (inScoreBrowse)
					showScoreSet(scoreSetList.getSelectedIndex());
				else
				{
					// In play mode the chosen row becomes the difficulty before play resumes.
					MazeGame.difficulty = scoreSetList.getSelectedIndex();
					returnToGame();
				}
			}
			else if (disp == mainMenu)
			{
				if (selectedItem.equals(StringTable.get(15)))
				{
					// The two play items differ only in the seed handed to MazeGame before the
					// difficulty list opens.
					MazeGame.seed = -1;
					display.setCurrent(scoreSetList);
				}
				else if (selectedItem.equals(StringTable.get(13)))
				{
					display.setCurrent(scoreSetList);
					MazeGame.seed = System.currentTimeMillis();
				}
				else if (selectedItem.equals(StringTable.get(14)))
				{
					inScoreBrowse = true;
					display.setCurrent(scoreSetList);
				}
				else if (selectedItem.equals(StringTable.get(20)))
					uploadScore();
				else if (selectedItem.equals(StringTable.get(19)))
					display.setCurrent(settingsList);
				else if (selectedItem.equals(StringTable.get(21)))
					display.setCurrent(aboutForm);
				else if (selectedItem.equals(StringTable.get(29)))
					display.setCurrent(helpForm);
				else if (selectedItem.equals(StringTable.get(30)))
					midlet.notifyDestroyed();
			}
			else if (disp == optionList)
			{
				boolean selectedOption = (optionList.getSelectedIndex() == 0);

				// Flag 0 also drives SoundManager: turning it on plays sound 8 while a game
				// exists, else sound 0, and turning it off stops sound 0.
				if (settingsList.getSelectedIndex() == 0)
				{
					//if option was not originally selected, and now it is
					if (selectedOption && !HighScoreCanvas.settingEnabled[0])
					{
						HighScoreCanvas.settingEnabled[0] = true;

						if (MazeGame.instance != null)
							SoundManager.play(8, true);
						else
							SoundManager.play(0, true);
					}
					else if (!selectedOption && HighScoreCanvas.settingEnabled[0])
						SoundManager.stop(0);
				}

				// Setting changes stay in memory until Back is pressed on the settings list,
				// which saves them.
				HighScoreCanvas.settingEnabled[settingsList.getSelectedIndex()] = selectedOption;
				display.setCurrent(settingsList);
			}
			else if (disp == settingsList)
			{
				// The option list opens preselected on the setting's current value.
				String settingName = settingsList.getString(settingsList.getSelectedIndex());

				if (HighScoreCanvas.settingEnabled[settingsList.getSelectedIndex()])
					optionList.setSelectedIndex(0, true);
				else
					optionList.setSelectedIndex(1, true);

				optionList.setTitle(settingName);
				display.setCurrent(optionList);
			}
		}
		else if (command == sendCommand)
		{
			// Any difficulty outside 0 to 2 sends an empty string.
			String diffstring = "";
			switch (MazeGame.difficulty)
			{
				case 0: diffstring = "easy"; break;
				case 1: diffstring = "normal"; break;
				case 2: diffstring = "hard"; break;
			}

			// The sending form is shown first, so that a quick reply is not hidden behind it.
			Form uploadForm = new Form(StringTable.get(27));
			uploadForm.append(StringTable.get(26));
			display.setCurrent(uploadForm);

			try
			{
				// Mode 1 sends the typed name, the difficulty text and the score as a string; if
				// this throws, the retry form is shown.
				ScoreSubmitter submitter = new ScoreSubmitter(HighScoreCanvas.uploadUrl, 1,
					HighScoreCanvas.gameCode, HighScoreCanvas.portalCode,
					nameField.getString(), diffstring, "" + GameData.score);
				submitter.addParameter("numReturnedScores", "10");
				submitter.submit();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				showUploadResult(true);
				return;
			}
		}
		else if (command == submitCommand)
		{
			// The name store is rewritten only when the name changed. The score then goes into the
			// current difficulty's set and is saved; exceptions are printed and the flow goes on
			// to the next screen.
			String name = nameField.getString();

			try
			{
				if (!storedName.equals(name))
					storedName = HighScoreCanvas.storeName(name, true);

				addScore(GameData.score, MazeGame.difficulty, name, true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (uploadEnabled)
				showUploadResult(false);
			else
				showScoreSet(MazeGame.difficulty);
		}
		else if (command == skipCommand)
			showScoreSet(MazeGame.difficulty);
		else if (command == backCommand)
		{
			if (disp == infoForm)
			{
				infoForm = null;
				display.setCurrent(returnScreen);
				returnScreen = null;
			}
			else if (disp == detailForm)
			{
				detailForm = null;
				// Back from a score table returns to the set list still in browse mode.
				inScoreBrowse = true;
				display.setCurrent(scoreSetList);
			}
			else if (disp == mainMenu)
			{
				// Back on the main menu shows the canvas again, unpauses any game and forces a
				// full repaint.
				display.setCurrent(this);

				if (MazeGame.instance != null)
				{
					MazeGame.instance.paused = false;
					MazeGame.instance.fullRepaint = true;
				}
			}
			else if (disp == scoreSetList)
			{
				inScoreBrowse = false;
				display.setCurrent(mainMenu);
			}
			else if (disp == optionList)
				display.setCurrent(settingsList);
			else if (disp == settingsList)
			{
				// Setting changes reach the record store only here.
				syncSettings(true);
				display.setCurrent(mainMenu);
			}
			else
				display.setCurrent(mainMenu);
		}
	}


	/**
	 * The "name" store holds a single record. When empty, the given name is written and returned;
	 * with save, the store is deleted and rebuilt so the new name is its only record; otherwise
	 * the record with the highest id is read. Bytes use the platform's default encoding, and on an
	 * exception the name argument is returned.
	 */
	public static String storeName(String name, boolean save)
	{
		try 
		{
			RecordStore store = RecordStore.openRecordStore("name", true);

			byte[] bytes = name.getBytes();
	
			if (store.getNumRecords() == 0)
				store.addRecord(bytes, 0, bytes.length);
			else
			{
				if (save)
				{
					// deleteRecordStore fails on a store that is still open, so it is closed
					// first.
					store.closeRecordStore();
					store = null;
					RecordStore.deleteRecordStore("name");
					store = RecordStore.openRecordStore("name", true);
					store.addRecord(bytes, 0, bytes.length);
				}
				else
				{
					bytes = store.getRecord(store.getNextRecordID() - 1);
					name = new String(bytes);
				}
			}

			store.closeRecordStore();
		}
		catch (Exception e) { e.printStackTrace(); }

		return name;
	}


	/**
	 * index is the zero-based rank, shown as index + 1; the field takes up to ten characters and
	 * starts with the saved name.
	 */
	public void showNameEntry(int index)
	{
		nameForm = new Form(StringTable.get(25));
		
		nameForm.append(StringTable.get(24) + GameData.score + "\n");
		nameForm.append(StringTable.get(23) + (index + 1) + "");

		nameField = new TextField(StringTable.get(22), storedName, 10, TextField.ANY);

		nameForm.append(nameField);

		submitCommand = new Command(StringTable.get(6), Command.OK, 0);
		nameForm.addCommand(submitCommand);
		nameForm.addCommand(backCommand);

		nameForm.setCommandListener(this);

		display.setCurrent(nameForm);
	}
	
	
	/**
	 * Insertion sort by ascending zOrder, so higher zOrder draws later. Because of <=, equal keys
	 * swap order: A then B, both zOrder 1, come out as B, A.
	 */
	public void sortEntries()
	{
		Vector sorted = new Vector();
		//add entries in sorted order
		for (int i = 0; i < entries.size(); i++)
		{
			MouseHole entry = (MouseHole)entries.elementAt(i);
			
			boolean inserted = false;
			for (int j = 0; j < sorted.size(); j++)
			{
				MouseHole ref = (MouseHole)sorted.elementAt(j);		
				
				if( entry.zOrder <= ref.zOrder )
				{
					sorted.insertElementAt(entry, j);
					inserted = true;
					break;
				}	
			}

			if (!inserted)
				sorted.addElement(entry);
		}
		
		entries = sorted;
	}
	

	/**
	 * Goes in before the first entry whose layer is equal or higher, so it precedes existing
	 * entries of the same layer; paintEntries later re-sorts by zOrder.
	 */
	public void insertEntry(MouseHole entry)
	{
		for (int i = 0; i < entries.size(); i++)
		{
			MouseHole ref = (MouseHole)entries.elementAt(i);
			if (entry.layer <= ref.layer)
			{
				entries.insertElementAt(entry, i);
				return;
			}
		}
		entries.addElement(entry);
	}
	
	
	//paint all primary object entries w/ sorted priorities
	public void paintEntries( Graphics g, int dx, int dy )
	{
		// Sorting happens on every paint, so zOrder changes take effect the next frame.
		sortEntries();
		for( int i = 0; i < entries.size(); i ++ )
		{
			currentEntry = (MouseHole)entries.elementAt(i);
			if (currentEntry.visible)
			{
				currentEntry.draw(g, dx, dy);
			}
		}
		
	}


	/**
	 * Draws only digits with a glyph font: indexes 0 to 9 are digits, 10 is '/', 11 is ':' and 12
	 * is '-', and a space advances without drawing. Any other character makes Integer.parseInt
	 * throw to the caller. Centring uses the full glyph width: "12:30" with width 8 gives dx =
	 * -(40 >> 1) = -20.
	 */
	public static void drawText(Graphics g, PixelImage[] font, String text, int x, int y, int anchor)
	{
		int xadvance = font[0].width;

		// On a 96 by 65 screen glyphs step one pixel closer, though anchoring still uses the full
		// width.
		if (screenWidth == 96 && screenHeight == 65)
			xadvance--;

		int advance = 0, i=0, digit=0;
		int dx = 0;

		if ((anchor & Graphics.VCENTER) != 0)
			y-=font[0].height >> 1;
		if ((anchor & Graphics.HCENTER) != 0)
			dx=-(text.length()*font[0].width >> 1);
		if ((anchor & Graphics.RIGHT) != 0)
			dx=-(text.length()*font[0].width);
		if ((anchor & Graphics.BOTTOM) != 0)
			y-=font[0].height;

		for( i = 0; i < text.length(); i++)
		{
			digit = 0;

			if( text.substring(i,i+1).equals(":") )
				digit = 11;
			else if( text.substring(i,i+1).equals("/") )
				digit = 10;
			else if( text.substring(i,i+1).equals("-") )
				digit = 12;
			else if( text.substring(i,i+1).equals(" ") )
				digit = -1;					
			else
				digit = Integer.parseInt( text.substring(i,i+1) );

			// A glyph index beyond the font is not drawn but still advances the pen.
			if( digit >= 0 && digit < font.length )
				font[digit].draw(g, x + dx,  y, 0 );

			dx += xadvance;
		}
	}


	// UI routines
	// asynchronous screen update request
	public void paint(Graphics g)
	{
		// The scene's PixelImage drawing needs this Graphics set as its target first.
		PixelImage.setTarget(g);
		if (currentScreen != null)
			currentScreen.paint(g);
	}
	

	public void keyPressed(int keyCode)
	{		
		switch (keyCode)
		{
			// Bit layout: keypad keys have their own bits, and the two soft keys map to 0x40 and 0x80. The
			// game actions below reuse the bits of keys 2, 4, 5, 6 and 8.
			case KEY_NUM1: keyState |= 0x100; break;
			case KEY_NUM2: keyState |= 0x2; break;
			case KEY_NUM3: keyState |= 0x200; break;
			case KEY_NUM4: keyState |= 0x8; break;
			case KEY_NUM5: keyState |= 0x20; break;
			case KEY_NUM6: keyState |= 0x10; break;
			case KEY_NUM7: keyState |= 0x400; break;
			case KEY_NUM8: keyState |= 0x4; break;
			case KEY_NUM9: keyState |= 0x800; break;
			case KEY_NUM0: keyState |= 0x4000; break;
			case KEY_STAR: keyState |= 0x1000; break;
			case KEY_POUND: keyState |= 0x2000; break;
			case KEY_SOFTKEY1: keyState |= 0x40; break;
			case KEY_SOFTKEY2: keyState |= 0x80; break;

			default:
			{
				// game actions share the bits of the matching keypad keys
				switch (getGameAction(keyCode))
				{
					case DOWN: keyState |= 0x4; break;
					case FIRE: keyState |= 0x20; break;
					case LEFT: keyState |= 0x8; break;
					case RIGHT: keyState |= 0x10; break;
					case UP: keyState |= 0x2; break;
				}
				break;
			}
		}

		// Each press restarts the short hold in heldKeys and resets the idle count.
		heldKeys = keyState;
		idleFrames = 0;
	}

	
	/**
	 * An empty store is filled with defaults and saved; otherwise record 1 is decoded. Any
	 * exception is printed, and whatever was read stays in place.
	 */
	public void loadScores()
	{
		scores = new long[3][10];
		names = new String[3][10];

		try 
		{
        	// open the recordstore
        	RecordStore store = RecordStore.openRecordStore("scoreStore", true); 
        	
			if (store.getNumRecords() == 0)
			{
				int sets = scores.length;
				int entries = scores[0].length;

				for (int setIndex = 0; setIndex < sets; setIndex++)
				{
					for (int entryIndex = 0; entryIndex < entries; entryIndex++)
					{
						// Ten is even, so this alternates by entry: even ranks get one name and
						// odd ranks the other.
						if ( (setIndex * 10 + entryIndex) % 2 == 0 )
							names[setIndex][entryIndex] = StringTable.get(18);
						else
							names[setIndex][entryIndex] = StringTable.get(17);

						// Scores fall from 20000 at rank 0 to 11000 at rank 9, e.g. rank 3 gives
						// (20 - 3) * 1000 = 17000.
						scores[setIndex][entryIndex] = ((entries<<1) - entryIndex) * 1000;
					}
				}

				store.closeRecordStore();

				//save default scores
				addScore(-1, 1, "", true);

				return;
			}
			
			// Layout per set: a UTF title, read and ignored, then ten pairs of a UTF name and a
			// long score.
			byte[] bytes = store.getRecord(1);
			
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(bytes));
			
			for( int setIndex = 0; setIndex < 3; setIndex++)
			{
				String title = input.readUTF();
				for( int entryIndex = 0; entryIndex < 10; entryIndex++ )
				{
					names[setIndex][entryIndex] = input.readUTF();
					scores[setIndex][entryIndex] = input.readLong();
				}
			}
		
			store.closeRecordStore();
		}
		catch(Exception exc) { exc.printStackTrace(); };		
	}


	/**
	 * Copies the set into vectors and inserts the new score before the first strictly lower one,
	 * so ties rank below existing scores. The rank, or -1, is returned. With save, the first ten
	 * of eleven are kept, dropping the lowest, and all three sets are rewritten. For example,
	 * 15500 against the defaults lands at rank 5, ahead of 15000, and 11000 falls off.
	 */
	public int addScore(int score, int set, String name, boolean save)
	throws Exception
	{
		Vector sorted = new Vector();
		// This local shadows the static names, which is why the field is qualified below.
		Vector names = new Vector();
		
		int rank = -1;
		
		for( int entryIndex = 0; entryIndex < scores[set].length; entryIndex++ )
		{
			sorted.addElement( new Long( scores[set][entryIndex] ) );
			names.addElement( HighScoreCanvas.names[set][entryIndex] );
			
			if( score > scores[set][entryIndex] && rank == -1 )
			{
				sorted.insertElementAt( new Long(score), entryIndex );
				names.insertElementAt( name, entryIndex );
				rank = entryIndex;
			}
		}
		
		if( save )
		{
			
			// Runs even when rank is -1, leaving the table unchanged but still saving it.
			for( int i = 0; i < scores[set].length; i++ )
			{
				scores[set][i] = ((Long)sorted.elementAt(i)).longValue();
				HighScoreCanvas.names[set][i] = (String)names.elementAt(i);
			}
			
			RecordStore store = RecordStore.openRecordStore("scoreStore", true); 
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream( bos );
			
			for( int setIndex = 0; setIndex < 3; setIndex++)
			{
				String title = "";
				switch( setIndex )
				{
					// The titles are written for the record layout only; loadScores skips them.
					case 0: title = "Easy"; break;
					case 1: title = "Normal"; break;
					case 2: title = "Hard"; break;
				}
					
				output.writeUTF(title);
				
				for( int entryIndex = 0; entryIndex < 10; entryIndex++ )
				{					
					output.writeUTF(HighScoreCanvas.names[setIndex][entryIndex]);
					output.writeLong(HighScoreCanvas.scores[setIndex][entryIndex]);
				}
			}
			
			byte[] bytes = bos.toByteArray();
			
			if( store.getNumRecords() == 0 )
				store.addRecord( bytes, 0, bytes.length );
			else
				store.setRecord( 1, bytes, 0, bytes.length);
			
			store.closeRecordStore();
		}
		
		return rank;
	}
	

	public void keyReleased(int keyCode)
	{
		switch (keyCode)
		{
			case KEY_NUM1: releaseKey( 0x100); break;
			case KEY_NUM2: releaseKey( 0x2); break;
			case KEY_NUM3: releaseKey( 0x200); break;
			case KEY_NUM4: releaseKey( 0x8); break;
			case KEY_NUM5: releaseKey( 0x20); break;
			case KEY_NUM6: releaseKey( 0x10); break;
			case KEY_NUM7: releaseKey( 0x400); break;
			case KEY_NUM8: releaseKey( 0x4); break;
			case KEY_NUM9: releaseKey( 0x800); break;
			case KEY_NUM0: releaseKey( 0x4000); break;
			case KEY_STAR: releaseKey( 0x1000); break;
			case KEY_POUND: releaseKey( 0x2000); break;
			case KEY_SOFTKEY1: releaseKey( 0x40); break;
			case KEY_SOFTKEY2: releaseKey( 0x80); break;

			default:
			{
				switch (getGameAction(keyCode))
				{
					case DOWN: releaseKey( 0x4); break;
					case FIRE: releaseKey( 0x20); break;
					case LEFT: releaseKey( 0x8); break;
					case RIGHT: releaseKey( 0x10); break;
					case UP: releaseKey( 0x2); break;
				}
				break;
			}
		}
	}
	

	/**
	 * Only keyState is cleared; heldKeys is cleared by the idle count in run.
	 */
	public void releaseKey( int mask )
	{
		keyState &= ~mask;
	}

	
	// STATE MACHINE CONTROL
	public void run()
	{
		while( true )
		{
			try
			{
				// Only run clears the field, so a non-null value seen here is still present inside
				// the lock; handleCommand runs outside the lock so commandAction is never blocked
				// by it.
				if (pendingCommand != null)
				{
					Command command;
					Displayable disp;
					synchronized (this)
					{
						command = pendingCommand;
						disp = pendingDisplayable;
						pendingCommand = null;
						pendingDisplayable = null;
					}
					handleCommand(command, disp);
				}

				long lastFrameTime = System.currentTimeMillis();
				
				tickTime += 50L;

				if (!this.isShown())
				{
					keyState = 0; //mask off keys
					heldKeys = 0;
				}

				if(currentScreen != null)
					currentScreen.update();

				idleFrames++;
				// Two frames after the last press the short hold ends while keyState still reports
				// the key held.
				if (idleFrames == 2)
					heldKeys = 0; //mask off keys

				long timeSpent = System.currentTimeMillis() - lastFrameTime;

				if( timeSpent < 50L)
				{
					try { Thread.sleep( 50L - timeSpent ); } catch( Exception e ) { }
				}
			}
			catch (Exception e) { }
		}
	}


	// RESOURCE FUNCTIONS
	public static byte[] loadResource( String resName ) 
	throws Exception
	{
		try 
		{
			InputStream stream = instance.getClass().getResourceAsStream("/" + resName);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int b = 0;

			while ((b = stream.read()) != -1)
			{
				bos.write( b );
			}

			stream.close();
			stream = null;

			return bos.toByteArray();
		}
		catch( Exception e) { e.printStackTrace(); }

		return null;
	}
}
