/*
 * Checks the Tools and Help menu items that start other programs, plus the About dialog. The
 * programs are generated shell scripts that write their argument count and arguments to a record
 * file. A test sets the script in the preferences, or swaps the core folder by reflection to one
 * that holds it. It then triggers the action and reads the record once it appears. Each test
 * restores the setting or folder in a finally block, so later tests see the program's own.
 */
package eu.zalvino.zalvitro;

import static eu.zalvino.zalvitro.RunningProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.zalvitro.network.Attribute;
import eu.zalvino.block.ABS;

/**
 * The Tools and Help menus: the outside programs they start (with stand-in
 * scripts that write down their arguments) and the About dialog.
 */
class ToolsTest {

	@Test
	void calculatorStartsTheProgramSetInThePreferences(@TempDir Path dir) throws Exception {
		InselZalvitro app = RunningProgram.start();
		Path record = dir.resolve("record");
		List<String> args = startFromPreferences(app, ((CustomPreferences) app.userPrefs()).calculatorExecutable,
				recorder(dir, "calc", record).toFile(), "ACTION-Calculator", record);
		// The record holds just the count line "0", so no arguments were passed.
		assertEquals(List.of("0"), args, "started without arguments");
	}

	@Test
	void textEditorStartsTheProgramSetInThePreferences(@TempDir Path dir) throws Exception {
		InselZalvitro app = RunningProgram.start();
		Path record = dir.resolve("record");
		List<String> args = startFromPreferences(app, ((CustomPreferences) app.userPrefs()).texteditorExecutable,
				recorder(dir, "editor", record).toFile(), "ACTION-TextEditor", record);
		// One argument was passed; its value depends on whether a file is open, so only the count
		// is checked.
		assertEquals("1", args.get(0), "started with one argument, the file or none");
	}

	@Test
	void aMissingCalculatorGivesTheCalculatorsMessage(@TempDir Path dir) throws Exception {
		InselZalvitro app = RunningProgram.start();
		Attribute<File> calculator = ((CustomPreferences) app.userPrefs()).calculatorExecutable;
		try {
			SwingUtilities.invokeAndWait(() -> {
				// Points to a file that does not exist in the empty temporary folder.
				calculator.set(dir.resolve("missing").toFile());
				menuItem(app.i18n("ACTION-Calculator")).doClick();
			});
			closeMessage(app.i18n("ACTION-CalculatorFailure"));
		} finally {
			SwingUtilities.invokeAndWait(calculator::clear);
		}
	}

	@Test
	void sunOrbWithoutItsProgramGivesSunorbStart(@TempDir Path core) throws Exception {
		InselZalvitro app = RunningProgram.start();
		Path installed = coreDir(app, core); // no sunorb/ there
		try {
			clickMenuItem(app.i18n("ACTION-SunOrb"));
			closeMessage(app.i18n("ERROR-SunorbStart"));
		} finally {
			coreDir(app, installed);
		}
	}

	@Test
	void blockHelpCallsTheHelpViewerWithTheBlockName(@TempDir Path core) throws Exception {
		InselZalvitro app = RunningProgram.start();
		Path record = core.resolve("record");
		recorder(core, "inselHelp", record);
		// The help viewer is the inselHelp script in the swapped core folder.
		Path installed = coreDir(app, core);
		try {
			// Later: a help viewer that cannot be started gives a message on the event thread.
			SwingUtilities.invokeLater(() -> app.displayHelp(new ABS(), 0, null));
			// The viewer gets one argument, the block's type name.
			assertEquals(List.of("1", "ABS"), awaitLines(record));
		} finally {
			coreDir(app, installed);
		}
	}

