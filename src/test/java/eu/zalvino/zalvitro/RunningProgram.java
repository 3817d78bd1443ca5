package eu.zalvino.zalvitro;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import de.zalvitro.network.Network;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Starts the program once per test JVM, as its main method does, with the
 * installed engine stand-in and a fresh user home (surefire sets user.home
 * to target/home). The data folder is made beforehand, so that no first-start
 * dialog waits for a click. With the helpers the tests share to act in it as a
 * user would.
 */
public final class RunningProgram {

	/**
	 * One instance is shared by all tests in the JVM. It is set once, under the class lock in
	 * start.
	 */
	private static InselZalvitro app;

	private RunningProgram() {
	}

	public static synchronized InselZalvitro start() throws Exception {
		if (app == null) {
			Path home = Path.of(System.getProperty("user.home"));
			// The reverse order deletes each folder's contents before the folder itself, so the
			// home left by a previous run is removed entirely, including the home folder.
			if (Files.exists(home)) {
				try (Stream<Path> paths = Files.walk(home)) {
					paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
			Files.createDirectories(home.resolve(".insel_8_3"));
			InselZalvitro.main(new String[0]);
			// main does not return the instance, so it is read from the private static field.
			Field instance = InselZalvitro.class.getDeclaredField("runningInstance");
			instance.setAccessible(true);
			app = (InselZalvitro) instance.get(null);
		}
		return app;
	}

	/** Runs job on the event thread (at once if already there), throws what it throws and returns its result. */
	public static <T> T onEdt(Callable<T> job) throws Exception {
		// invokeAndWait throws when called on the event thread, so a job from there runs directly.
		if (SwingUtilities.isEventDispatchThread())
			return job.call();
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(job.call());
			} catch (Exception ex) {
				failure.set(ex);
			}
		});
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}

	/** All components of class {@code type} in {@code root}, root and the items of its menus included, in tree order. */
	public static <T> List<T> find(Component root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Container)
			for (Component c : ((Container) root).getComponents())
				found.addAll(find(c, type));
		// A JMenu keeps its items in its popup menu rather than among its components. Only its
		// direct items are added, and submenus are not searched.
		if (root instanceof JMenu)
			for (Component c : ((JMenu) root).getMenuComponents())
				if (type.isInstance(c))
					found.add(type.cast(c));
		return found;
	}

	/** The first component in {@code parent} with the given name, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Component> T named(Container parent, String name) {
		for (Component c : find(parent, Component.class))
			if (c != parent && name.equals(c.getName()))
				return (T) c;
		return null;
	}

	public static AbstractButton button(Component root, String text) {
		for (AbstractButton b : find(root, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	/** The item of the main window's menus that shows {@code text}. */
	public static JMenuItem menuItem(String text) {
		JMenuBar bar = app.getUIProvider().mainFrame().getJMenuBar();
		// Only the direct items of each top-level menu are searched. getItem gives null for a
		// separator, hence the null check.
		for (int i = 0; i < bar.getMenuCount(); i++)
			for (int j = 0; j < bar.getMenu(i).getItemCount(); j++) {
				JMenuItem item = bar.getMenu(i).getItem(j);
				if (item != null && text.equals(item.getText()))
					return item;
			}
		throw new AssertionError("no menu item " + text);
	}

	/** Clicks the menu item that shows {@code text}, waiting on the event thread. */
	public static void clickMenuItem(String text) throws Exception {
		onEdt(() -> {
			menuItem(text).doClick();
			return null;
		});
	}

	/** Closes {@code net} without asking, its changes dropped. */
	public static void close(Network net) throws Exception {
		onEdt(() -> {
			// Clearing the changed flag first keeps close from asking whether to save.
			net.setNetworkChanged(false);
			return net.close();
		});
	}

	/** Presses the wizard tab's Add button n times and returns the tab's table. */
	public static JTable addRows(Container wizard, String panel, String addButton, String table, int n) {
		Container tab = named(wizard, panel);
		for (int i = 0; i < n; i++)
			RunningProgram.<AbstractButton>named(tab, addButton).doClick();
		return named(tab, table);
	}

	/** Waits up to ten seconds for a showing dialog that {@code wanted} accepts. */
	public static JDialog awaitDialog(Predicate<JDialog> wanted) throws Exception {
		AtomicReference<JDialog> found = new AtomicReference<>();
		// 100 rounds of 100 ms give the ten seconds. The windows are read on the event thread.
		for (int i = 0; i < 100 && found.get() == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				// When several dialogs match, the last one found wins.
				for (Window w : Window.getWindows())
					if (w instanceof JDialog d && d.isShowing() && wanted.test(d))
						found.set(d);
			});
		}
		assertNotNull(found.get(), "a dialog is shown");
		return found.get();
	}

	/**
	 * Waits on another thread for a modal dialog: a file chooser gets {@code file}
	 * (a relative one in the chooser's folder); a message is kept and closed with
	 * the button {@code button}, or without a button if that is null.
	 * @return the message, once the dialog is closed
	 */
	public static AtomicReference<String> answer(File file, String button) {
		AtomicReference<String> message = new AtomicReference<>();
		Thread t = new Thread(() -> {
			// Polls for up to ten seconds, answers only the first showing dialog found, and then
			// ends.
			for (int i = 0; i < 100; i++) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						// The dialog is handled later on the event thread, and the poller returns
						// at once without waiting for it.
						SwingUtilities.invokeLater(() -> {
							for (JFileChooser chooser : find(w, JFileChooser.class)) {
								// file must not be null when a chooser is shown.
								chooser.setSelectedFile(file.isAbsolute() ? file : new File(chooser.getCurrentDirectory(), file.getPath()));
								chooser.approveSelection();
								return;
							}
							// When there are several option panes, the last one's message is kept.
							for (JOptionPane pane : find(w, JOptionPane.class))
								message.set(String.valueOf(pane.getMessage()));
							if (button == null)
								w.dispose();
							else
								button(w, button).doClick();
						});
						return;
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// As a daemon, a poller whose dialog never appears does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return message;
	}
}
