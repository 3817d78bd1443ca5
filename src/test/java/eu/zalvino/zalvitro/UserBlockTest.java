/*
 * Drives the User Blocks menu of one running application from the test thread, doing all Swing
 * work on the event thread. The setup first makes block UBUTADD with the wizard, and later tests
 * rebuild, edit and delete from it, so they all depend on it. The text editor preference points at
 * a shell script that writes its argument to a record file, which lets the tests see which path
 * the application opened. Most checks poll the file system or the palette index, because builds
 * finish after the menu action returns.
 */
package eu.zalvino.zalvitro;

import static eu.zalvino.zalvitro.RunningProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.Network;
import de.zalvitro.network.NetworkApplication;
import eu.zalvino.block.Block;
import eu.zalvino.blockwizard.InselBlockWizard;

/**
 * The User Blocks menu: a block made with the block wizard (2 inputs, 1 output,
 * 1 parameter) is compiled, added to the palette and placed; its library, class
 * and texts are built again; its source is opened in the text editor; a block
 * is deleted. The text editor is a stand-in script that writes down its argument.
 */
class UserBlockTest {

	/**
	 * Static so the single setup and every test share one folder, which holds the editor script
	 * and its record.
	 */
	@TempDir
	static Path dir;

	private static InselZalvitro app;
	/**
	 * userBlocks is the application's user-block folder, read from a private field; record is
	 * where the editor script writes its argument.
	 */
	private static Path userBlocks, record;
	/**
	 * Captured once in setup, because the wizard opens the source in the editor as it finishes.
	 */
	private static String openedAfterWizard;

	/**
	 * The editor preference must be set before makeBlock, or the wizard's editor call would not
	 * reach the script.
	 */
	@BeforeAll
	static void makeTheBlockWithTheWizard() throws Exception {
		app = RunningProgram.start();
		userBlocks = (Path) field("userBlocksDir");
		record = dir.resolve("record");
		Path editor = dir.resolve("editor");
		// The script writes to record.new and then renames it into place, so the record appears
		// whole; awaitRecord only checks that the file exists.
		Files.writeString(editor, "#!/bin/sh\nprintf '%s\\n' \"$1\" > '" + record + ".new' && mv '" + record + ".new' '"
				+ record + "'\n");
		assertTrue(editor.toFile().setExecutable(true));
		SwingUtilities.invokeAndWait(() -> ((CustomPreferences) app.userPrefs()).texteditorExecutable.set(editor.toFile()));
		makeBlock("utadd", "C++", "UT adds two inputs");
		openedAfterWizard = awaitRecord();
	}

	@AfterAll
	static void clearTheTextEditor() throws Exception {
		SwingUtilities.invokeAndWait(((CustomPreferences) app.userPrefs()).texteditorExecutable::clear);
	}

	@Test
	void wizardBlockIsCompiledAddedToThePaletteAndPlacedWithItsPortsAndParameter() throws Exception {
		// The class name is "UB" plus the upper-cased wizard name: utadd becomes UBUTADD.
		assertTrue(Files.exists(classFile("UBUTADD")), "compiled into the data folder's customTypes");
		assertTrue(paletteIndex().contains("eu.zalvino.userblock.UBUTADD.class"), "in the User_blocks category");
		assertEquals(userBlocks.resolve("src/ubutadd.cpp").toString(), openedAfterWizard, "its source opened in the editor");
		Network net = onEdt(app::createNewNetworkAndEditor);
		Block<?> placed = onEdt(() -> {
			JTree palette = find(app.getTypesPalettePanel(), JTree.class).get(0);
			// A palette entry is selected and then a left click at 100,100 on the network view
			// follows; the assertions below expect this to have placed one UBUTADD.
			palette.setSelectionPath(paletteEntry(palette, "UT adds two inputs"));
			Component editor = app.activeNetworkEditorPanel().getViewport().getView();
			editor.dispatchEvent(new MouseEvent(editor, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
					InputEvent.BUTTON1_DOWN_MASK, 100, 100, 1, false, MouseEvent.BUTTON1));
			// The loader method is not public, so it is reached by reflection; the class must come
			// from that loader to match the placed block's class.
			Method loader = NetworkApplication.class.getDeclaredMethod("getEntityTypesLoader");
			loader.setAccessible(true);
			Class<?> ub = ((ClassLoader) loader.invoke(app)).loadClass("eu.zalvino.userblock.UBUTADD");
			// iterator().next() throws if nothing was placed.
			return (Block<?>) app.currentNetwork().allClientsOfClass(ub.asSubclass(Block.class)).iterator().next();
		});
		assertEquals(2, placed.inPorts.size());
		assertEquals(1, placed.outPorts.size());
		// "2.5" is the parameter value makeBlock typed into the wizard.
		assertEquals("2.5", ((Attribute<?>) placed.getClass().getField("bp1").get(placed)).get());
		close(net);
	}

