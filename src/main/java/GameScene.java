/*
 * Keeps a scene's entity list and two queues that hold adds and removals until applyPending runs.
 * applyPending mirrors each change into the entry list of the shared static HighScoreCanvas.
 * update and paint are empty hooks.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GameScene {
	public static HighScoreCanvas game;

	public Vector entities;
	public Vector pendingAdd;
	public Vector pendingRemove;

	public int state;

	public GameScene() {
		entities = new Vector();
		pendingAdd = new Vector();
		pendingRemove = new Vector();
		state = 0;
	}

	public void update() {
	}

	public void paint(Graphics graphics) {
	}

	/**
	 * Removals run before additions, so a hole queued in both lists ends up present. Queued
	 * elements are cast to MouseHole, so any other type throws ClassCastException.
	 */
	public void applyPending() {
		for (int i = 0; i < pendingRemove.size(); ++i) {
			MouseHole hole = (MouseHole) pendingRemove.elementAt(i);
			entities.removeElement(hole);
			HighScoreCanvas.entries.removeElement(hole);
		}

		pendingRemove.removeAllElements();

		for (int i = 0; i < pendingAdd.size(); ++i) {
			MouseHole hole = (MouseHole) pendingAdd.elementAt(i);
			entities.addElement(hole);
			game.insertEntry(hole);
		}

		pendingAdd.removeAllElements();
	}

	public void queueAdd(MouseHole hole) {
		pendingAdd.addElement(hole);
	}

	public void queueRemove(MouseHole hole) {
		pendingRemove.addElement(hole);
	}

	/**
	 * Only the two entity lists are replaced; queued adds and removals stay pending.
	 */
	public void clear() {
		entities = null;
		entities = new Vector();
		HighScoreCanvas.entries = null;
		HighScoreCanvas.entries = new Vector();
	}

}
