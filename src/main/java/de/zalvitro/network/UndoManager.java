/*
 * Keeps a bounded history of network states, each a byte array from the network's captureSnapshot,
 * for undo and redo. saveSnapshot pushes a state and empties the redo stack. Undo and redo each
 * push the current state onto the opposite stack and return the popped one for the caller to
 * restore. saveSnapshot, undo, redo and clear run the optional state-changed callback;
 * restoreStacks replaces both stacks without running it.
 */
package de.zalvitro.network;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.stream.XMLStreamException;

public class UndoManager {
	private final int maxSnapshots;
	private Deque<byte[]> undoStack;
	private Deque<byte[]> redoStack;
	private Runnable onStateChanged;

	public UndoManager(int maxSnapshots) {
		this.maxSnapshots = maxSnapshots;
		undoStack = new ArrayDeque<byte[]>(maxSnapshots);
		redoStack = new ArrayDeque<byte[]>(maxSnapshots);
	}

	public void setOnStateChanged(Runnable callback) {
		this.onStateChanged = callback;
	}

	private void fireStateChanged() {
		if (onStateChanged != null) {
			onStateChanged.run();
		}
	}

	public void saveSnapshot(Network network) {
		saveSnapshot(network, null);
	}

	public void saveSnapshot(Network network, String description) {
		long startTime = System.currentTimeMillis();
		byte[] snapshot = captureSnapshot(network);
		if (snapshot == null) {
			return;
		}

		undoStack.push(snapshot);
		// Drops the oldest entry at the tail: with a limit of 3, the fourth save makes the size 4
		// and the last element goes.
		if (undoStack.size() > maxSnapshots) {
			undoStack.removeLast();
		}

		// A fresh save starts a new branch, so states undone before it can no longer be redone.
		redoStack.clear();
		fireStateChanged();

		long endTime = System.currentTimeMillis();
		float seconds = (float) (endTime - startTime) / 1000;
		String action = (description == null) ? "" : "Action : "
				+ description + ". ";
		NetworkApplication.getLogger().info(
				action
						+ String.format("Saving snapshot: %.0f kB in %.3f s.",
								(snapshot.length / 1024d), seconds));
	}

	public byte[] undo(Network network) {
		if (undoStack.isEmpty()) {
			return null;
		}

		// If capture fails nothing is pushed for redo, but the older state is still popped and
		// returned.
		byte[] currentState = captureSnapshot(network);
		if (currentState != null) {
			redoStack.push(currentState);
		}

		byte[] previousState = undoStack.pop();
		fireStateChanged();
		return previousState;
	}

	public byte[] redo(Network network) {
		if (redoStack.isEmpty()) {
			return null;
		}

		byte[] currentState = captureSnapshot(network);
		if (currentState != null) {
			undoStack.push(currentState);
		}

		byte[] nextState = redoStack.pop();
		fireStateChanged();
		return nextState;
	}

	public boolean canUndo() {
		return !undoStack.isEmpty();
	}

	public boolean canRedo() {
		return !redoStack.isEmpty();
	}

	public void clear() {
		undoStack.clear();
		redoStack.clear();
		fireStateChanged();
	}

	Deque<byte[]> getUndoStackCopy() {
		return new ArrayDeque<byte[]>(undoStack);
	}

	Deque<byte[]> getRedoStackCopy() {
		return new ArrayDeque<byte[]>(redoStack);
	}

	void restoreStacks(Deque<byte[]> undo, Deque<byte[]> redo) {
		this.undoStack = new ArrayDeque<byte[]>(undo);
		this.redoStack = new ArrayDeque<byte[]>(redo);
	}

	/**
	 * Prints the stack trace and yields null on a serialization error, so callers check for null
	 * instead of catching the exception.
	 */
	private byte[] captureSnapshot(Network network) {
		try {
			return network.captureSnapshot();
		} catch (XMLStreamException ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
