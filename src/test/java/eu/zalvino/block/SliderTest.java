/*
 * Checks that a SLIDER node's slider and the block's constant agree in both directions. Moving the
 * slider to 250 writes 0.25 under the constant's name in the exported .insel file. A constant of
 * 0.8, saved and opened again, comes back unchanged, shows as slider position 800 and leaves the
 * reopened network unmodified.
 */
package eu.zalvino.block;

import static eu.zalvino.block.BlockDialogs.*;
import static eu.zalvino.zalvitro.RunningProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import de.zalvitro.network.Network;

import eu.zalvino.zalvitro.InselNetwork;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JSlider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SLIDER: the slider in its node sets the constant written to the .insel file. */
class SliderTest extends PlacedBlock<SLIDER> {

	SliderTest() {
		super(SLIDER::new);
	}

	@Test
	void movedSliderIsWrittenAsAConstantLine(@TempDir Path dir) throws Exception {
		onEdt(() -> {
			block.constName.set("gain");
			List<JSlider> knobs = find(app.openPanelsOn(network).get(0), JSlider.class);
			assertEquals(1, knobs.size(), "the slider in the node");
			// Slider positions are thousandths of the constant: 250 is written as 0.25, and 0.8
			// shows as 800 further down.
			knobs.get(0).setValue(250); // a quarter of the way from 0 to 1
			return null;
		});

		File insel = dir.resolve("slider.insel").toFile();
		// writeInselFile is reached by reflection with its access check lifted; true is passed as
		// the export passes it.
		Method write = InselNetwork.class.getDeclaredMethod("writeInselFile", File.class, boolean.class);
		write.setAccessible(true);
		onEdt(() -> write.invoke(network, insel, true)); // as Export .insel File does
		List<String> lines = Files.readAllLines(insel.toPath(), StandardCharsets.UTF_8);
		// The constant's name line is followed by its value line, padded with spaces and tagged
		// with the SLIDER comment.
		int c = lines.indexOf("C   gain");
		assertTrue(c >= 0, String.join("\n", lines));
		assertTrue(lines.get(c + 1).matches(" +0\\.25 +% SLIDER.*"), lines.get(c + 1));
	}

	@Test
	void aSavedConstantStaysWhenTheDocumentIsOpenedAgain(@TempDir Path dir) throws Exception {
		File f = dir.resolve("slider.vseit").toFile();
		onEdt(() -> {
			block.constValue.set("0.8");
			return null;
		});
		answer(f, null);
		onEdt(network::saveAs);
		Network opened = onEdt(() -> {
			// Clearing the changed flag lets close end without a save question; the saved file is
			// then opened as a new network.
			network.setNetworkChanged(false);
			network.close();
			return app.openFile(f);
		});
		// Points network at the reopened one so the AfterEach closes it rather than the network
		// already closed.
		network = opened;
		assertFalse(opened.isNetworkChanged(), "showing the constant changes nothing");
		onEdt(() -> { // closed after the test, its changes discarded
			// Marked changed after the check, so the AfterEach close raises the Discard question
			// that clickFor waits for; without it, clickFor would fail after 10 seconds.
			opened.setNetworkChanged(true);
			return null;
		});
		SLIDER reopened = opened.allClientsOfClass(SLIDER.class).iterator().next();
		assertEquals("0.8", reopened.constValue.get());
		assertEquals(800, onEdt(() -> find(app.openPanelsOn(opened).get(0), JSlider.class).get(0).getValue()));
	}
}
