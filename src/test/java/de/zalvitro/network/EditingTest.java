/*
 * Drives the running program's Swing GUI with synthetic mouse events, palette selections and
 * actions, each run on the event thread through onEdt, and then checks the network model or the
 * painted canvas. Each test starts with startProgram or newNetwork, which record the networks
 * already open, so that closeNetworks after the test closes only the ones the test added. Modal
 * option panes are answered by a daemon thread from answerNextOptionPane, which must be started
 * before the call that opens the pane. Tests that change settings, the preferences file, palette
 * templates or the Types tab restore them in finally blocks.
 */
package de.zalvitro.network;

import static eu.zalvino.zalvitro.RunningProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import eu.zalvino.block.ABS;
import eu.zalvino.block.Block;
import eu.zalvino.block.CONST;
import eu.zalvino.block.Makro;
import eu.zalvino.block.Port;
import eu.zalvino.block.PortIn;
import eu.zalvino.block.PortOut;
import eu.zalvino.block.SIN;
import eu.zalvino.zalvitro.CreateMakroAction;
import eu.zalvino.zalvitro.DissolveMakrosAction;
import eu.zalvino.zalvitro.InselZalvitro;
import eu.zalvino.zalvitro.RunningProgram;

/**
 * The editing jobs of the running program on networks drawn in it: palette,
 * canvas, makros, entity editor, layouts and preferences.
 */
class EditingTest {

	private InselZalvitro app;
	/**
	 * The network that editor, clients and linkCount read; set by newNetwork and read again from
	 * the program after an undo.
	 */
	private Network net;
	/** The networks open before the test, which it leaves open */
	private Set<Network> openBefore;