	@Test
	void buildLibraryCompilesTheSourcesWithTheCoresMakefile() throws Exception {
		Path library = userBlocks.resolve("resources/libInselUB.so");
		clickMenuItem(app.i18n("ACTION-BuildUserBlockLibrary"));
		// Polls for up to 300 × 100 ms = 30 s, longer than await's 10 s, until the library exists
		// and its bytes contain "ubutadd".
		for (int i = 0; i < 300 && !(Files.exists(library) && contains(library, "ubutadd")); i++)
			Thread.sleep(100);
		assertTrue(Files.exists(library) && contains(library, "ubutadd"), "libInselUB.so holds ubutadd");
	}

	@Test
	void buildJavaClassCompilesTheChosenClass() throws Exception {
		// Removed first so that only a new build can pass the check.
		Files.delete(classFile("UBUTADD"));
		// Queued rather than waited on: the click may open a modal chooser that does not return
		// until it is answered, and choose answers it from the test thread.
		SwingUtilities.invokeLater(() -> menuItem(app.i18n("ACTION-BuildJavaClass")).doClick());
		choose(userBlocks.resolve("src/UBUTADD.java"));
		assertTrue(await(() -> Files.exists(classFile("UBUTADD"))), "compiled");
	}

	@Test
	void buildAllBuildsTheLibraryAndTheClasses() throws Exception {
		Files.delete(classFile("UBUTADD"));
		// deleteIfExists, since the library exists only if the library test already ran.
		Files.deleteIfExists(userBlocks.resolve("resources/libInselUB.so"));
		clickMenuItem(app.i18n("ACTION-BuildAll"));
		assertTrue(await(() -> Files.exists(classFile("UBUTADD"))
				&& Files.exists(userBlocks.resolve("resources/libInselUB.so"))), "library and class built");
	}

	@Test
	void refreshCopiesTheTextsAndCompilesTheClasses() throws Exception {
		Path texts = classFile("UBUTADD").resolveSibling("i18nUserBlock.properties");
		Files.delete(classFile("UBUTADD"));
		Files.delete(texts);
		clickMenuItem(app.i18n("ACTION-Refresh"));
		assertTrue(await(() -> Files.exists(classFile("UBUTADD")) && Files.exists(texts)
				&& Files.readString(texts).contains("UBUTADD=UT adds two inputs")), "texts copied, class compiled");
	}

	@Test
	void editOpensTheChosenSourceInTheTextEditor() throws Exception {
		// Removes the earlier record so that awaitRecord waits for this run's editor call.
		Files.deleteIfExists(record);
		SwingUtilities.invokeLater(() -> menuItem(app.i18n("ACTION-BlockEdit")).doClick());
		choose(userBlocks.resolve("src/ubutadd.cpp"));
		assertEquals(userBlocks.resolve("src/ubutadd.cpp").toString(), awaitRecord());
	}

	@Test
	void deleteRemovesTheBlocksFilesTextsAndPaletteEntry() throws Exception {
		// A second block, so the check that UBUTADD's texts survive means something; the Fortran
		// 90 choice gives an .f90 source.
		makeBlock("utdel", "Fortran 90", "UT to delete");
		Path[] files = {userBlocks.resolve("src/ubutdel.f90"), userBlocks.resolve("src/UBUTDEL.java"),
				userBlocks.resolve("doc/pic/ubutdel.pic"), classFile("UBUTDEL")};
		for (Path f : files)
			assertTrue(Files.exists(f), f + " made");
		Path props = userBlocks.resolve("src/i18nUserBlock.properties");
		// Builds the expected file: everything except the UBUTDEL lines and the two lines just
		// above the first of them. If the first UBUTDEL line is at index 10, indices 8 and 9 go as
		// well.
		List<String> kept = new ArrayList<>(Files.readAllLines(props, StandardCharsets.ISO_8859_1));
		int first = kept.indexOf(kept.stream().filter(l -> l.startsWith("UBUTDEL")).findFirst().get());
		kept.subList(first - 2, first).clear(); // the two comment lines stored with them
		kept.removeIf(l -> l.startsWith("UBUTDEL"));
		SwingUtilities.invokeLater(() -> menuItem(app.i18n("ACTION-BlockDelete")).doClick());
		JDialog list = awaitDialog(d -> d instanceof DeleteBlockDialog);
		SwingUtilities.invokeAndWait(() -> {
			JTable table = find(list, JTable.class).get(0);
			for (int row = 0; row < table.getRowCount(); row++)
				if ("UBUTDEL".equals(table.getValueAt(row, 0)))
					table.setRowSelectionInterval(row, row);
			list.getRootPane().getDefaultButton().doClick();
		});
		// The confirmation is recognised as a dialog whose only content is a JOptionPane.
		JOptionPane confirm = (JOptionPane) awaitDialog(
				d -> d.getContentPane().getComponentCount() == 1 && d.getContentPane().getComponent(0) instanceof JOptionPane)
				.getContentPane().getComponent(0);
		// Setting the value answers the option pane as if Yes were pressed.
		SwingUtilities.invokeAndWait(() -> confirm.setValue(JOptionPane.YES_OPTION));
		assertTrue(await(() -> !paletteIndex().contains("UBUTDEL")), "left the palette");
		for (Path f : files)
			assertFalse(Files.exists(f), f + " deleted");
		String texts = Files.readString(userBlocks.resolve("src/i18nUserBlock.properties"), StandardCharsets.ISO_8859_1);
		assertFalse(texts.contains("UBUTDEL"), texts);
		assertTrue(texts.contains("UBUTADD=UT adds two inputs"), "the other block's texts stay");
		// Comparing whole lists catches both leftover lines and duplicated ones.
		assertEquals(kept, Files.readAllLines(props, StandardCharsets.ISO_8859_1), "no line repeated or added");
	}

