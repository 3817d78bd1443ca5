package eu.zalvino.block;

import static eu.zalvino.block.BlockDialogs.*;
import static eu.zalvino.zalvitro.RunningProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** SCREEN1G: the value the simulation hands to the block is shown in its node. */
class ScreenTest extends PlacedBlock<SCREEN1G> {

	ScreenTest() {
		super(SCREEN1G::new);
	}

	@Test
	void aNumberAndNotANumberAreShown() throws Exception {
		// The first text field in the block's node panel shows the value.
		JTextField shown = onEdt(() -> find(app.openPanelsOn(network).get(0), JTextField.class).get(0));
		onEdt(() -> {
			// Reset first, as a run would, before values arrive.
			block.resetSimulation(); // as the simulation's start does
			// One input, 12.5, and no outputs.
			block.updateInOut(1, new double[] { 12.5 }, 0, new double[0]);
			return null;
		});
		assertEquals("12.5", shown.getText().strip());
		onEdt(() -> {
			block.updateInOut(1, new double[] { Double.NaN }, 0, new double[0]);
			return null;
		});
		// NaN is shown as "NaN", not left blank.
		assertEquals("NaN", shown.getText().strip());
	}
}