	/**
	 * Answers the next modal option pane from another thread: types the given
	 * text into its field (if any) and presses its first button (OK, Yes).
	 * @return the message the pane showed, filled in once answered
	 */
	private static AtomicReference<String> answerNextOptionPane(String text) {
		// Stays null until a pane is answered; the caller reads it only after its own onEdt call
		// returns, which for a modal pane happens after the click.
		AtomicReference<String> message = new AtomicReference<>();
		// Polls the open windows every 50 ms for a showing dialog holding a JOptionPane, and gives
		// up after 20 seconds.
		Thread answerer = new Thread(() -> {
			long end = System.currentTimeMillis() + 20000;
			while (message.get() == null && System.currentTimeMillis() < end) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && !find((JDialog) w, JOptionPane.class).isEmpty()) {
						JOptionPane pane = find((JDialog) w, JOptionPane.class).get(0);
						// The text and the click are posted to the event thread because this loop
						// runs on its own thread while the modal pane blocks the caller there.
						SwingUtilities.invokeLater(() -> {
							if (text != null)
								find(pane, JTextComponent.class).get(0).setText(text);
							find(pane, JButton.class).get(0).doClick();
						});
						// Setting the message also ends the loop, so each call answers at most one
						// pane.
						message.set(String.valueOf(pane.getMessage()));
						break;
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException ex) {
					// An interrupt ends the thread without an answer, leaving the message null.
					return;
				}
			}
		});
		// Daemon, so a thread still waiting for a pane does not keep the JVM alive.
		answerer.setDaemon(true);
		answerer.start();
		return message;
	}

	private NetworkEditor editor() {
		// The first editor panel open on net; tests open only one, except for the layout test.
		return app.openPanelsOn(net).get(0).networkEditor();
	}

	private PaletteTree paletteTree() {
		return find(app.getTypesPalettePanel(), PaletteTree.class).get(0);
	}

	/** Selects the palette entry of a block class and clicks on the canvas, as the user places a block. */
	private <T extends EntityClient> T place(Class<T> cls, int x, int y) throws Exception {
		// Searches the palette tree depth-first for the node whose client class is exactly cls,
		// selects it, clicks, and then compares the clients before and after. If no node matches,
		// the selection stays as it was, and the check for exactly one new cls fails.
		return onEdt(() -> {
			PaletteTree tree = paletteTree();
			Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
			while (nodes.hasMoreElements()) {
				Object node = nodes.nextElement();
				if (node instanceof PaletteTree.PaletteNodeType && ((PaletteTree.PaletteNodeType<?>) node).getClientClass() == cls) {
					tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) node).getPath()));
					break;
				}
			}
			List<T> before = clients(cls);
			clickCanvas(x, y);
			List<T> after = clients(cls);
			after.removeAll(before);
			assertEquals(1, after.size(), "one new " + cls.getSimpleName());
			return after.get(0);
		});
	}

	private void clickCanvas(int x, int y) {
		NetworkEditor ed = editor();
		// Only a MOUSE_CLICKED with one click and no modifiers is sent, straight to the editor,
		// without a press or release before it.
		ed.dispatchEvent(new MouseEvent(ed, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 1, false,
			MouseEvent.BUTTON1));
	}

	private <T extends EntityClient> List<T> clients(Class<T> cls) {
		List<T> list = new ArrayList<>();
		for (T c : net.allClientsOfClass(cls))
			list.add(c);
		return list;
	}

	private int linkCount() {
		// Sums the linkTo sizes over every Port client; a single link between two blocks gives 1.
		int n = 0;
		for (Port<?> p : clients(Port.class))
			n += p.linkTo.size();
		return n;
	}

	private static void link(Block<?> from, Block<?> to) {
		// Wires the first output of from to the first input of to on both sides. In the first
		// test, a second link to an input that already has one throws MultiplicityException.
		PortOut out = from.outPorts.get(0);
		PortIn in = to.inPorts.get(0);
		out.linkTo.add(in);
		in.rewire(out);
	}

	private void startProgram() throws Exception {
		app = RunningProgram.start();
		// Copied right after start, so networks the program opened by itself are kept open by
		// closeNetworks.
		openBefore = new HashSet<>(app.openNetworks());
	}

	private void newNetwork() throws Exception {
		startProgram();
		net = onEdt(() -> app.createNewNetworkAndEditor());
	}

	@AfterEach
	void closeNetworks() throws Exception {
		// Entity editor dialogs left by openEditor are removed first, then each network the test
		// added is closed.
		onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !find((JDialog) w, EntityEditor.class).isEmpty())
					find((JDialog) w, EntityEditor.class).get(0).removeFromGUI();
			// Iterates over a copy, because closing changes the program's list while the loop
			// runs.
			for (Network n : new ArrayList<>(app.openNetworks()))
				if (!openBefore.contains(n)) {
					// The changed flag is cleared before closing, so the network is not treated as
					// modified when it closes.
					n.setNetworkChanged(false);
					n.close();
				}
			// When nothing is left open, a fresh network is created so that the program still
			// holds one for the next test.
			if (app.openNetworks().isEmpty())
				app.createNewNetworkAndEditor();
			return null;
		});
	}

	@Test
	void blocksPlacedFromThePaletteAreLinkedAndAnInputTakesOnlyOneLink() throws Exception {
		newNetwork();
		CONST c = place(CONST.class, 100, 100);
		ABS a = place(ABS.class, 300, 150);
		CONST c2 = place(CONST.class, 100, 250);
		onEdt(() -> {
			link(c, a);
			return null;
		});
		assertSame(c.outPorts.get(0), a.inPorts.get(0).linkFrom.get());
		assertEquals(1, linkCount());
		// The second link to the same input must be refused with a message naming linkFrom, and
		// the first link must stay in place.
		MultiplicityException refused = assertThrows(MultiplicityException.class, () -> onEdt(() -> {
			link(c2, a);
			return null;
		}));
		assertTrue(refused.getMessage().contains("linkFrom"), refused.getMessage());
		assertSame(c.outPorts.get(0), a.inPorts.get(0).linkFrom.get());
	}

	/** The Types tab's "Links hidden" on an association type: its links are no longer drawn. */
	@Test
	void linksOfAHiddenAssociationTypeAreNotDrawn() throws Exception {
		newNetwork();
		CONST c = place(CONST.class, 100, 100);
		ABS a = place(ABS.class, 300, 250);
		onEdt(() -> {
			link(c, a);
			return null;
		});
		// The association type of the output port's linkTo slot is the type the layout hides.
		AssociationType<?> linkTo = (AssociationType<?>) ((Slot<?>) c.outPorts.get(0).linkTo).slotType;
		NetworkLayout layout = editor().networkLayout();
		Thread.sleep(500); // the link is routed after a short delay
		// A pixel snapshot with the link drawn; hiding must change pixels, and showing again must
		// give back exactly the same ones.
		int[] shown = onEdt(this::paintedCanvas);
		onEdt(() -> {
			layout.setHidden(linkTo, true);
			return null;
		});
		assertFalse(Arrays.equals(shown, onEdt(this::paintedCanvas)), "the link is not drawn");
		onEdt(() -> {
			layout.setHidden(linkTo, false);
			return null;
		});
		assertArrayEquals(shown, onEdt(this::paintedCanvas), "the link is drawn again");
	}

	/** Right-clicks the Types tab's row of {@code node} and clicks "Indicate incomplete" in its context menu. */
	private void indicateIncomplete(TypesTreeNode node) throws Exception {
		onEdt(() -> {
			// The path is scrolled into view first so that getPathBounds finds the row. A right
			// press marked as a popup trigger, 5 px into the row, opens the context menu, whose
			// item is then found by its English label in any window.
			TypesTree tree = find(app.getTypesPalettePanel(), TypesTree.class).get(0);
			TreePath path = new TreePath(node.getPath());
			tree.scrollPathToVisible(path);
			Rectangle row = tree.getPathBounds(path);
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, row.x + 5,
				row.y + row.height / 2, 1, true, MouseEvent.BUTTON3));
			for (Window w : Window.getWindows())
				for (JMenuItem item : find(w, JMenuItem.class))
					if (item.isShowing() && "Indicate incomplete".equals(item.getText())) {
						item.doClick();
						return null;
					}
			throw new AssertionError("no Indicate incomplete item");
		});
	}

	/**
	 * The Types tab's "Indicate incomplete" on a block type and on its parameter (shown with the
	 * setting SETTING_TYPES_SHOW_ATTRIBUTES) selects the blocks missing a value.
	 */
	@Test
	void indicateIncompleteSelectsTheBlocksThatMissAParameter() throws Exception {
		startProgram();
		// The setting is needed only while the network and its Types tree are built, so it is
		// removed in the finally right after the blocks are placed.
		app.settings().putBoolean("SETTING_TYPES_SHOW_ATTRIBUTES", true);
		CONST empty;
		try {
			newNetwork();
			empty = place(CONST.class, 100, 100);
			place(CONST.class, 100, 250);
		} finally {
			app.settings().remove("SETTING_TYPES_SHOW_ATTRIBUTES");
		}
		EntityType<CONST> type = net.typeOf(CONST.class);
		onEdt(() -> {
			// Clears the parameter of one CONST so that it is the only block with a value missing;
			// the tab at index 1 is shown, and the finally returns to index 0.
			empty.bp1.clear();
			app.getTypesPalettePanel().setSelectedIndex(1);
			return null;
		});
		try {
			indicateIncomplete(type);
			assertEquals(List.of(empty), onEdt(() -> editor().selectedClients()));
			onEdt(() -> {
				// Deselects between the two checks so that the second selection cannot be left
				// over from the first.
				app.openPanelsOn(net).get(0).deselectAllEntities();
				return null;
			});
			indicateIncomplete(((Slot<?>) empty.bp1).slotType);
			assertEquals(List.of(empty), onEdt(() -> editor().selectedClients()));
		} finally {
			onEdt(() -> {
				app.getTypesPalettePanel().setSelectedIndex(0);
				return null;
			});
		}
	}

	private int[] paintedCanvas() {
		// Paints the editor into an RGB image of its current size and returns the pixels row by
		// row; two snapshots can only match if the size is unchanged.
		NetworkEditor ed = editor();
		BufferedImage image = new BufferedImage(ed.getWidth(), ed.getHeight(), BufferedImage.TYPE_INT_RGB);
		ed.paint(image.getGraphics());
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	@Test
	void aRubberBandDraggedInEachDirectionSelectsTheBlocksItEncloses() throws Exception {
		newNetwork();
		List<Block<?>> blocks = List.of(place(CONST.class, 100, 100), place(ABS.class, 300, 150), place(SIN.class, 150, 250));
		onEdt(() -> {
			NetworkEditor ed = editor();
			// The union of the bounds of every child of the editor, grown by 10 px on each side,
			// so that the band fully encloses all blocks.
			Rectangle all = ed.getComponent(0).getBounds();
			for (Component c : ed.getComponents())
				all.add(c.getBounds());
			all.grow(10, 10);
			int[] xs = { all.x, all.x + all.width }, ys = { all.y, all.y + all.height };
			// Each d gives the corners: press at (xs[d[0]], ys[d[1]]), then drag and release at
			// (xs[d[2]], ys[d[3]]). For example, {1,0,0,1} presses at the top right and releases
			// at the bottom left.
			for (int[] d : new int[][] { { 0, 0, 1, 1 }, { 1, 1, 0, 0 }, { 0, 1, 1, 0 }, { 1, 0, 0, 1 } }) {
				// The selection is cleared before each drag so that one drag's result cannot pass
				// the next check.
				ed.changeSelection(List.of(), false, false);
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED }) {
					int x = id == MouseEvent.MOUSE_PRESSED ? xs[d[0]] : xs[d[2]], y = id == MouseEvent.MOUSE_PRESSED ? ys[d[1]] : ys[d[3]];
					// Every event carries BUTTON1_DOWN_MASK, while the drag reports NOBUTTON, as
					// drag events do.
					ed.dispatchEvent(new MouseEvent(ed, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
						id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
				}
				assertTrue(ed.selectedClients().containsAll(blocks), "dragged " + Arrays.toString(d));
			}
			return null;
		});
	}

	@Test
	void createEntitiesPutsTheNewBlocksInRowsAndColumns() throws Exception {
		newNetwork();
		List<Point> places = onEdt(() -> {
			// Four ABS with arguments 4, 2, true must end up at two distinct x and two distinct y
			// values, which is a 2 by 2 grid.
			editor().createEntities(net.typeOf(ABS.class), 4, 2, true);
			List<Point> p = new ArrayList<>();
			for (ABS a : clients(ABS.class))
				p.add(net.defaultLayout().layoutOf(a).location());
			return p;
		});
		assertEquals(4, places.size());
		assertEquals(2, places.stream().map(p -> p.x).distinct().count(), "two columns " + places);
		assertEquals(2, places.stream().map(p -> p.y).distinct().count(), "two rows " + places);

		List<Rectangle> column = onEdt(() -> {
			// Two SIN with arguments 2, 1, false must not overlap, which is checked through their
			// layout bounds.
			editor().createEntities(net.typeOf(SIN.class), 2, 1, false);
			List<Rectangle> r = new ArrayList<>();
			for (SIN a : clients(SIN.class))
				r.add(net.defaultLayout().layoutOf(a).getBounds(new Rectangle()));
			return r;
		});
		assertFalse(column.get(0).intersects(column.get(1)), "one column, one under the other " + column);
	}

	@Test
	void aTemplateMadeFromASelectionPlacesTheSameBlocks() throws Exception {
		newNetwork();
		CONST c = place(CONST.class, 100, 100);
		ABS a = place(ABS.class, 300, 150);
		onEdt(() -> {
			link(c, a);
			paletteTree().clearSelection();
			return null;
		});
		// The answering thread is started before createTemplate opens its name pane, and it types
		// the template's name.
		AtomicReference<String> asked = answerNextOptionPane("EditingTestTemplate");
		onEdt(() -> {
			app.getTypesPalettePanel().createTemplate(List.of(c, a));
			return null;
		});
		assertEquals(app.i18n("DIALOG-PaletteNewTemplate"), asked.get());
		// After creation the new template is the selected palette entry, so the click at (400,
		// 400) places a copy of it. This doubles the CONST and ABS blocks and the links to 2 each.
		PaletteTree.PaletteNodeFile template = onEdt(() -> (PaletteTree.PaletteNodeFile) app.getTypesPalettePanel().selectedPaletteEntry());
		try {
			assertTrue(template.getFile().isFile(), "template file");
			onEdt(() -> {
				clickCanvas(400, 400);
				return null;
			});
			assertEquals(2, clients(CONST.class).size());
			assertEquals(2, clients(ABS.class).size());
			assertEquals(2, linkCount());
		} finally {
			onEdt(() -> {
				// The template is removed from the palette model even when a check fails.
				template.delete(paletteTree().getModel());
				return null;
			});
		}
	}

	@Test
	void aMakroIsCreatedAroundSelectedBlocksWithAPortAndDissolvedAgain() throws Exception {
		newNetwork();
		CONST c = place(CONST.class, 100, 100);
		ABS a = place(ABS.class, 300, 100);
		SIN s = place(SIN.class, 500, 100);
		onEdt(() -> {
			link(c, a);
			link(a, s);
			// Only ABS and SIN go into the makro, so the link from CONST crosses its border.
			editor().changeSelection(List.of(editor().nodeOf(a), editor().nodeOf(s)), false, false);
			app.getAction(CreateMakroAction.class).actionPerformed(null);
			return null;
		});
		List<Makro> makros = clients(Makro.class);
		assertEquals(1, makros.size());
		Makro m = makros.get(0);
		assertTrue(m.e().components().containsAll(List.of(a, s)));
		// The crossing link is split: CONST feeds the makro's single input port, which feeds ABS.
		assertEquals(1, m.inPorts.size(), "makro port for the link from outside");
		assertSame(m.inPorts.get(0), a.inPorts.get(0).linkFrom.get());
		assertSame(c.outPorts.get(0), m.inPorts.get(0).linkFrom.get());

		onEdt(() -> {
			editor().changeSelection(List.of(editor().nodeOf(m)), false, false);
			// Dissolving the makro must give back three plain blocks wired directly, as before.
			app.getAction(DissolveMakrosAction.class).actionPerformed(null);
			return null;
		});
		assertTrue(clients(Makro.class).isEmpty());
		assertEquals(3, clients(Block.class).size());
		assertSame(c.outPorts.get(0), a.inPorts.get(0).linkFrom.get());
		assertSame(a.outPorts.get(0), s.inPorts.get(0).linkFrom.get());
	}

	/** Opens the entity editor of a client and returns it. */
	private EntityEditor<?> openEditor(EntityClient<?> client) throws Exception {
		return onEdt(() -> {
			// Opens the editor and then picks, among the showing dialogs, the entity editor whose
			// model's client is this client, by identity.
			client.e().showEntityEditor(false, null);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					for (EntityEditor<?> ee : find((JDialog) w, EntityEditor.class))
						if (ee.getModel() != null && ee.getModel().client() == client)
							return ee;
			throw new AssertionError("no entity editor");
		});
	}

	@Test
	void aChangedPortCountIsAppliedAddingPortsAndUndone() throws Exception {
		newNetwork();
		ABS a = place(ABS.class, 300, 100);
		EntityEditor<?> ee = openEditor(a);
		onEdt(() -> {
			InputField<Integer> field = ee.inputFieldOf(a.inputPortsCount);
			((JTextComponent) field.getFocusComponent()).setText("3");
			field.checkValue();
			button(ee, app.i18n("DIALOG-Apply")).doClick();
			return null;
		});
		assertEquals(3, a.inPorts.size());
		assertEquals(3, clients(PortIn.class).size());
		clickMenuItem(app.i18n("ACTION-Undo"));
		// Undo is done through the menu, so the network and its blocks are read again from the
		// program rather than through a.
		net = app.currentNetwork();
		assertEquals(1, clients(ABS.class).get(0).inPorts.size());
	}

	@Test
	void textInANumberFieldIsRefusedWithTheProgramsMessage() throws Exception {
		newNetwork();
		ABS a = place(ABS.class, 300, 100);
		EntityEditor<?> ee = openEditor(a);
		InputField<Integer> field = onEdt(() -> {
			InputField<Integer> f = ee.inputFieldOf(a.inputPortsCount);
			((JTextComponent) f.getFocusComponent()).setText("abc");
			f.checkValue();
			return f;
		});
		assertTrue(field.isSyntaxError());
		AtomicReference<String> warning = answerNextOptionPane(null);
		onEdt(() -> {
			button(ee, app.i18n("DIALOG-Apply")).doClick();
			return null;
		});
		assertEquals(app.i18n("WARN-SyntaxProblems"), warning.get());
		assertEquals(1, a.inputPortsCount.get());
		assertEquals(1, a.inPorts.size());
	}

	@Test
	void aLayoutMadeInTheLayoutsDialogIsOpenedInAnEditor() throws Exception {
		newNetwork();
		place(CONST.class, 100, 100);
		// The dialog is parented to the window holding the palette panel and disposed of in the
		// finally.
		LayoutsDialog dialog = onEdt(() -> new LayoutsDialog((JFrame) SwingUtilities.getWindowAncestor(app.getTypesPalettePanel()), net));
		try {
			AtomicReference<String> asked = answerNextOptionPane("Second");
			onEdt(() -> {
				button(dialog.getContentPane(), app.i18n("LayoutsDialog.New")).doClick();
				return null;
			});
			assertEquals(app.i18n("LayoutsDialog.EnterName"), asked.get());
			NetworkLayout second = null;
			// The layout named "Second" must exist, and one of the panels open on net must show
			// it.
			for (NetworkLayout nl : net.networkLayouts())
				if (nl.getName().equals("Second"))
					second = nl;
			assertNotNull(second, "new layout");
			boolean open = false;
			for (NetworkEditorPanel nep : app.openPanelsOn(net))
				open |= nep.networkLayout() == second;
			assertTrue(open, "the new layout is open in an editor");
		} finally {
			onEdt(() -> {
				dialog.dispose();
				return null;
			});
		}
	}

	@Test
	void aPreferenceSetInItsEditorIsSavedAndReadBack() throws Exception {
		startProgram();
		// The real preferences file in the user's home is changed, so its bytes are kept and
		// written back in the finally.
		File prefsFile = new File(System.getProperty("user.home"), ".insel_8_3/Preferences.zalvitro");
		byte[] original = Files.readAllBytes(prefsFile.toPath());
		try {
			EntityEditor<?> ee = openEditor(app.userPrefs());
			onEdt(() -> {
				InputField<Integer> field = ee.inputFieldOf(app.userPrefs().numberOfRecentDocs);
				((JTextComponent) field.getFocusComponent()).setText("7");
				field.checkValue();
				button(ee, "OK").doClick();
				return null;
			});
			// OK saves the value as <int>7</int>, and initializing again reads 7 back.
			assertTrue(Files.readString(prefsFile.toPath()).contains("<int>7</int>"));
			onEdt(() -> {
				((NetworkApplication) app).initializePreferences(false);
				return null;
			});
			assertEquals(7, app.userPrefs().numberOfRecentDocs.get());
		} finally {
			Files.write(prefsFile.toPath(), original);
			onEdt(() -> {
				((NetworkApplication) app).initializePreferences(false);
				// After the file is restored, the recent-files menu is resized to the restored
				// count.
				app.getUIProvider().adaptMaxNumberOfRecentFiles(app.userPrefs().numberOfRecentDocs.get());
				return null;
			});
		}
	}

	@Test
	void anUnreadablePreferencesFileIsReportedAndGivesWayToTheDefaults() throws Exception {
		startProgram();
		File prefsFile = new File(System.getProperty("user.home"), ".insel_8_3/Preferences.zalvitro");
		byte[] original = Files.readAllBytes(prefsFile.toPath());
		NetAppPreferences<?> before = app.userPrefs();
		try {
			// Unparsable XML: initializing must show the read error for this file and replace the
			// preferences object instead of keeping the old one.
			Files.writeString(prefsFile.toPath(), "<broken");
			AtomicReference<String> error = answerNextOptionPane(null);
			onEdt(() -> {
				((NetworkApplication) app).initializePreferences(false); // as the start does
				return null;
			});
			assertTrue(error.get().startsWith(app.i18n("ERROR-ReadingXMLFile", prefsFile)), error.get());
			assertNotSame(before, app.userPrefs(), "the default preferences are read");
		} finally {
			Files.write(prefsFile.toPath(), original);
			onEdt(() -> {
				((NetworkApplication) app).initializePreferences(false);
				return null;
			});
		}
	}

	@Test
	void aTreeRowCutOffByTheViewIsContinuedBesideIt() throws Exception {
		startProgram();
		JFrame frame = onEdt(() -> {
			// A long root row in an 80 by 100 frame with no scroll bars is cut off by the view.
			JTree tree = new JTree(new DefaultMutableTreeNode("A row far too long for the narrow tree"));
			JFrame f = new JFrame();
			f.add(new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
			f.setSize(80, 100);
			f.setVisible(true);
			ContinuationTooltips.register(tree);
			return f;
		});
		try {
			JTree tree = find(frame.getContentPane(), JTree.class).get(0);
			onEdt(() -> {
				Rectangle row = tree.getRowBounds(0);
				// A move over the row, 5 px in, must show a component whose class name ends with
				// ContinuationTooltips$Continuation in some showing window.
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, row.x + 5,
					row.y + row.height / 2, 0, false));
				return null;
			});
			boolean shown = onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing())
						for (Component c : find(w, Component.class))
							if (c.isShowing() && c.getClass().getName().endsWith("ContinuationTooltips$Continuation"))
								return true;
				return false;
			});
			assertTrue(shown, "continuation of the cut-off row");
		} finally {
			onEdt(() -> {
				frame.dispose();
				return null;
			});
		}
	}
}
