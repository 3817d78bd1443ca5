/*
 * Drives InselBlockWizard through its named components on the event thread. The first test fills
 * in a name, a description, two inputs, one output and a parameter with a default, then presses
 * Finish. It calls writeSources and checks the C++ source, the Java class, the text entries and
 * the picture it writes. The second test presses Finish with an empty, an invalid and an already
 * used name and reads each refusal from the modal message. Each test gets its own temp directory,
 * so the file that marks a name as taken stays in its test.
 */
package eu.zalvino.blockwizard;

import static eu.zalvino.zalvitro.RunningProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import eu.zalvino.zalvitro.RunningProgram;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The block wizard as the User Blocks menu uses it: filled in, finished, then
 * asked to write the block's files; and the block names it refuses.
 */
class InselBlockWizardTest {

	@TempDir
	Path dir;

	@Test
	void finishedWizardWritesSourceBlockClassPropertiesAndPicture() throws Exception {
		Path src = Files.createDirectories(dir.resolve("src"));
		// The picture is read back from doc/pic under the base directory that writeSources is
		// given.
		Files.createDirectories(dir.resolve("doc/pic"));
		// The folder passed here is where the wizard looks for existing user blocks; the second
		// test relies on this.
		InselBlockWizard wizard = onEdt(() -> new InselBlockWizard(null, src.toFile()));
		// All field edits and the Finish click run in one event-thread task, so Finish sees every
		// value.
		SwingUtilities.invokeAndWait(() -> {
			RunningProgram.<JTextField>named(wizard, "txtBlockName").setText("adder");
			RunningProgram.<JTextField>named(wizard, "jTextFieldShortDescription").setText("Adds two inputs");
			JTable inputs = addRows(wizard, "iOPanelInputs", "btnIOAdd", "tblInputs", 2);
			// Column 1 of a row holds the port's name; for a parameter row, column 4 holds its
			// default.
			inputs.setValueAt("first", 0, 1);
			inputs.setValueAt("second", 1, 1);
			addRows(wizard, "iOPanelOutputs", "btnIOAdd", "tblOutputs", 1).setValueAt("sum", 0, 1);
			JTable parameters = addRows(wizard, "pSPanelParameters", "btnPSAdd", "tblParameters", 1);
			parameters.setValueAt("gain", 0, 1);
			parameters.setValueAt("2.5", 0, 4);
			RunningProgram.<AbstractButton>named(wizard, "btnFinish").doClick();
		});
		assertEquals(InselBlockWizard.RET_OK, wizard.getReturnCode());
		// Runs after Finish has returned RET_OK: the base directory gets the picture, and src gets
		// the sources.
		wizard.writeSources(dir.toFile(), src.toFile());
		SwingUtilities.invokeAndWait(wizard::dispose);

		// The entered name is lower-cased after ub for the file names and upper-cased for the
		// class and text keys: adder gives ubadder.cpp, UBADDER.java and keys such as UBADDER.in2.
		String cpp = Files.readString(src.resolve("ubadder.cpp"));
		assertTrue(cpp.contains("extern \"C\" void ubadder(int *ctrl"), cpp);
		assertTrue(cpp.contains("char BLOCK_NAMES[1024] = \"UBADDER\";"), cpp);
		assertTrue(cpp.contains("int MAX_INS     = 2;") && cpp.contains("int N_OUTS      = 1;")
				&& cpp.contains("int MAX_PARAMS  = 1;"), cpp);
		String java = Files.readString(src.resolve("UBADDER.java"));
		assertTrue(java.startsWith("package eu.zalvino.userblock;"), java);
		assertTrue(java.contains("inMin  = 2,") && java.contains("outMax = 1,") && java.contains("bpMax  = 1,"), java);
		// The parameter default 2.5 becomes the init value of the string attribute bp1.
		assertTrue(java.contains("@StringType(init=\"2.5\") Attribute<String> bp1;"), java);
		Properties texts = new Properties();
		try (Reader r = Files.newBufferedReader(src.resolve("i18nUserBlock.properties"))) {
			texts.load(r);
		}
		assertEquals("Adds two inputs", texts.getProperty("UBADDER"));
		assertEquals("second", texts.getProperty("UBADDER.in2"));
		assertEquals("sum", texts.getProperty("UBADDER.out1"));
		assertEquals("gain", texts.getProperty("UBADDER.bp1"));
		assertTrue(Files.readString(dir.resolve("doc/pic/ubadder.pic")).contains("{UBADDER}"));
	}

	@Test
	void finishRefusesAMissingInvalidOrTakenBlockName() throws Exception {
		// An empty ubtaken.f90 in the source folder is enough to make the name taken count as
		// used.
		Files.writeString(dir.resolve("ubtaken.f90"), "");
		InselBlockWizard wizard = onEdt(() -> new InselBlockWizard(null, dir.toFile()));
		// Each refusal keeps the wizard open, so the same wizard takes the next name, and the
		// return code stays RET_CANCEL.
		assertEquals("Please specify a block name.", messageOnFinish(wizard, ""));
		assertTrue(messageOnFinish(wizard, "my-block").startsWith("The block name may only contain letters"));
		assertEquals("A user block UBTAKEN already exists.", messageOnFinish(wizard, "taken"));
		assertEquals(InselBlockWizard.RET_CANCEL, wizard.getReturnCode());
		SwingUtilities.invokeAndWait(wizard::dispose);
	}

	/** Enters the block name, presses Finish and returns the message shown, closing it. */
	private String messageOnFinish(InselBlockWizard wizard, String blockName) throws Exception {
		// The name is set and awaited first; Finish is then posted with invokeLater because the
		// modal message would block invokeAndWait until the message closed.
		SwingUtilities.invokeAndWait(() -> RunningProgram.<JTextField>named(wizard, "txtBlockName").setText(blockName));
		SwingUtilities.invokeLater(() -> RunningProgram.<AbstractButton>named(wizard, "btnFinish").doClick());
		// The message is recognised by a JOptionPane as the first component of its content pane.
		JDialog shown = awaitDialog(d -> d.getContentPane().getComponent(0) instanceof JOptionPane);
		String message = String.valueOf(((JOptionPane) shown.getContentPane().getComponent(0)).getMessage());
		// Disposing the message ends the modal call inside Finish, so the next name can be tried.
		SwingUtilities.invokeAndWait(shown::dispose);
		return message;
	}
}
