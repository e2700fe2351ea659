import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class ScoreSubmitter extends Thread {

	private HttpConnection httpConn;
	private ByteArrayOutputStream requestOutput;
	private DataOutputStream data;
	public String encryptionKey = null;
	private long requestId = -1;
	private int headerLength = 0;

	/**
	 * Initializes a new instance of the class ScoreSubmitter
	 * 
	 * @param highscoreUrl
	 *            The url to where the score should be submitted
	 * 
	 * @param gameId
	 *            The game id
	 * 
	 * @param sessionId
	 *            The session id this score is associated with
	 * 
	 * @param playerId
	 *            The id of the player
	 * 
	 * @param playerName
	 *            The name of the player
	 * 
	 * @param scoreGroup
	 *            The score group; it is only sent when not empty
	 * 
	 * @param score
	 *            The actual value of the score
	 * 
	 * @throws Exception
	 */
	public ScoreSubmitter(String highscoreUrl, int gameId, String sessionId, String playerId, String playerName, String scoreGroup, String score) throws Exception {
		requestOutput = new ByteArrayOutputStream();
		data = new DataOutputStream(requestOutput);

		httpConn = (HttpConnection) Connector.open(highscoreUrl);

		data.writeInt(gameId);
		data.writeUTF(playerId);
		data.writeUTF(sessionId);

		// Everything after the header may be encrypted
		headerLength = requestOutput.size();

		// Set basic information
		data.writeUTF("playerName");
		data.writeUTF(playerName);

		// Only add the scoreGroup field if the score group is set.
		if (!scoreGroup.equals("")) {
			data.writeUTF("scoreGroup");
			data.writeUTF(scoreGroup);
		}

		data.writeUTF("score");
		data.writeUTF(score);
	}

	/**
	 * Use this function when adding additional parameters to the score
	 * submitter.
	 * 
	 * @param key
	 *            The key/name of the parameter
	 * @param value
	 *            The value/data of the parameter
	 * 
	 * @throws Exception
	 */
	public void addParameter(String key, String value) throws Exception {
		if (key.indexOf(' ') != -1)
			throw new Exception("Key must not contain spaces");

		data.writeUTF("ap-" + key);
		data.writeUTF(value);
	}

	/**
	 * Call this function when you are ready to submit the score to the server.
	 * The request is sent on this thread.
	 * 
	 * @return the id of the request
	 * 
	 * @throws Exception
	 */
	public long submit() throws Exception {

		// Add requestId
		requestId = System.currentTimeMillis();
		data.writeUTF("requestId");
		data.writeUTF("" + requestId);

		start();

		return requestId;
	}

	private byte[] buildErrorResponse(int errorCode, String errorMessage) {
		try {
			ByteArrayOutputStream errorOutput = new ByteArrayOutputStream();
			DataOutputStream errorResponse = new DataOutputStream(errorOutput);

			errorResponse.writeLong(requestId);
			errorResponse.writeInt(-1);
			errorResponse.writeInt(errorCode);
			errorResponse.writeUTF(errorMessage);

			return errorOutput.toByteArray();
		} catch (Exception ex2) {
			ex2.printStackTrace();
		}

		return null;
	}

	public void run() {
		byte[] response = null;
		DataInputStream responseInput = null;

		try {
			byte[] payload = requestOutput.toByteArray();

			// Apply encryption to user data in payload
			if (encryptionKey != null && encryptionKey.length() > 0) {
				byte[] keyBytes = encryptionKey.getBytes();
				for (int i = headerLength; i < payload.length; i++) {
					payload[i] = (byte) (payload[i] ^ keyBytes[i % keyBytes.length]);
				}
			}

			requestOutput.close();
			data.close();

			// Write payload to http connection
			httpConn.setRequestMethod(HttpConnection.POST);
			httpConn.setRequestProperty("Content-Length", Integer.toString(payload.length));
			httpConn.setRequestProperty("Connection", "close");
			OutputStream httpConnOutput = httpConn.openOutputStream();

			httpConnOutput.write(payload);
			httpConnOutput.flush();
			httpConnOutput.close();
			
			responseInput = httpConn.openDataInputStream();
			int responseCode = httpConn.getResponseCode();
			if (responseCode != HttpConnection.HTTP_OK) {
				throw new Exception("Server error: " + responseCode);
			}

			ByteArrayOutputStream responseOutput = new ByteArrayOutputStream();
			int b;

			while ((b = responseInput.read()) != -1) {
				responseOutput.write(b);
			}

			response = responseOutput.toByteArray();

			responseOutput.close();
			responseInput.close();
		} catch (Exception ex) {
			response = buildErrorResponse(1001, ex.getMessage() != null ? ex.getMessage() : ex.toString());
			ex.printStackTrace();
		} finally {
			// Clean up
			if (responseInput != null) {
				try {
					responseInput.close();
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}
			if (httpConn != null) {
				try {
					httpConn.close();
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}
		}

		HighScoreCanvas.instance.showResponse(response);
	}
}
