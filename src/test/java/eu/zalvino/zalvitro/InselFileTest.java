package eu.zalvino.zalvitro;

import static org.junit.jupiter.api.Assertions.*;

import de.zalvitro.network.Network;

import eu.zalvino.block.ABS;
import eu.zalvino.block.ATT;
import eu.zalvino.block.Block;
import eu.zalvino.block.CONST;
import eu.zalvino.block.DEFCON;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Export and import of .insel model files through the File menu. */
class InselFileTest {

	@TempDir
	Path dir;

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

	/** Waits for a modal dialog: a file chooser gets the file, a message is kept and closed. */
	private static AtomicReference<String> answer(File file) {
		AtomicReference<String> message = new AtomicReference<>();
		Thread t = new Thread(() -> {
			for (int i = 0; i < 100; i++) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						SwingUtilities.invokeLater(() -> {
							JFileChooser chooser = find(w, JFileChooser.class);
							if (chooser != null) {
								chooser.setSelectedFile(file);
								chooser.approveSelection();
							} else {
								message.set(String.valueOf(find(w, JOptionPane.class).getMessage()));
								w.dispose();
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
		return message;
	}

	private static <T extends Component> T find(Component c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void fileMenu(InselZalvitro app, String item) throws Exception {
		onEdt(() -> {
			JMenu file = app.getUIProvider().mainFrame().getJMenuBar().getMenu(0);
			for (int i = 0; i < file.getItemCount(); i++) {
				JMenuItem mi = file.getItem(i);
				if (mi != null && item.equals(mi.getText()))
					mi.doClick();
			}
			return null;
		});
	}

	/** The text of an .insel file without its comments and blank lines. */
	private static String model(File f) throws Exception {
		StringBuilder b = new StringBuilder();
		for (String line : Files.readAllLines(f.toPath())) {
			line = line.replaceAll("%.*", "").strip();
			if (!line.isEmpty())
				b.append(line).append('\n');
		}
		return b.toString();
	}

	private static void close(Network net) throws Exception {
		onEdt(() -> {
			net.setNetworkChanged(false);
			return net.close();
		});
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
		answer(exported);
		fileMenu(app, "Export .insel File...");
		assertEquals("B 1 ABS\n\nB 2 ATT\n    1.1\nP 2\n    2.5             % bp1\n\n", Files.readString(exported.toPath()));
		close(net);
	}

	@Test
	void importedFileBecomesANetworkThatExportsTheSameModel() throws Exception {
		InselZalvitro app = RunningProgram.start();
		Files.writeString(dir.resolve("sub.insel"), "% included part\nB 3 ABS\n    2.1\n");
		File main = dir.resolve("main.insel").toFile();
		Files.writeString(main.toPath(), "% a constant, an include and three linked blocks\n"
			+ "C GAIN\n    3.5             % gain\n"
			+ "I 'sub.insel'\n"
			+ "B 1 CONST\nP 1\n    4.2\n"
			+ "B 2 ATT\n    1.1\nP 2\n    GAIN\n");
		answer(main);
		fileMenu(app, "Import .insel File...");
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
		assertEquals("C   GAIN\n3.5\nB 2 ABS\n4.1\nB 3 CONST\nP 3\n4.2\nB 4 ATT\n3.1\nP 4\nGAIN\n", model(back));
		close(net);
	}

	@Test
	void aBlockOfUnknownTypeIsReportedAndLeftOut() throws Exception {
		InselZalvitro app = RunningProgram.start();
		File f = dir.resolve("unknown.insel").toFile();
		Files.writeString(f.toPath(), "B 1 NOSUCH\nP 1\n    7\nB 2 ABS\n    1.1\n");
		AtomicReference<String> message = answer(null);
		Network net = onEdt(() -> InselFileImporter.importInselFile(app, f));
		assertTrue(message.get().startsWith("There is no block of type NOSUCH."), message.get());
		assertEquals(1, net.clientsOfClassCount(Block.class));
		assertTrue(net.allClientsOfClass(ABS.class).iterator().next().inPorts.get(0).linkFrom.isEmpty());
		close(net);
	}
}
