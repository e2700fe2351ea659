// Stand-in for the high-score server, which can't be had here: a small server on the JDK's own
// HTTP server that keeps the tables in memory and computes every answer from what it was sent.
// Start: java -cp target/classes HighScoreServer [port] (8090 by default).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HighScoreServer implements HttpHandler {
	static final int SEND_SCORE = 1, GET_TABLES = 2;

	// group name to entries, best first; an entry is { name, score }
	final Map<String, List<String[]>> tables = new LinkedHashMap<String, List<String[]>>();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new HighScoreServer());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("high-score stand-in on port " + server.getAddress().getPort());
	}

	public void handle(HttpExchange exchange) throws IOException {
		DataInputStream in = new DataInputStream(exchange.getRequestBody());
		int gameId = in.readInt();
		in.readUTF(); // playerId
		in.readUTF(); // sessionId
		Map<String, String> fields = new HashMap<String, String>();
		try {
			while (true)
				fields.put(in.readUTF(), in.readUTF());
		} catch (EOFException end) {
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeLong(Long.parseLong(fields.get("requestId")));
		int returned = Integer.parseInt(fields.containsKey("ap-numReturnedScores") ? fields.get("ap-numReturnedScores") : "10");

		synchronized (tables) {
			if (gameId == SEND_SCORE) {
				String group = fields.containsKey("scoreGroup") ? fields.get("scoreGroup") : "";
				int position = insert(group, fields.get("playerName"), fields.get("score"));
				out.writeInt(1);
				out.writeInt(position);
				writeSet(out, group, returned);
			} else if (gameId == GET_TABLES) {
				out.writeInt(3);
				out.writeInt(-1);
				out.writeInt(tables.size());
				for (String group : tables.keySet())
					writeSet(out, group, returned);
			} else {
				out.writeInt(-1);
			}
		}

		byte[] answer = bytes.toByteArray();
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream body = exchange.getResponseBody();
		body.write(answer);
		body.close();
	}

	// keeps the score in its group's table and returns its 1-based position there
	int insert(String group, String name, String score) {
		List<String[]> table = tables.get(group);
		if (table == null) {
			table = new ArrayList<String[]>();
			tables.put(group, table);
		}
		long value = Long.parseLong(score);
		int index = 0;
		while (index < table.size() && Long.parseLong(table.get(index)[1]) >= value)
			index++;
		table.add(index, new String[] { name, score });
		return index + 1;
	}

	void writeSet(DataOutputStream out, String group, int returned) throws IOException {
		List<String[]> table = tables.get(group);
		int count = Math.min(returned, table.size());
		out.writeUTF(group);
		out.writeInt(count);
		for (int i = 0; i < count; i++) {
			out.writeUTF(table.get(i)[0]);
			out.writeUTF(table.get(i)[1]);
		}
	}
}
