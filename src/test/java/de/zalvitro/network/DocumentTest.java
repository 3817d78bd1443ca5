/*
 * Drives the running program through its File and Edit actions, its menu items, the main window's
 * drop handler, the hand-over from a later start and the restore of autosaved documents. Most
 * tests work on the ABS-into-ATT pair that drawPair builds, and assertPair checks that the blocks,
 * the link, the bp1 value and the layout positions come through unchanged. Work on Swing objects
 * goes through onEdt. A dialog that an action raises is arranged through answer before the action
 * runs. The documents a test opens are closed again, because open documents of other tests share
 * the same program, as the Save All test shows.
 */
package de.zalvitro.network;

import static eu.zalvino.zalvitro.RunningProgram.*;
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
import eu.zalvino.zalvitro.RunningProgram;
import eu.zalvino.zalvitro.SingleInstance;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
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

	/**
	 * The action registered in the application under this class is run with a null event inside
	 * onEdt.
	 */
	private static void perform(NetworkApplication app, Class<? extends AbstractAction> action) throws Exception {
		onEdt(() -> {
			app.getAction(action).actionPerformed(null);
			return null;
		});
	}

	/** Draws the pair into a new document, as File > New and the palette do. */
	private static Network drawPair(NetworkApplication app) throws Exception {
		// File > New runs first, so that currentNetwork returns the fresh empty document into
		// which the pair is inserted.
		perform(app, FileNewAction.class);
		return onEdt(() -> {
			Network net = app.currentNetwork();
			ABS abs = new ABS();
			ATT att = new ATT();
			// The positions 117, 315 and 99 are the ones assertPair reads back from the default
			// layout.
			net.insert(abs, 117, 99);
			net.insert(att, 315, 99);
			// The link is added on the output side through linkTo, and assertPair later finds it
			// from the input side through linkFrom.
			abs.outPorts.get(0).linkTo.add(att.inPorts.get(0));
			att.bp1.set("2.5");
			// Marked changed, as a document is after real drawing, so that the save and close jobs
			// treat it as unsaved.
			net.setNetworkChanged(true);
			return net;
		});
	}

	private static void assertPair(Network net) {
		// Each class must occur exactly once, so the first client of each class is the block of
		// the pair.
		ABS abs = net.allClientsOfClass(ABS.class).iterator().next();
		ATT att = net.allClientsOfClass(ATT.class).iterator().next();
		assertEquals(1, net.clientsOfClassCount(ABS.class));
		assertEquals(1, net.clientsOfClassCount(ATT.class));
		// The input's source port must belong to this very ABS, which proves the link survived.
		assertSame(abs, att.inPorts.get(0).linkFrom.get().myBlock(), "ABS feeds ATT");
		assertEquals("2.5", att.bp1.get());
		assertEquals(117, net.defaultLayout().layoutOf(abs).getX());
		assertEquals(315, net.defaultLayout().layoutOf(att).getX());
		assertEquals(99, net.defaultLayout().layoutOf(att).getY());
	}

	private static Network openOn(NetworkApplication app, File f) throws Exception {
		// Returns the document open on f, or null once it is closed, as the assertNull in the
		// first test relies on.
		return onEdt(() -> app.networkAlreadyOpenOnFile(f));
	}

	/** Asserts that the pair's document f is open, and closes it. */
	private static void assertPairOpen(NetworkApplication app, File f, String message) throws Exception {
		Network opened = openOn(app, f);
		assertNotNull(opened, message);
		assertPair(opened);
		close(opened);
	}

	/** Draws the pair into a new document, saves it under name and closes it; returns its file. */
	private File savedPair(NetworkApplication app, String name) throws Exception {
		// The file is set before saving, because save writes the document to its own file.
		File f = dir.resolve(name).toFile();
		Network net = drawPair(app);
		onEdt(() -> {
			net.setFile(f);
			return net.save();
		});
		close(net);
		return f;
	}

	@Test
	void savedDocumentOpensAgainWithItsBlocksLinksAttributesAndLayout() throws Exception {
		NetworkApplication app = RunningProgram.start();
		File f = dir.resolve("pair.vseit").toFile();
		Network net = drawPair(app);
		onEdt(() -> {
			net.setFile(f);
			// Save and Close run in one event-thread task, with the file set just before, so Save
			// has a target and needs no name from the user.
			app.getAction(FileSaveAction.class).actionPerformed(null);
			app.getAction(FileCloseAction.class).actionPerformed(null);
			return null;
		});
		// The document must be closed before openFile reads it back, so the test sees what was
		// written to disk.
		assertNull(openOn(app, f), "closed");
		Network opened = onEdt(() -> app.openFile(f));
		assertPair(opened);
		// A document freshly read from its file counts as unchanged.
		assertFalse(opened.isNetworkChanged());
		close(opened);
	}

	@Test
	void openExampleOffersTheExamplesOfTheInselCoreFolder() throws Exception {
		NetworkApplication app = RunningProgram.start();
		answer(new File("absolute_attenuated.vseit"), null);
		clickMenuItem("Open Example...");
		// The cast to InselZalvitro gives access to getInselResourcesFile, which locates the
		// examples folder of the INSEL resources.
		File f = ((InselZalvitro) app).getInselResourcesFile("examples/absolute_attenuated.vseit").toFile();
		assertPairOpen(app, f, "example opened from the examples folder");
	}

	@Test
	void saveAsWritesTheChosenFileWithTheDocumentExtension() throws Exception {
		NetworkApplication app = RunningProgram.start();
		Network net = drawPair(app);
		// The chosen name has no extension, and the assertion below expects Save As to add .vseit
		// to it.
		answer(dir.resolve("chosen").toFile(), null);
		perform(app, FileSaveAsAction.class);
		File f = dir.resolve("chosen.vseit").toFile();
		assertEquals(f, net.getFile());
		// The saved XML names the ATT block in a class attribute with its full class name.
		assertTrue(Files.readString(f.toPath()).contains("class=\"eu.zalvino.block.ATT\""));
		close(net);
	}

	@Test
	void saveAllSavesEveryChangedDocument() throws Exception {
		NetworkApplication app = RunningProgram.start();
		File f1 = dir.resolve("one.vseit").toFile(), f2 = dir.resolve("two.vseit").toFile();
		Network n1 = drawPair(app), n2 = drawPair(app);
		onEdt(() -> {
			// Only n1 and n2 stay marked changed, and both get files, so Save All has exactly two
			// documents to write.
			for (Network other : app.openNetworks())
				other.setNetworkChanged(other == n1 || other == n2); // no Save As dialog for documents of other tests
			n1.setFile(f1);
			n2.setFile(f2);
			return null;
		});
		perform(app, FileSaveAllAction.class);
		assertTrue(f1.isFile() && f2.isFile());
		assertFalse(n1.isNetworkChanged() || n2.isNetworkChanged());
		close(n1);
		close(n2);
	}

	@Test
	void openRecentOpensASavedDocument() throws Exception {
		NetworkApplication app = RunningProgram.start();
		File f = savedPair(app, "recent.vseit");
		// Item 0 of Open Recent is expected to be the document that savedPair has just saved and
		// closed.
		onEdt(() -> {
			((JMenu) menuItem("Open Recent")).getItem(0).doClick();
			return null;
		});
		assertPairOpen(app, f, "opened from the Open Recent menu");
	}

	@Test
	void revertDiscardsTheChangesSinceTheLastSave() throws Exception {
		NetworkApplication app = RunningProgram.start();
		File f = dir.resolve("revert.vseit").toFile();
		Network net = drawPair(app);
		onEdt(() -> {
			net.setFile(f);
			net.save();
			// A second ABS added after the save is the change that Revert must discard; the ABS
			// count of 1 below shows it is gone.
			net.insert(new ABS(), 500, 300);
			net.setNetworkChanged(true);
			return null;
		});
		answer(null, "Yes");
		perform(app, FileRevertAction.class);
		Network reverted = openOn(app, f);
		// Revert opens the file again as a new Network object instead of changing net in place.
		assertNotSame(net, reverted);
		assertEquals(1, reverted.clientsOfClassCount(ABS.class));
		close(reverted);
	}

	@Test
	void closeAllClosesEveryDocument() throws Exception {
		NetworkApplication app = RunningProgram.start();
		drawPair(app);
		drawPair(app);
		// Every open document, including those of other tests, is marked unchanged, so Close All
		// closes them without a save question.
		for (Network net : onEdt(app::openNetworks))
			onEdt(() -> {
				net.setNetworkChanged(false);
				return null;
			});
		perform(app, FileCloseAllAction.class);
		assertTrue(onEdt(app::openNetworks).isEmpty());
		// A new document is created again, so the program does not stay without any open document.
		onEdt(app::createNewNetworkAndEditor);
	}

	@Test
	void aDocumentDroppedOnTheWindowOpens() throws Exception {
		NetworkApplication app = RunningProgram.start();
		File f = savedPair(app, "dropped.vseit");
		// A minimal Transferable that offers only the Java file-list flavour, holding the saved
		// file, as a file dragged from a file manager does.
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
		JFrame main = app.getUIProvider().mainFrame();
		// importData is called directly with a TransferSupport on the content pane; true means the
		// frame's handler accepted the file list.
		assertTrue(onEdt(() -> main.getTransferHandler().importData(
			new TransferHandler.TransferSupport(main.getContentPane(), files))));
		onEdt(() -> null); // the drop opens the file later on the event thread
		assertPairOpen(app, f, "dropped document open");
	}

	@Test
	void aDocumentNamedByALaterStartOpensInTheRunningProgram() throws Exception {
		NetworkApplication app = RunningProgram.start();
		File f = savedPair(app, "named.vseit");
		// The running program's port file lies in its application data folder, so handOver must
		// return true; the opener fails the test if this start were to receive the file itself.
		assertTrue(SingleInstance.handOver(app.getApplicationDataDir().toPath(), new String[] { f.getPath() }, file -> fail("this start hands over")));
		Network opened = null;
		// The running program opens the handed-over file later on its event thread, so the test
		// polls up to 50 times at 100 ms, about five seconds in all.
		for (int i = 0; i < 50 && opened == null; i++) {
			Thread.sleep(100);
			opened = openOn(app, f);
		}
		assertNotNull(opened, "the running program opened the named document");
		close(opened);
	}

	@Test
	void anAutosavedDocumentIsRestoredAtStart() throws Exception {
		NetworkApplication app = RunningProgram.start();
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
		// restoreAutosaveFiles is run through reflection with setAccessible, as the program does
		// at start.
		Method restore = NetworkApplication.class.getDeclaredMethod("restoreAutosaveFiles");
		restore.setAccessible(true);
		answer(null, "OK");
		onEdt(() -> restore.invoke(app));
		Network restored = openOn(app, f);
		assertNotNull(restored, "restored under its old name");
		// The restored document keeps its old file name but counts as changed, so that the user
		// saves it.
		assertTrue(restored.isNetworkChanged(), "restored document is to be saved");
		assertPair(restored);
		// After the restore, no autosaved .vseit copy is left in the tmp folder.
		assertEquals(0, app.getTmpDir().listFiles((d, name) -> name.startsWith("autosaved") && name.endsWith(".vseit")).length);
		close(restored);
	}

	@Test
	void pasteOfACopiedPairAddsBothBlocksWithTheirLink() throws Exception {
		NetworkApplication app = RunningProgram.start();
		Network net = drawPair(app);
		// Select All, Copy and Paste run in this order on the current document, which is net.
		perform(app, NetworkEditorSelectAllAction.class);
		perform(app, NetworkEditorCopyAction.class);
		perform(app, NetworkEditorPasteAction.class);
		assertEquals(2, net.clientsOfClassCount(ABS.class));
		assertEquals(2, net.clientsOfClassCount(ATT.class));
		for (ATT att : net.allClientsOfClass(ATT.class)) {
			assertTrue(att.inPorts.get(0).linkFrom.get().myBlock() instanceof ABS);
			assertEquals("2.5", att.bp1.get());
		}
		// The two ATT blocks must be fed by different ports, so the pasted ATT is linked to the
		// pasted ABS and not to the original one.
		assertNotSame(net.allClientsOfClassInArray(ATT.class)[0].inPorts.get(0).linkFrom.get(),
			net.allClientsOfClassInArray(ATT.class)[1].inPorts.get(0).linkFrom.get());
		close(net);
	}

	@Test
	void undoBringsBackDeletedBlocksAndRedoDeletesThemAgain() throws Exception {
		NetworkApplication app = RunningProgram.start();
		drawPair(app);
		perform(app, NetworkEditorSelectAllAction.class);
		perform(app, NetworkEditorDeleteAction.class);
		assertEquals(0, app.currentNetwork().clientsOfClassCount(ABS.class));
		// Undo and Redo are reached through their menu items by their English names.
		clickMenuItem("Undo");
		assertPair(app.currentNetwork());
		clickMenuItem("Redo");
		assertEquals(0, app.currentNetwork().clientsOfClassCount(ATT.class));
		close(app.currentNetwork());
	}

	@Test
	void aDocumentThatFailsTheDtdIsNotLoaded() throws Exception {
		NetworkApplication app = RunningProgram.start();
		File f = dir.resolve("invalid.vseit").toFile();
		// The ABS entity holds a colour element; loadFrom is expected to refuse the whole document
		// with an XMLStreamException.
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

	@Test
	void aFileThatCannotBeOpenedIsReportedWithItsCauseInTheLogFileNamed() throws Exception {
		NetworkApplication app = RunningProgram.start();
		File f = dir.resolve("broken.vseit").toFile();
		Files.writeString(f.toPath(), "no document");
		// The returned reference receives the text of the message shown for the failed open.
		AtomicReference<String> message = answer(null, null);
		assertNull(onEdt(() -> app.openFile(f)));
		Path tmp = Path.of(System.getProperty("java.io.tmpdir"));
		// The message must end by naming the folder of the log file, here the system temp folder.
		assertTrue(message.get().endsWith("More details are in the log file in " + tmp + "."), message.get());
		String reported = app.i18n("ERROR-ReadingXMLFile", f);
		try (Stream<Path> logs = Files.list(tmp)) {
			// Log files are named insel, then digits, then .log; one of them must hold the
			// reported error and a stack trace line, which starts with a tab and "at ".
			assertTrue(logs.filter(p -> p.getFileName().toString().matches("insel\\d+\\.log")).anyMatch(p -> {
				try {
					String log = Files.readString(p);
					return log.contains(reported) && log.contains("\tat ");
				} catch (Exception ex) {
					// A log that cannot be read counts as no match, and the search goes on with
					// the next one.
					return false;
				}
			}), "a log file in " + tmp + " holds the error and its stack trace");
		}
	}
}
