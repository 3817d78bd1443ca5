package eu.zalvino.block;

import de.zalvitro.network.EntityClient;
import de.zalvitro.network.EntityEditor;
import de.zalvitro.network.Network;

import eu.zalvino.zalvitro.InselZalvitro;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * What the block dialog tests do as a user would: place a block on a new
 * network of the running program, open its editor, press its buttons and
 * answer the message it shows.
 */
final class BlockDialogs {

	private BlockDialogs() {
	}

	/** The running program, started once per test JVM by the start test's RunningProgram. */
	static InselZalvitro app() throws Exception {
		Method start = Class.forName("eu.zalvino.zalvitro.RunningProgram").getDeclaredMethod("start");
		start.setAccessible(true);
		return (InselZalvitro) start.invoke(null);
	}

	static <T> T onEdt(Callable<T> work) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(work.call());
			} catch (Exception ex) {
				failure.set(ex);
			}
		});
		if (failure.get() != null)
			throw failure.get();
		return result.get();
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
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && !find(w, EntityEditor.class).isEmpty()
						&& ((EntityEditor<?>) find(w, EntityEditor.class).get(0)).getModel() == block.e())
					return (JDialog) w;
			throw new AssertionError("no editor window for " + block);
		});
	}

	static void closeEditor(JDialog editor) throws Exception {
		onEdt(() -> {
			find(editor, EntityEditor.class).forEach(e -> ((EntityEditor<?>) e).removeFromGUI());
			return null;
		});
	}

	/** All components of class {@code cls} in {@code root}, in tree order. */
	static <C> List<C> find(Component root, Class<C> cls) {
		List<C> found = new ArrayList<>();
		if (cls.isInstance(root))
			found.add(cls.cast(root));
		if (root instanceof Container)
			for (Component c : ((Container) root).getComponents())
				found.addAll(find(c, cls));
		return found;
	}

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
			for (int i = 0; i < list.getModel().getSize(); i++)
				if (item.equals(String.valueOf(list.getModel().getElementAt(i))))
					list.setSelectedIndex(i);
			return null;
		});
	}

	static JTextComponent field(Component root, String text) {
		for (JTextComponent field : find(root, JTextComponent.class))
			if (text.equals(field.getText()))
				return field;
		throw new AssertionError("no field shows " + text);
	}

	static AbstractButton button(Component root, String text) {
		for (AbstractButton b : find(root, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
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
		SwingUtilities.invokeLater(() -> button(root, text).doClick());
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
				String message = String.valueOf(pane.getMessage());
				onEdt(() -> {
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
