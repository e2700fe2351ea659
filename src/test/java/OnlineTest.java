/*
 * Runs the online score flow against an HTTP server on a free local port. It first runs with
 * nothing listening, then sends a score and reads the tables back, then sends after the server has
 * stopped. Tests run in name order, hence the letter prefixes, and share the server that the
 * second test starts.
 */
import java.net.ServerSocket;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.*;

// the server starts after the first test and stops for the last
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest extends Harness {
	static int port;
	static HttpServer server;

	@BeforeClass
	public static void startMidlet() throws Exception {
		// A socket on port 0 takes any free port; closing it lets the server bind that port later,
		// and the MIDlet's score URL points there.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		startAtMenu("ProvisionX-Highscore-Url: http://localhost:" + port + "/hiscore/in");
	}

	@AfterClass
	public static void stopServer() {
		if (server != null)
			server.stop(0);
	}

	/**
	 * Joins the text of the form's items; each item must be a StringItem.
	 */
	static String text(Form form) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < form.size(); i++)
			text.append(((StringItem) form.get(i)).getText());
		return text.toString();
	}

	// a game over with a placing score, then Submit: the send-or-skip form
	static Form gameOverAndSubmit(String name) throws Exception {
		// 15500 places in set 1's default table, so the name form appears; 30 seconds covers
		// waiting for a cat to catch the mouse.
		loseLastLife(newGame(StringTable.get(15), 1), 15500);
		waitFor("the name form", () -> current() == game.nameForm, 30000);
		((TextField) game.nameForm.get(2)).setString(name);
		command((Command) field(game, "submitCommand"), game.nameForm);
		return (Form) current();
	}

	@Test
	public void aOnlineScoresWithoutTheServerGiveTheErrorForm() throws Exception {
		choose(game.mainMenu, StringTable.get(20));
		// With nothing on the port, the request fails and the form titled string 31 shows string
		// 32.
		waitFor("the error form", () -> ((Form) current()).getTitle().equals(StringTable.get(31)));
		assertEquals(StringTable.get(32), text((Form) current()));
		command(HighScoreCanvas.backCommand, current());
		assertSame(game.mainMenu, current());
	}

	@Test
	public void bSentScoreComesBackWithItsPlaceInTheTable() throws Exception {
		server = HighScoreServer.start(port);
		Form send = gameOverAndSubmit("Sender");
		assertEquals(StringTable.get(9), text(send));
		command(HighScoreCanvas.sendCommand, send);
		waitFor("the ranking", () -> ((Form) current()).getTitle().equals(StringTable.get(20)));
		// The server started empty, so the sent score comes back ranked 1 and is the only entry of
		// the normal table.
		assertEquals(StringTable.get(33) + "1!\n--normal--\n1. Sender - 15500\n", text((Form) current()));
	}

	@Test
	public void cOnlineScoresShowTheServersTables() throws Exception {
		toMenu();
		choose(game.mainMenu, StringTable.get(20));
		waitFor("the tables", () -> ((Form) current()).getTitle().equals(StringTable.get(20)));
		// The tables the server sends back still hold the score sent in the previous test.
		assertEquals("--normal--\n1. Sender - 15500\n", text((Form) current()));
		command(HighScoreCanvas.backCommand, current());
		assertSame(game.mainMenu, current());
	}

	@Test
	public void dSendingToAStoppedServerGivesTheOfflineForm() throws Exception {
		// Stopping the server makes the send fail and brings up the offline form; skip then leads
		// to the details form.
		server.stop(0);
		Form send = gameOverAndSubmit("Offline");
		command(HighScoreCanvas.sendCommand, send);
		waitFor("the offline form", () -> text((Form) current()).equals(StringTable.get(10)));
		command(HighScoreCanvas.skipCommand, current());
		assertSame(game.detailForm, current());
	}
}
