package eu.zalvino.block;

import static eu.zalvino.zalvitro.RunningProgram.*;

import de.zalvitro.network.EntityClient;
import de.zalvitro.network.EntityEditor;
import de.zalvitro.network.Network;

import eu.zalvino.zalvitro.InselZalvitro;
import eu.zalvino.zalvitro.RunningProgram;

import java.awt.Component;
import java.awt.Window;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * What the block dialog tests do as a user would: place a block on a new
 * network of the running program, open its editor, press its buttons and
 * answer the message it shows.
 */
final class BlockDialogs {

	private BlockDialogs() {
	}

	/**
	 * A block placed on a new network of the running program before each test;
	 * after it, the block's editor (if open) and the network are closed.
	 */
	abstract static class PlacedBlock<B extends EntityClient<?>> {

		private final Supplier<B> make;
		InselZalvitro app;
		Network network;
		B block;
		/**
		 * Set by the tests; null means no editor is open, and teardown skips closing one.
		 */
		JDialog editor;

		PlacedBlock(Supplier<B> make) {
			this.make = make;
		}

		@BeforeEach
		void placeBlock() throws Exception {
			app = RunningProgram.start();
			network = onEdt(app::createNewNetworkAndEditor);
			block = place(network, make.get());
		}

		@AfterEach
		void closeEditorAndNetwork() throws Exception {
			if (editor != null)
				closeEditor(editor);
			// This waits for the discard question, so the network must have changes by then or the
			// teardown fails after ten seconds.
			closeDiscarding(app, network);
		}
	}

	/** Places {@code block} on {@code network} as a drop from the palette does. */
	static <B extends EntityClient<?>> B place(Network network, B block) throws Exception {
		return onEdt(() -> {
			network.insert(block, 100, 100, 1, true);
			return block;
		});
	}

	/** Opens the block's editor as a double click does; returns its window. */
	static JDialog openEditor(EntityClient<?> block) throws Exception {
		return onEdt(() -> {
			block.e().showEntityEditor(false, null);
			// Picks the showing dialog whose EntityEditor edits this block's entity, so other open
			// windows are not taken for it.
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && !find(w, EntityEditor.class).isEmpty()
						&& ((EntityEditor<?>) find(w, EntityEditor.class).get(0)).getModel() == block.e())
					return (JDialog) w;
			throw new AssertionError("no editor window for " + block);
		});
	}

	static void closeEditor(JDialog editor) throws Exception {
		onEdt(() -> {
			// Closes without OK; MtmBrowserTest relies on the block keeping its old value after
			// this.
			find(editor, EntityEditor.class).forEach(e -> ((EntityEditor<?>) e).removeFromGUI());
			return null;
		});
	}

	/**
	 * Items are compared by String.valueOf, so the test passes the text a list shows; the first
	 * list holding it wins.
	 */
	static JList<?> listHolding(Component root, String item) {
		for (JList<?> list : find(root, JList.class))
			for (int i = 0; i < list.getModel().getSize(); i++)
				if (item.equals(String.valueOf(list.getModel().getElementAt(i))))
					return list;
		throw new AssertionError("no list holds " + item);
	}

	/** Selects {@code item} in the list that holds it, as a click on it does. */
	static void select(Component root, String item) throws Exception {
		onEdt(() -> {
			JList<?> list = listHolding(root, item);
			// Every matching index is selected in turn, so with duplicates the last one ends up
			// selected.
			for (int i = 0; i < list.getModel().getSize(); i++)
				if (item.equals(String.valueOf(list.getModel().getElementAt(i))))
					list.setSelectedIndex(i);
			return null;
		});
	}

	/**
	 * Found by the text it shows now, so the test must know that value; the first match wins.
	 */
	static JTextComponent field(Component root, String text) {
		for (JTextComponent field : find(root, JTextComponent.class))
			if (text.equals(field.getText()))
				return field;
		throw new AssertionError("no field shows " + text);
	}

	static void click(Component root, String text) throws Exception {
		onEdt(() -> {
			button(root, text).doClick();
			return null;
		});
	}

	/**
	 * Presses the button {@code text} in {@code root}, which opens a modal
	 * message; returns the message after pressing its first button.
	 */
	static String clickForMessage(Component root, String text) throws Exception {
		// invokeLater, not onEdt: the modal message blocks the task that pressed the button until
		// it closes. The polls below run as separate event tasks, which the modal loop still
		// dispatches.
		SwingUtilities.invokeLater(() -> button(root, text).doClick());
		// Polls every 50 ms for up to ten seconds.
		long end = System.currentTimeMillis() + 10_000;
		while (System.currentTimeMillis() < end) {
			JOptionPane pane = onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof JDialog && ((JDialog) w).isModal()
							&& !find(w, JOptionPane.class).isEmpty())
						return find(w, JOptionPane.class).get(0);
				return null;
			});
			if (pane != null) {
				// Read before the message is closed.
				String message = String.valueOf(pane.getMessage());
				onEdt(() -> {
					// The first button of the message, whichever it is.
					find(pane, AbstractButton.class).get(0).doClick();
					return null;
				});
				return message;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no message after pressing " + text);
	}

	/** Closes {@code network} as the user does, discarding its changes. */
	static void closeDiscarding(InselZalvitro app, Network network) throws Exception {
		clickFor(() -> network.close(), app.i18n("DIALOG-Discard"));
	}

	private static void clickFor(Runnable action, String answer) throws Exception {
		SwingUtilities.invokeLater(action);
		long end = System.currentTimeMillis() + 10_000;
		while (System.currentTimeMillis() < end) {
			boolean answered = onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof JDialog && !find(w, JOptionPane.class).isEmpty()) {
						button(w, answer).doClick();
						return true;
					}
				return false;
			});
			if (answered)
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("no question answered with " + answer);
	}
}
