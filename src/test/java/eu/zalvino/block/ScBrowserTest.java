/*
 * Drives the solar collector tab of SCETA's editor. A new block starts with editable own
 * parameters. After Choose Type, picking a maker and a collector locks the fields, and OK writes
 * the collector's id to sp1 and its five values to bp1 to bp5. OK with only a maker chosen shows
 * the choose prompt and keeps the editor open. An id absent from the catalogue leaves all lists
 * unselected.
 */
package eu.zalvino.block;

import static eu.zalvino.block.BlockDialogs.*;
import static eu.zalvino.zalvitro.RunningProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JList;

import org.junit.jupiter.api.Test;

/** The solar collector tab of SCETA over the stand-in collector catalogue. */
class ScBrowserTest extends PlacedBlock<SCETA> {

	ScBrowserTest() {
		super(SCETA::new);
	}

	@Test
	void chosenCollectorWritesItsIdAndValuesOnOk() throws Exception {
		editor = openEditor(block);
		assertTrue(field(editor, "0.837").isEditable(), "a new SCETA has its own parameters");
		// The button switches from own parameters to the catalogue lists that select then
		// searches.
		click(editor, app.i18n("ProductBrowser.Label.ChooseType"));
		select(editor, "Sample Tube Ltd");
		select(editor, "ST-HP 30 (heat pipe)");
		assertFalse(field(editor, "0.008").isEditable(), "a chosen collector's values are not edited");
		click(editor, "OK");
		// sp1 holds the catalogue id, not the names shown in the lists.
		assertEquals("000202", block.sp1.get());
		assertEquals(List.of("0.76", "0.717", "1.18", "0.008", "5100.0"),
				List.of(block.bp1.get(), block.bp2.get(), block.bp3.get(), block.bp4.get(), block.bp5.get()));
	}

	@Test
	void okWithNoCollectorChosenAsksForOne() throws Exception {
		editor = openEditor(block);
		click(editor, app.i18n("ProductBrowser.Label.ChooseType"));
		select(editor, "Example Solarthermie GmbH");
		assertEquals(app.i18n("ProductBrowser.Info.PleaseChoose"), clickForMessage(editor, "OK"));
		assertTrue(editor.isShowing(), "the editor stays open");
	}

	@Test
	void collectorIdNotInTheDataSelectsNothing() throws Exception {
		onEdt(() -> {
			// A known id set before opening must be selected when the editor shows.
			block.sp1.set("000101");
			return null;
		});
		editor = openEditor(block);
		assertEquals("EX-FK 2.5 (flat plate)", listHolding(editor, "EX-FK 2.5 (flat plate)").getSelectedValue(),
				"the block's collector is selected");
		closeEditor(editor);
		onEdt(() -> {
			block.sp1.set("999999");
			return null;
		});
		editor = openEditor(block);
		assertTrue(find(editor, JList.class).stream().allMatch(l -> l.getSelectedIndex() < 0));
	}
}
