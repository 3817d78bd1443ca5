/*
 * Runs the Simulation menu items on networks drawn block by block in a fresh editor per test, and
 * checks what reaches the output pane, the status bar and the blocks. Each test clicks a menu item
 * on the event thread, then polls the output on that thread until the run's last expected text
 * appears and Run is enabled again. Only then does it assert. One test assigns an .insel file
 * instead of a drawn network and restores the editor setting, the title and the mode afterwards.
 * Another calls the bridge callbacks directly.
 */
package eu.zalvino.zalvitro;

import static eu.zalvino.zalvitro.RunningProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import com.connectina.lib.JStatusPanel;

import eu.zalvino.block.ABS;
import eu.zalvino.block.Block;
import eu.zalvino.block.CONST;
import eu.zalvino.block.PLOT;
import eu.zalvino.block.Port;
import eu.zalvino.block.SCREEN1G;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the Simulation menu, run through the menus of the running
 * program with the installed engine stand-in, on networks drawn by the test.
 */
class SimulationTest {

	private InselZalvitro app;
	private JFrame frame;
	/**
	 * Each test gets its own new network, which is closed afterwards with its changes dropped.
	 */
	private InselNetwork net;

	@BeforeEach
	void openNetwork() throws Exception {
		app = RunningProgram.start();
		net = onEdt(() -> (InselNetwork) app.createNewNetworkAndEditor());
		frame = app.getUIProvider().mainFrame();
		// Clears text left by earlier tests, so the output checks see only this test's run.
		SwingUtilities.invokeAndWait(() -> app.clearOutput());
	}

	@AfterEach
	void closeNetwork() throws Exception {
		close(net);
	}

	@Test
	void runShowsEngineOutputLiveValuesProgressAndRunTime() throws Exception {
		// drawn sinks first: the engine steps the blocks in calculation order
		SCREEN1G screen = block(SCREEN1G.class);
		PLOT plot = block(PLOT.class);
		ABS abs = block(ABS.class);
		CONST c = block(CONST.class);
		SwingUtilities.invokeAndWait(() -> {
			c.bp1.set("-2.5");
			link(c, abs);
			link(abs, screen);
			link(abs, plot);
		});
		click("ACTION-Run");
		// The run's closing line is awaited first, so every later check sees the finished output.
		String out = waitForEnd("Run finished: 4 blocks");

		assertTrue(out.startsWith("Compiling " + net.fileName()), out);
		assertTrue(out.contains("4 blocks, 3 links"), out);
		// " +" allows the column padding between the block number and its type name.
		assertTrue(Pattern.compile(abs.userBlockNumber.get() + " ABS +in: -2.5  out: -2.5").matcher(out).find(), out);
		Matcher gnu = Pattern.compile("Dynamic Gnuplot written in (.+)").matcher(out);
		assertTrue(gnu.find(), out);
		// The path captured from the output line must name a written file containing a plot
		// command.
		assertTrue(Files.readString(Path.of(gnu.group(1))).contains("plot"), "gnuplot script of the PLOT block");
		assertTrue(onEdt(() -> find(frame, JTextField.class).stream().anyMatch(f -> f.getText().equals("-2.5"))), "SCREEN1G shows its input");
		JStatusPanel status = onEdt(() -> find(frame, JStatusPanel.class).get(0));
		// A completed run leaves the progress bar at 100.
		assertEquals(100, onEdt(() -> find(status, JProgressBar.class).get(0).getValue()));
		// The run time label may be set after the run ends, so it is polled until it reads like
		// "0.42 s".
		waitFor("run time in the status bar", () -> find(status, JLabel.class).get(0).getText().matches("\\d+\\.\\d+ s"));
	}

	@Test
	void pauseHoldsTheRunAndStopEndsIt() throws Exception {
		// Forty unlinked constants make the run long enough to pause it after the first block.
		for (int i = 0; i < 40; i++)
			block(CONST.class);
		click("ACTION-Run");
		waitFor("first block", () -> output().contains(" CONST "));
		click("ACTION-Pause");
		assertEquals(app.i18n("TEXT-INSEL-model") + " " + app.i18n("TEXT-paused"),
				onEdt(() -> find(find(frame, JStatusPanel.class).get(0), JLabel.class).get(0).getText()));
		Thread.sleep(200);
		String paused = output();
		Thread.sleep(400);
		// The output must not grow over 400 ms after the first 200 ms, so no block ran while
		// paused.
		assertEquals(paused, output(), "no block runs while paused");

		// invokeLater, because the Stop question is modal and would block an invokeAndWait until
		// answered.
		SwingUtilities.invokeLater(() -> menuItem(app.i18n("ACTION-Stop")).doClick());
		JOptionPane question = waitForDialog(JOptionPane.class);
		assertEquals(app.i18n("DIALOG-StopInselRun"), question.getMessage());
		// Setting the pane's value to Yes closes its dialog, as pressing the Yes button would.
		SwingUtilities.invokeAndWait(() -> question.setValue(JOptionPane.YES_OPTION));
		String out = waitForEnd("Stopped before block");
		assertFalse(out.contains("Run finished"), out);
	}

