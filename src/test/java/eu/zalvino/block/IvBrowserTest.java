/*
 * Drives the inverter tab of IVP's editor on a placed block. Choosing a manufacturer and a model
 * and pressing OK copies the model's name and four values into the block. Switching to own
 * parameters marks sp1 with IVP.CUSTOM_PARAMETERS. OK without a model keeps the editor open with a
 * prompt. An id absent from the data leaves every list unselected.
 */
package eu.zalvino.block;

import static eu.zalvino.block.BlockDialogs.*;
import static eu.zalvino.zalvitro.RunningProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JList;

import org.junit.jupiter.api.Test;

/** The inverter tab of IVP over the stand-in inverter data. */
class IvBrowserTest extends PlacedBlock<IVP> {

	IvBrowserTest() {
		super(IVP::new);
	}

	@Test
	void chosenInverterWritesItsIdAndValuesOnOk() throws Exception {
		editor = openEditor(block);
		// select finds a list by the entry's text, so the model entry can only be found once a
		// list shows it, here after the manufacturer is chosen.
		select(editor, "Fronius USA");
		select(editor, "Symo 10.0-3 480 [480V]");
		assertFalse(field(editor, "0.00431").isEditable(), "a chosen inverter's values are not edited");
		click(editor, "OK");
		// sp1 joins manufacturer and model with ": ", and bp1 to bp4 hold the values as strings.
		assertEquals("Fronius USA: Symo 10.0-3 480 [480V]", block.sp1.get());
		assertEquals(List.of("9995.0", "0.00431", "0.00912", "0.01124"),
				List.of(block.bp1.get(), block.bp2.get(), block.bp3.get(), block.bp4.get()));

		editor = openEditor(block);
		// Reopened on the chosen model, the editor switches to own parameters, whose fields become
		// editable.
		click(editor, app.i18n("ProductBrowser.Label.EditParam"));
		assertTrue(field(editor, "0.00912").isEditable(), "own parameters are edited");
		click(editor, "OK");
		assertEquals(IVP.CUSTOM_PARAMETERS, block.sp1.get());
	}

	@Test
	void okWithNoInverterChosenAsksForOne() throws Exception {
		editor = openEditor(block);
		select(editor, "Fronius USA");
		assertEquals(app.i18n("ProductBrowser.Info.PleaseChoose"), clickForMessage(editor, "OK"));
		assertTrue(editor.isShowing(), "the editor stays open");
	}

	@Test
	void inverterIdNotInTheDataSelectsNothing() throws Exception {
		editor = openEditor(block);
		// A new block already names this model in sp1, so the editor opens with it selected.
		assertEquals("SB50-1SP-US-41 {240V}", listHolding(editor, "SB50-1SP-US-41 {240V}").getSelectedValue(),
				"the block's inverter is selected");
		closeEditor(editor);
		// sp1 is changed while the editor is closed, so the next opening reads the new id.
		onEdt(() -> {
			block.sp1.set("No such inverter");
			return null;
		});
		editor = openEditor(block);
		assertTrue(find(editor, JList.class).stream().allMatch(l -> l.getSelectedIndex() < 0));
	}
}