	/** Makes a block with the wizard of the User Blocks menu: 2 inputs, 1 output, 1 parameter. */
	private static void makeBlock(String name, String language, String shortDescription) throws Exception {
		// Queued, because the wizard dialog may block the event thread until it closes.
		SwingUtilities.invokeLater(() -> menuItem(app.i18n("ACTION-BlockWizard")).doClick());
		JDialog wizard = awaitDialog(d -> d instanceof InselBlockWizard);
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) named(wizard, "txtBlockName")).setText(name);
			((javax.swing.JComboBox<?>) named(wizard, "cmbLanguage")).setSelectedItem(language);
			((JTextField) named(wizard, "jTextFieldShortDescription")).setText(shortDescription);
			addRows(wizard, "iOPanelInputs", "btnIOAdd", "tblInputs", 2);
			addRows(wizard, "iOPanelOutputs", "btnIOAdd", "tblOutputs", 1);
			// addRows returns the table; column 4 of the parameter row gets the value later read
			// back as bp1.
			addRows(wizard, "pSPanelParameters", "btnPSAdd", "tblParameters", 1).setValueAt("2.5", 0, 4);
			((AbstractButton) named(wizard, "btnFinish")).doClick();
		});
		// For example, utdel gives UBUTDEL.
		String blockName = "UB" + name.toUpperCase();
		assertTrue(await(() -> Files.exists(classFile(blockName)) && paletteIndex().contains(blockName)),
				blockName + " compiled and added to the palette");
	}

	/** Picks the file in the file chooser the menu item opened. */
	private static void choose(Path file) throws Exception {
		// Waits for any dialog that holds a file chooser.
		JDialog dialog = awaitDialog(d -> !find(d, JFileChooser.class).isEmpty());
		SwingUtilities.invokeAndWait(() -> {
			JFileChooser chooser = find(dialog, JFileChooser.class).get(0);
			chooser.setSelectedFile(file.toFile());
			chooser.approveSelection();
		});
	}

	private static TreePath paletteEntry(JTree palette, String shown) {
		// Walks every node depth first and stops at the first one whose rendered label matches.
		Enumeration<?> nodes = ((DefaultMutableTreeNode) palette.getModel().getRoot()).depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			// Compares the text the renderer shows, not the node's object, because the test knows
			// only the displayed description.
			Component label = palette.getCellRenderer().getTreeCellRendererComponent(palette, node, false, false, true, 0, false);
			if (label instanceof JLabel l && shown.equals(l.getText()))
				return new TreePath(node.getPath());
		}
		throw new AssertionError("no palette entry " + shown);
	}

	private static Path classFile(String blockName) {
		// Each compiled block lies under the custom types folder in the package path
		// eu/zalvino/userblock.
		return app.getCustomTypesDir().toPath().resolve("eu/zalvino/userblock/" + blockName + ".class");
	}

	/** The saved User_blocks category, read on the event thread, which rewrites it. */
	private static String paletteIndex() throws Exception {
		return onEdt(() -> Files.readString(app.getApplicationDataDir().toPath().resolve("Palette/User_blocks/paletteIndex")));
	}

	private static boolean contains(Path file, String text) throws Exception {
		// ISO-8859-1 maps each byte to one character, so a binary library can be searched for text
		// without decoding errors.
		return new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(text);
	}

	private static String awaitRecord() throws Exception {
		assertTrue(await(() -> Files.exists(record)), "the text editor was started");
		// trim drops the newline that the script's printf appends.
		return Files.readString(record).trim();
	}

	/**
	 * Tries up to 100 times, 100 ms apart (about 10 s), and returns false on timeout so that the
	 * caller's assertion reports it.
	 */
	private static boolean await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (done.call())
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	private static Object field(String name) throws Exception {
		// A private field of InselZalvitro, read by reflection from the running instance.
		Field f = InselZalvitro.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(app);
	}
}