	@Test
	void debugStepsEveryBlockAndShowsTheValuesOnItsPorts() throws Exception {
		CONST c = block(CONST.class);
		ABS abs1 = block(ABS.class);
		ABS abs2 = block(ABS.class);
		SwingUtilities.invokeAndWait(() -> {
			c.bp1.set("-2.5");
			link(c, abs1);
			link(abs1, abs2);
		});
		click("ACTION-Debug");
		waitForEnd("Run finished: 3 blocks");
		for (Port<?> p : new Port<?>[] { c.outPorts.get(0), abs1.inPorts.get(0), abs1.outPorts.get(0), abs2.inPorts.get(0) })
			assertTrue(onEdt(() -> p.customizeToolTip("")).endsWith(": -2.50000"), "value on " + p);
	}

	@Test
	void syntaxCheckReportsAndMarksTheFaultyBlock() throws Exception {
		CONST c = block(CONST.class);
		ABS abs = block(ABS.class);
		SwingUtilities.invokeAndWait(() -> {
			// "2.5x" is not a number, so the check reports parameter 1 of this block.
			c.bp1.set("2.5x");
			link(c, abs);
		});
		click("ACTION-SyntaxCheck");
		String out = waitForEnd("Syntax check: 1 error(s)");
		assertTrue(out.contains("E: block " + c.userBlockNumber.get() + " CONST, parameter 1: 2.5x is not a number"), out);
		// markingColor is read by reflection; it is non-null only on the block the check marked.
		Field marking = Block.class.getDeclaredField("markingColor");
		marking.setAccessible(true);
		assertNotNull(marking.get(c), "the faulty block is marked");
		assertNull(marking.get(abs), "the sound block is not");
	}

	@Test
	void showInselFileEchoesTheWrittenModel() throws Exception {
		CONST c = block(CONST.class);
		SwingUtilities.invokeAndWait(() -> c.bp1.set("7"));
		click("ACTION-ShowInsFile");
		// The summary line ends the echo: one block, no links, and the one parameter 7.
		String out = waitForEnd("1 blocks, 0 links, 1 parameters");
		assertTrue(out.contains("B " + c.userBlockNumber.get() + " CONST\nP " + c.userBlockNumber.get() + "\n    7 "), out);
	}

	@Test
	void showCalculationListListsTheBlocksInOrder() throws Exception {
		ABS abs = block(ABS.class);
		CONST c = block(CONST.class);
		SwingUtilities.invokeAndWait(() -> {
			c.bp1.set("7");
			link(c, abs);
		});
		click("ACTION-ShowCalculationList");
		// ABS is drawn first but computed second, after the CONST that feeds it. Its line is the
		// last one, so it marks the end of the list.
		String out = waitForEnd("ABS        inputs: ");
		int ubn = c.userBlockNumber.get();
		// Position 1 is the CONST with parameter 7, and ABS at position 2 takes input "<CONST
		// number>.1".
		assertTrue(Pattern.compile(" 1 +" + ubn + " CONST      inputs:  parameters: 7").matcher(out).find(), out);
		assertTrue(Pattern.compile(" 2 +" + abs.userBlockNumber.get() + " ABS        inputs: " + ubn + ".1  parameters:").matcher(out).find(), out);
	}