	@Test
	void helpMenuCallsTheHelpViewerWithTheDocument(@TempDir Path core) throws Exception {
		InselZalvitro app = RunningProgram.start();
		Path record = core.resolve("record");
		recorder(core, "inselHelp", record);
		Path installed = coreDir(app, core);
		try {
			SwingUtilities.invokeLater(() -> menuItem(app.i18n("ACTION-Tutorial")).doClick());
			// The tutorial path comes from the original core folder, while the viewer comes from
			// the swapped one.
			Path tutorial = installed.resolve("doc").resolve("inselTutorial_en.pdf");
			assertEquals(List.of("1", tutorial.toString()), awaitLines(record));
			assertTrue(Files.isRegularFile(tutorial), "the core folder holds " + tutorial);
		} finally {
			coreDir(app, installed);
		}
	}

	@Test
	void aboutShowsTheVersionAndTheSplashImage() throws Exception {
		InselZalvitro app = RunningProgram.start();
		SwingUtilities.invokeLater(app::showAbout);
		// The About dialog is recognised by its two components, the second being a label
		// containing "<b>INSEL ".
		JDialog about = awaitDialog(d -> d.getContentPane().getComponentCount() == 2
				&& d.getContentPane().getComponent(1) instanceof JLabel l && l.getText().contains("<b>INSEL "));
		try {
			JLabel splash = (JLabel) about.getContentPane().getComponent(0);
			JLabel text = (JLabel) about.getContentPane().getComponent(1);
			assertNotNull(splash.getIcon(), "the splash image inselSplash.png");
			// (?s) lets . match across line breaks, and \S requires something non-blank after
			// "INSEL ".
			assertTrue(text.getText().matches("(?s).*<b>INSEL \\S.*</b>.*"), text.getText());
		} finally {
			SwingUtilities.invokeAndWait(about::dispose);
		}
	}

	/** Sets the program in the preferences, starts it from the menu and returns its argument count and arguments. */
	private static List<String> startFromPreferences(InselZalvitro app, Attribute<File> setting, File program,
			String actionKey, Path record) throws Exception {
		try {
			// Setting and clicking happen in one event-thread task, so the click sees the new
			// program.
			SwingUtilities.invokeAndWait(() -> {
				setting.set(program);
				menuItem(app.i18n(actionKey)).doClick();
			});
			return awaitLines(record);
		} finally {
			SwingUtilities.invokeAndWait(setting::clear);
		}
	}

	/** A program that writes its argument count and its arguments, one a line, to record. */
	private static Path recorder(Path dir, String name, Path record) throws Exception {
		Path script = dir.resolve(name);
		// The script writes to record.new and then renames it, so awaitLines, which waits only for
		// the file to exist, never reads a half-written record.
		Files.writeString(script, "#!/bin/sh\nprintf '%s\\n' \"$#\" \"$@\" > '" + record + ".new' && mv '"
				+ record + ".new' '" + record + "'\n");
		assertTrue(script.toFile().setExecutable(true));
		return script;
	}

	private static List<String> awaitLines(Path record) throws Exception {
		// Waits up to 100 times 100 ms, that is, 10 seconds.
		for (int i = 0; i < 100 && !Files.exists(record); i++)
			Thread.sleep(100);
		assertTrue(Files.exists(record), "the program was started");
		return Files.readAllLines(record);
	}

	/** Replaces the program's INSEL core folder, returns the one before. */
	private static Path coreDir(InselZalvitro app, Path dir) throws Exception {
		// inselCoreDir is set by reflection, and the old value is returned so the caller can put
		// it back.
		Field f = InselZalvitro.class.getDeclaredField("inselCoreDir");
		f.setAccessible(true);
		Path before = (Path) f.get(app);
		f.set(app, dir);
		return before;
	}

	/** Waits for the message dialog that starts with message and closes it. */
	private static void closeMessage(String message) throws Exception {
		// A message dialog has one component, an option pane, and is matched by the start of its
		// message.
		JDialog dialog = awaitDialog(d -> d.getContentPane().getComponentCount() == 1
				&& d.getContentPane().getComponent(0) instanceof JOptionPane p
				&& String.valueOf(p.getMessage()).startsWith(message));
		SwingUtilities.invokeAndWait(dialog::dispose);
	}
}
