package de.zalvitro.network;

import static org.junit.jupiter.api.Assertions.*;

import de.zalvitro.network.actions.FileCloseAction;
import de.zalvitro.network.actions.FileCloseAllAction;
import de.zalvitro.network.actions.FileNewAction;
import de.zalvitro.network.actions.FileRevertAction;
import de.zalvitro.network.actions.FileSaveAction;
import de.zalvitro.network.actions.FileSaveAllAction;
import de.zalvitro.network.actions.FileSaveAsAction;
import de.zalvitro.network.actions.NetworkEditorCopyAction;
import de.zalvitro.network.actions.NetworkEditorDeleteAction;
import de.zalvitro.network.actions.NetworkEditorPasteAction;
import de.zalvitro.network.actions.NetworkEditorSelectAllAction;

import eu.zalvino.block.ABS;
import eu.zalvino.block.ATT;
import eu.zalvino.zalvitro.InselZalvitro;
import eu.zalvino.zalvitro.SingleInstance;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.xml.stream.XMLStreamException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The document jobs of the File and Edit menus, on a model of two linked blocks
 * (ABS into ATT, whose parameter bp1 is edited) drawn into a new document.
 */
class DocumentTest {

	@TempDir
	Path dir;

	private static NetworkApplication app() throws Exception {
		Method start = Class.forName("eu.zalvino.zalvitro.RunningProgram").getDeclaredMethod("start");
		start.setAccessible(true);
		return (NetworkApplication) start.invoke(null);
	}

