/*
 * Sets a PLOTPM3D block's title, terminal, axis labels, units, z maximum and extra commands. It
 * then calls resetSimulation so the block writes its gnuplot script into the program's temp
 * directory, and checks the script lines these attributes produce. Finally it runs gnuplot on the
 * script with a small data file and expects exit code 0 and a text plot holding the title, so
 * gnuplot must be on the path.
 */
package eu.zalvino.block;

import static eu.zalvino.block.BlockDialogs.*;
import static eu.zalvino.zalvitro.RunningProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The gnuplot script a PLOT block writes when a simulation starts. */
class PlotScriptTest extends PlacedBlock<PLOTPM3D> {

	PlotScriptTest() {
		super(PLOTPM3D::new);
	}

	@Test
	void attributesGoIntoTheScriptThatGnuplotRuns(@TempDir Path dir) throws Exception {
		onEdt(() -> {
			block.title.set("Yield");
			block.terminal.set(PLOTplus.Terminals.TXT);
			block.xLabel.set("Hour");
			block.xUnit.set("h");
			block.zLabel.set("Power");
			block.zUnit.set("W");
			block.zMax.set("100");
			block.customGnuplotCommands.set("set key left top");
			return null;
		});
		// The text plot lands under a fixed name; deleting it first makes the last check see only
		// this run's output.
		Path output = app.getTmpDir().toPath().resolve("unnamed_model.txt");
		Files.deleteIfExists(output);

		block.resetSimulation(); // as the simulation's start does

		Path script = app.getTmpDir().toPath().resolve("advanced_plot_" + block.userBlockNumber.get() + ".gnu");
		String text = Files.readString(script, StandardCharsets.UTF_8);
		// Each expected line is matched after a newline, so it must start a line; the TXT terminal
		// appears as choice 4.
		for (String line : List.of("title   = \"Yield\"", "chosen_terminal = 4 #", "x_label  = \"Hour\"", "x_unit   = \"h\"",
				"z_label  = \"Power\"", "z_unit   = \"W\"", "  set zlabel sprintf(\"%s [%s]\", z_label, z_unit);\\",
				"if (z_max ne \"\") set zrange [:z_max]", "set pm3d implicit at s", "set key left top",
				"splot data_file palette notitle"))
			assertTrue(text.contains("\n" + line), line);

		Path data = dir.resolve("insel.gpl");
		// Two groups of x y z rows separated by a blank line, the grid layout that splot with pm3d
		// reads.
		Files.writeString(data, "0 0 0\n0 1 10\n\n1 0 20\n1 1 30\n");
		// -c hands the data path to the script as its first argument; merged error output lets a
		// failure show gnuplot's messages.
		Process gnuplot = new ProcessBuilder("gnuplot", "-c", script.toString(), data.toString())
				.redirectErrorStream(true).start();
		// waitFor returns false if gnuplot still runs after 60 seconds.
		assertTrue(gnuplot.waitFor(60, TimeUnit.SECONDS), "gnuplot ends");
		String said = new String(gnuplot.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, gnuplot.exitValue(), said);
		assertTrue(Files.readString(output).contains("Yield"), "the plot, titled");
	}
}