	@Test
	void assignedInselFileIsRun(@TempDir Path dir) throws Exception {
		Path model = Files.writeString(dir.resolve("two.insel"), "B 1 CONST\nP 1\n    4\n\nB 2 ABS\n    1.1\n");
		CustomPreferences prefs = (CustomPreferences) app.userPrefs();
		File editor = prefs.texteditorExecutable.get();
		String title = frame.getTitle();
		onEdt(() -> {
			// The text editor setting points to a program that exits at once doing nothing, for as
			// long as the file is assigned.
			prefs.texteditorExecutable.set(new File("/bin/true"));
			return null;
		});
		try {
			SwingUtilities.invokeLater(() -> menuItem(app.i18n("ACTION-Assign")).doClick());
			JFileChooser chooser = waitForDialog(JFileChooser.class);
			onEdt(() -> {
				chooser.setSelectedFile(model.toFile());
				chooser.approveSelection();
				return null;
			});
			// Assigning shows the file's path at the end of the window title.
			waitFor("the assigned file in the title", () -> frame.getTitle().endsWith(model.toString()));
			click("ACTION-Run");
			String out = waitForEnd("Run finished: 2 blocks");
			// The run uses the assigned file, not the drawn network, and the first output line
			// names that file.
			assertTrue(out.startsWith("INSEL stand-in engine (no simulation): " + model), out);
			assertTrue(out.contains("2 ABS        in: 4"), out);
		} finally {
			onEdt(() -> {
				if (editor == null)
					prefs.texteditorExecutable.clear();
				else
					prefs.texteditorExecutable.set(editor);
				frame.setTitle(title);
				// Restores the editor setting, the title and the drawn-network mode, so later
				// tests run the network again.
				app.cleanInselMode(frame);
				return null;
			});
		}
	}

	@Test
	void callbacksOfAnAssignedFileRunHaveNoBlocksToUpdateOrMark() {
		// A bridge built with no network behind it: callbacks for block 1 must neither update nor
		// mark anything, nor throw.
		InselBridge bridge = new InselBridge(app, "model.insel", "");
		double[] values = { 1 };
		assertDoesNotThrow(() -> {
			bridge.blockCallBack(1, 1, values, 1, values);
			bridge.updateInOut(1, 1, values, 1, values);
			bridge.markBlock(1);
		});
	}

	@Test
	void clearOutputEmptiesTheOutputPane() throws Exception {
		SwingUtilities.invokeAndWait(() -> app.println("some engine text"));
		click("ACTION-ClearOutput");
		assertEquals("", output());
	}

	@Test
	void copyPutsTheSelectedOutputOnTheClipboard() throws Exception {
		SwingUtilities.invokeAndWait(() -> app.println("first line\nsecond line"));
		JTextPane pane = outputPane();
		onEdt(() -> {
			// Selects exactly "first line", the first 10 characters.
			pane.select(0, "first line".length());
			// the Copy item of the pane's context menu, acting on the pane as its Ctrl+C does
			((JMenuItem) pane.getComponentPopupMenu().getComponent(0)).getAction()
					.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "copy"));
			return null;
		});
		assertEquals("first line", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}

	// helpers

	private <B extends Block<?>> B block(Class<B> type) throws Exception {
		// Each block is placed 10 pixels further right per client already in the network, so none
		// are drawn on top of each other.
		return onEdt(() -> {
			B b = type.cast(net.createClient(type.getName()));
			net.insert(b, 20 + 10 * net.allClientsCount(), 40);
			return b;
		});
	}

	private static Object link(Block<?> from, Block<?> to) {
		// Links the first output of from to the first input of to; callers run this on the event
		// thread.
		from.outPorts.get(0).linkTo.add(to.inPorts.get(0));
		return null;
	}

	/** Clicks the menu item with the text of the given key, waiting on the event thread. */
	private void click(String key) throws Exception {
		onEdt(() -> {
			JMenuItem item = menuItem(app.i18n(key));
			assertTrue(item.isEnabled(), key + " enabled");
			item.doClick();
			return null;
		});
	}

	/** Waits until the engine's run has ended with the given text and the Run action is ready again. */
	private String waitForEnd(String lastText) throws Exception {
		// Waits for both conditions, because the text can appear before the run has fully ended
		// and re-enabled Run.
		waitFor(lastText, () -> output().contains(lastText) && menuItem(app.i18n("ACTION-Run")).isEnabled());
		return output();
	}

	private JTextPane outputPane() throws Exception {
		// The output pane is the first text pane in the window that cannot be edited.
		return onEdt(() -> find(frame, JTextPane.class).stream().filter(p -> !p.isEditable()).findFirst().orElse(null));
	}

	private String output() throws Exception {
		JTextPane pane = outputPane();
		return onEdt(() -> pane.getDocument().getText(0, pane.getDocument().getLength()));
	}

	private static <T> T waitForDialog(Class<T> content) throws Exception {
		// Waits for a showing dialog that contains a component of the type and returns the first
		// such component.
		return find(awaitDialog(d -> !find(d, content).isEmpty()), content).get(0);
	}

	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 20 seconds, checking the condition on the event thread.
		long end = System.currentTimeMillis() + 20_000;
		while (!onEdt(condition)) {
			assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
			Thread.sleep(20);
		}
	}
}