	private static <T> T onEdt(Callable<T> job) throws Exception {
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

	private static void perform(NetworkApplication app, Class<? extends AbstractAction> action) throws Exception {
		onEdt(() -> {
			app.getAction(action).actionPerformed(null);
			return null;
		});
	}

	/** Draws the pair into a new document, as File > New and the palette do. */
	private static Network drawPair(NetworkApplication app) throws Exception {
		perform(app, FileNewAction.class);
		return onEdt(() -> {
			Network net = app.currentNetwork();
			ABS abs = new ABS();
			ATT att = new ATT();
			net.insert(abs, 117, 99);
			net.insert(att, 315, 99);
			abs.outPorts.get(0).linkTo.add(att.inPorts.get(0));
			att.bp1.set("2.5");
			net.setNetworkChanged(true);
			return net;
		});
	}

	private static void assertPair(Network net) {
		ABS abs = net.allClientsOfClass(ABS.class).iterator().next();
		ATT att = net.allClientsOfClass(ATT.class).iterator().next();
		assertEquals(1, net.clientsOfClassCount(ABS.class));
		assertEquals(1, net.clientsOfClassCount(ATT.class));
		assertSame(abs, att.inPorts.get(0).linkFrom.get().myBlock(), "ABS feeds ATT");
		assertEquals("2.5", att.bp1.get());
		assertEquals(117, net.defaultLayout().layoutOf(abs).getX());
		assertEquals(315, net.defaultLayout().layoutOf(att).getX());
		assertEquals(99, net.defaultLayout().layoutOf(att).getY());
	}

	private static Network openOn(NetworkApplication app, File f) throws Exception {
		return onEdt(() -> app.networkAlreadyOpenOnFile(f));
	}

	/** Waits for a modal dialog and closes it with the button of the given text, or with the file, if it is a file chooser. */
	private static Thread answer(String buttonText, File file) {
		Thread t = new Thread(() -> {
			for (int i = 0; i < 100; i++) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						SwingUtilities.invokeLater(() -> {
							JFileChooser chooser = find(w, JFileChooser.class, null);
							if (chooser != null) {
								chooser.setSelectedFile(file.isAbsolute() ? file : new File(chooser.getCurrentDirectory(), file.getPath()));
								chooser.approveSelection();
							} else {
								find(w, AbstractButton.class, buttonText).doClick();
							}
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
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static <T extends Component> T find(Component c, Class<T> type, String text) {
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static JFrame mainFrame(NetworkApplication app) {
		return app.getUIProvider().mainFrame();
	}

	private static JMenuItem menuItem(NetworkApplication app, String menu, String item) {
		for (int i = 0; i < mainFrame(app).getJMenuBar().getMenuCount(); i++) {
			JMenu m = mainFrame(app).getJMenuBar().getMenu(i);
			if (m.getText().equals(menu))
				for (int j = 0; j < m.getItemCount(); j++)
					if (m.getItem(j) != null && item.equals(m.getItem(j).getText()))
						return m.getItem(j);
		}
		return null;
	}

	private static void close(NetworkApplication app, Network net) throws Exception {
		onEdt(() -> {
			net.setNetworkChanged(false);
			return net.close();
		});
	}

	@Test
	void savedDocumentOpensAgainWithItsBlocksLinksAttributesAndLayout() throws Exception {
		NetworkApplication app = app();
		File f = dir.resolve("pair.vseit").toFile();
		Network net = drawPair(app);
		onEdt(() -> {
			net.setFile(f);
			app.getAction(FileSaveAction.class).actionPerformed(null);
			app.getAction(FileCloseAction.class).actionPerformed(null);
			return null;
		});
		assertNull(openOn(app, f), "closed");
		Network opened = onEdt(() -> app.openFile(f));
		assertPair(opened);
		assertFalse(opened.isNetworkChanged());
		close(app, opened);
	}

	@Test
	void openExampleOffersTheExamplesOfTheInselCoreFolder() throws Exception {
		NetworkApplication app = app();
		answer(null, new File("absolute_attenuated.vseit"));
		onEdt(() -> {
			menuItem(app, "File", "Open Example...").doClick();
			return null;
		});
		File f = ((InselZalvitro) app).getInselResourcesFile("examples/absolute_attenuated.vseit").toFile();
		Network example = openOn(app, f);
		assertNotNull(example, "example opened from the examples folder");
		assertPair(example);
		close(app, example);
	}

	@Test
	void saveAsWritesTheChosenFileWithTheDocumentExtension() throws Exception {
		NetworkApplication app = app();
		Network net = drawPair(app);
		answer(null, dir.resolve("chosen").toFile());
		perform(app, FileSaveAsAction.class);
		File f = dir.resolve("chosen.vseit").toFile();
		assertEquals(f, net.getFile());
		assertTrue(Files.readString(f.toPath()).contains("class=\"eu.zalvino.block.ATT\""));
		close(app, net);
	}

	@Test
	void saveAllSavesEveryChangedDocument() throws Exception {
		NetworkApplication app = app();
		File f1 = dir.resolve("one.vseit").toFile(), f2 = dir.resolve("two.vseit").toFile();
		Network n1 = drawPair(app), n2 = drawPair(app);
		onEdt(() -> {
			for (Network other : app.openNetworks())
				other.setNetworkChanged(other == n1 || other == n2); // no Save As dialog for documents of other tests
			n1.setFile(f1);
			n2.setFile(f2);
			return null;
		});
		perform(app, FileSaveAllAction.class);
		assertTrue(f1.isFile() && f2.isFile());
		assertFalse(n1.isNetworkChanged() || n2.isNetworkChanged());
		close(app, n1);
		close(app, n2);
	}

	@Test
	void openRecentOpensASavedDocument() throws Exception {
		NetworkApplication app = app();
		File f = dir.resolve("recent.vseit").toFile();
		Network net = drawPair(app);
		onEdt(() -> {
			net.setFile(f);
			return net.save();
		});
		close(app, net);
		onEdt(() -> {
			JMenu recent = (JMenu) menuItem(app, "File", "Open Recent");
			recent.getItem(0).doClick();
			return null;
		});
		Network opened = openOn(app, f);
		assertNotNull(opened, "opened from the Open Recent menu");
		assertPair(opened);
		close(app, opened);
	}

	@Test
	void revertDiscardsTheChangesSinceTheLastSave() throws Exception {
		NetworkApplication app = app();
		File f = dir.resolve("revert.vseit").toFile();
		Network net = drawPair(app);
		onEdt(() -> {
			net.setFile(f);
			net.save();
			net.insert(new ABS(), 500, 300);
			net.setNetworkChanged(true);
			return null;
		});
		answer("Yes", null);
		perform(app, FileRevertAction.class);
		Network reverted = openOn(app, f);
		assertNotSame(net, reverted);
		assertEquals(1, reverted.clientsOfClassCount(ABS.class));
		close(app, reverted);
	}

	@Test
	void closeAllClosesEveryDocument() throws Exception {
		NetworkApplication app = app();
		drawPair(app);
		drawPair(app);
		for (Network net : onEdt(app::openNetworks))
			onEdt(() -> {
				net.setNetworkChanged(false);
				return null;
			});
		perform(app, FileCloseAllAction.class);
		assertTrue(onEdt(app::openNetworks).isEmpty());
		onEdt(app::createNewNetworkAndEditor);
	}

	@Test
	void aDocumentDroppedOnTheWindowOpens() throws Exception {
		NetworkApplication app = app();
		File f = dir.resolve("dropped.vseit").toFile();
		Network net = drawPair(app);
		onEdt(() -> {
			net.setFile(f);
			return net.save();
		});
		close(app, net);
		Transferable files = new Transferable() {
			@Override
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			@Override
			public Object getTransferData(DataFlavor flavor) {
				return List.of(f);
			}
		};
		assertTrue(onEdt(() -> mainFrame(app).getTransferHandler().importData(
			new TransferHandler.TransferSupport(mainFrame(app).getContentPane(), files))));
		onEdt(() -> null); // the drop opens the file later on the event thread
		Network opened = openOn(app, f);
		assertNotNull(opened, "dropped document open");
		assertPair(opened);
		close(app, opened);
	}

	@Test
	void aDocumentNamedByALaterStartOpensInTheRunningProgram() throws Exception {
		NetworkApplication app = app();
		File f = dir.resolve("named.vseit").toFile();
		Network net = drawPair(app);
		onEdt(() -> {
			net.setFile(f);
			return net.save();
		});
		close(app, net);
		assertTrue(SingleInstance.handOver(app.getApplicationDataDir().toPath(), new String[] { f.getPath() }, file -> fail("this start hands over")));
		Network opened = null;
		for (int i = 0; i < 50 && opened == null; i++) {
			Thread.sleep(100);
			opened = openOn(app, f);
		}
		assertNotNull(opened, "the running program opened the named document");
		close(app, opened);
	}

	@Test
	void anAutosavedDocumentIsRestoredAtStart() throws Exception {
		NetworkApplication app = app();
		File f = dir.resolve("autosaved.vseit").toFile();
		Network net = drawPair(app);
		onEdt(() -> {
			net.setFile(f);
			net.autosave();
			return null;
		});
		File[] saved = app.getTmpDir().listFiles((d, name) -> name.startsWith("autosaved"));
		assertEquals(2, saved.length, "document and its location in tmp/");
		onEdt(() -> {
			net.stopAutosaving(false); // as when the program ends without saving
			net.setNetworkChanged(false);
			return net.close();
		});
		Method restore = NetworkApplication.class.getDeclaredMethod("restoreAutosaveFiles");
		restore.setAccessible(true);
		answer("OK", null);
		onEdt(() -> restore.invoke(app));
		Network restored = openOn(app, f);
		assertNotNull(restored, "restored under its old name");
		assertTrue(restored.isNetworkChanged(), "restored document is to be saved");
		assertPair(restored);
		assertEquals(0, app.getTmpDir().listFiles((d, name) -> name.startsWith("autosaved") && name.endsWith(".vseit")).length);
		close(app, restored);
	}

	@Test
	void pasteOfACopiedPairAddsBothBlocksWithTheirLink() throws Exception {
		NetworkApplication app = app();
		Network net = drawPair(app);
		perform(app, NetworkEditorSelectAllAction.class);
		perform(app, NetworkEditorCopyAction.class);
		perform(app, NetworkEditorPasteAction.class);
		assertEquals(2, net.clientsOfClassCount(ABS.class));
		assertEquals(2, net.clientsOfClassCount(ATT.class));
		for (ATT att : net.allClientsOfClass(ATT.class)) {
			assertTrue(att.inPorts.get(0).linkFrom.get().myBlock() instanceof ABS);
			assertEquals("2.5", att.bp1.get());
		}
		assertNotSame(net.allClientsOfClassInArray(ATT.class)[0].inPorts.get(0).linkFrom.get(),
			net.allClientsOfClassInArray(ATT.class)[1].inPorts.get(0).linkFrom.get());
		close(app, net);
	}

	@Test
	void undoBringsBackDeletedBlocksAndRedoDeletesThemAgain() throws Exception {
		NetworkApplication app = app();
		drawPair(app);
		perform(app, NetworkEditorSelectAllAction.class);
		perform(app, NetworkEditorDeleteAction.class);
		assertEquals(0, app.currentNetwork().clientsOfClassCount(ABS.class));
		onEdt(() -> {
			menuItem(app, "Edit", "Undo").doClick();
			return null;
		});
		assertPair(app.currentNetwork());
		onEdt(() -> {
			menuItem(app, "Edit", "Redo").doClick();
			return null;
		});
		assertEquals(0, app.currentNetwork().clientsOfClassCount(ATT.class));
		close(app, app.currentNetwork());
	}

	@Test
	void aDocumentThatFailsTheDtdIsNotLoaded() throws Exception {
		NetworkApplication app = app();
		File f = dir.resolve("invalid.vseit").toFile();
		Files.writeString(f.toPath(), "<?xml version='1.0' encoding='UTF-8'?>\n"
			+ "<zalvitro-network client-class=\"eu.zalvino.zalvitro.InselZalvitro\" client-class-version=\"11\" first-id=\"0\" entity-count=\"1\">\n"
			+ "<entity id=\"_0\" class=\"eu.zalvino.block.ABS\"><colour>red</colour></entity>\n"
			+ "</zalvitro-network>\n");
		Network net = onEdt(app::createNetwork);
		assertThrows(XMLStreamException.class, () -> onEdt(() -> {
			net.loadFrom(f);
			return null;
		}));
	}
}
