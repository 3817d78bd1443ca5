/*
 * Exports and imports .insel model files through the File menu and InselFileImporter, comparing
 * file text exactly. Each test starts the program, works in a temporary directory and closes its
 * network at the end. answer is called with the file before the menu item is clicked; files
 * written by writeInselFile are compared through model, so indentation and comments do not matter.
 */
package eu.zalvino.zalvitro;

import static eu.zalvino.zalvitro.RunningProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import de.zalvitro.network.Network;

import eu.zalvino.block.ABS;
import eu.zalvino.block.ATT;
import eu.zalvino.block.Block;
import eu.zalvino.block.CONST;
import eu.zalvino.block.DEFCON;
import eu.zalvino.block.READ;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Export and import of .insel model files through the File menu. */
class InselFileTest {

	@TempDir
	Path dir;

	/** The text of an .insel file without its comments and blank lines. */
	private static String model(File f) throws Exception {
		StringBuilder b = new StringBuilder();
		for (String line : Files.readAllLines(f.toPath())) {
			// Cuts from the first % to the line's end and strips the rest; for example, "    2.5
			// % bp1" becomes "2.5".
			line = line.replaceAll("%.*", "").strip();
			if (!line.isEmpty())
				b.append(line).append('\n');
		}
		return b.toString();
	}

	@Test
	void exportWritesEachBlockWithItsNumberInputLinksAndParameters() throws Exception {
		InselZalvitro app = RunningProgram.start();
		Network net = onEdt(() -> {
			Network n = app.createNewNetworkAndEditor();
			ABS abs = new ABS();
			ATT att = new ATT();
			n.insert(abs, 117, 99);
			n.insert(att, 315, 99);
			abs.outPorts.get(0).linkTo.add(att.inPorts.get(0));
			att.bp1.set("2.5");
			return n;
		});
		File exported = dir.resolve("pair.insel").toFile();
		answer(exported, null);
		clickMenuItem("Export .insel File...");
		assertEquals("B 1 ABS\n\nB 2 ATT\n    1.1\nP 2\n    2.5             % bp1\n\n", Files.readString(exported.toPath()));
		close(net);
	}

	@Test
	void importedFileBecomesANetworkThatExportsTheSameModel() throws Exception {
		InselZalvitro app = RunningProgram.start();
		// The included ABS reads 2.1, the output of block 2 (ATT) in the main file.
		Files.writeString(dir.resolve("sub.insel"), "% included part\nB 3 ABS\n    2.1\n");
		File main = dir.resolve("main.insel").toFile();
		Files.writeString(main.toPath(), "% a constant, an include and three linked blocks\n"
			+ "C GAIN\n    3.5             % gain\n"
			+ "I 'sub.insel'\n"
			+ "B 1 CONST\nP 1\n    4.2\n"
			+ "B 2 ATT\n    1.1\nP 2\n    GAIN\n");
		answer(main, null);
		clickMenuItem("Import .insel File...");
		InselNetwork net = onEdt(app::currentNetwork);
		CONST c = net.allClientsOfClass(CONST.class).iterator().next();
		ATT att = net.allClientsOfClass(ATT.class).iterator().next();
		ABS abs = net.allClientsOfClass(ABS.class).iterator().next();
		DEFCON gain = net.allClientsOfClass(DEFCON.class).iterator().next();
		assertEquals("4.2", c.bp1.get());
		assertEquals("GAIN", att.bp1.get());
		assertEquals("GAIN = 3.5", gain.customizeToolTip(null));
		assertSame(c, att.inPorts.get(0).linkFrom.get().myBlock());
		assertSame(att, abs.inPorts.get(0).linkFrom.get().myBlock());

		File back = dir.resolve("back.insel").toFile();
		onEdt(() -> {
			net.writeInselFile(back, false);
			return null;
		});
		// The constant is written first and the blocks are renumbered from 2 while the links are
		// kept: ABS reads 4.1 from ATT, and ATT reads 3.1 from CONST.
		assertEquals("C   GAIN\n3.5\nB 2 ABS\n4.1\nB 3 CONST\nP 3\n4.2\nB 4 ATT\n3.1\nP 4\nGAIN\n", model(back));
		close(net);
	}

	@Test
	void theFiveParametersOfAPcsstuBlockAreImportedAndWrittenBack() throws Exception {
		InselZalvitro app = RunningProgram.start();
		File f = dir.resolve("plant.insel").toFile();
		// Five values on one P line come back one per line.
		Files.writeString(f.toPath(), "B 1 PCSSTU\nP 1\n    1 2 3 4 5\n");
		InselNetwork net = (InselNetwork) onEdt(() -> InselFileImporter.importInselFile(app, f));
		File back = dir.resolve("back.insel").toFile();
		onEdt(() -> {
			net.writeInselFile(back, false);
			return null;
		});
		assertEquals("B 1 PCSSTU\nP 1\n1\n2\n3\n4\n5\n", model(back));
		close(net);
	}

	@Test
	void aBlockOfUnknownTypeIsReportedAndLeftOut() throws Exception {
		InselZalvitro app = RunningProgram.start();
		File f = dir.resolve("unknown.insel").toFile();
		// ABS's input 1.1 points at the unknown block, so once that block is left out, ABS stays
		// unlinked and is the only block.
		Files.writeString(f.toPath(), "B 1 NOSUCH\nP 1\n    7\nB 2 ABS\n    1.1\n");
		AtomicReference<String> message = answer(null, null);
		Network net = onEdt(() -> InselFileImporter.importInselFile(app, f));
		assertTrue(message.get().startsWith("There is no block of type NOSUCH."), message.get());
		assertEquals(1, net.clientsOfClassCount(Block.class));
		assertTrue(net.allClientsOfClass(ABS.class).iterator().next().inPorts.get(0).linkFrom.isEmpty());
		close(net);
	}

	@Test
	void aFileEndingInAnUnterminatedQuoteIsImportedToItsEnd() throws Exception {
		InselZalvitro app = RunningProgram.start();
		File f = dir.resolve("open.insel").toFile();
		Files.writeString(f.toPath(), "B 1 READ\nP 1\n    3 'weather.dat");
		// The file ends inside an open quote with no newline; the timeout fails the test instead
		// of letting it hang, and the quoted text up to the end becomes the file name.
		Network net = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> onEdt(() -> InselFileImporter.importInselFile(app, f)));
		READ read = net.allClientsOfClass(READ.class).iterator().next();
		assertEquals("3", read.bp1.get());
		assertEquals(new File("weather.dat"), read.sp1.get());
		close(net);
	}
}
