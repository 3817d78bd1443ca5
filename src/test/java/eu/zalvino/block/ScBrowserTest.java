package eu.zalvino.block;

import static eu.zalvino.block.BlockDialogs.*;
import static org.junit.jupiter.api.Assertions.*;

import de.zalvitro.network.Network;

import eu.zalvino.zalvitro.InselZalvitro;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The solar collector tab of SCETA over the stand-in collector catalogue. */
class ScBrowserTest {

	private InselZalvitro app;
	private Network network;
	private SCETA sceta;
	private JDialog editor;

	@BeforeEach
	void placeSceta() throws Exception {
		app = app();
		network = onEdt(app::createNewNetworkAndEditor);
		sceta = place(network, new SCETA());
	}

	@AfterEach
	void close() throws Exception {
		if (editor != null)
			closeEditor(editor);
		closeDiscarding(app, network);
	}

	@Test
	void chosenCollectorWritesItsIdAndValuesOnOk() throws Exception {
		editor = openEditor(sceta);
		assertTrue(field(editor, "0.837").isEditable(), "a new SCETA has its own parameters");
		click(editor, app.i18n("ProductBrowser.Label.ChooseType"));
		select(editor, "Sample Tube Ltd");
		select(editor, "ST-HP 30 (heat pipe)");
		assertFalse(field(editor, "0.008").isEditable(), "a chosen collector's values are not edited");
		click(editor, "OK");
		assertEquals("000202", sceta.sp1.get());
		assertEquals(List.of("0.76", "0.717", "1.18", "0.008", "5100.0"),
				List.of(sceta.bp1.get(), sceta.bp2.get(), sceta.bp3.get(), sceta.bp4.get(), sceta.bp5.get()));
	}

	@Test
	void okWithNoCollectorChosenAsksForOne() throws Exception {
		editor = openEditor(sceta);
		click(editor, app.i18n("ProductBrowser.Label.ChooseType"));
		select(editor, "Example Solarthermie GmbH");
		assertEquals(app.i18n("ProductBrowser.Info.PleaseChoose"), clickForMessage(editor, "OK"));
		assertTrue(editor.isShowing(), "the editor stays open");
	}

	@Test
	void collectorIdNotInTheDataSelectsNothing() throws Exception {
		onEdt(() -> {
			sceta.sp1.set("000101");
			return null;
		});
		editor = openEditor(sceta);
		assertEquals("EX-FK 2.5 (flat plate)", listHolding(editor, "EX-FK 2.5 (flat plate)").getSelectedValue(),
				"the block's collector is selected");
		closeEditor(editor);
		onEdt(() -> {
			sceta.sp1.set("999999");
			return null;
		});
		editor = openEditor(sceta);
		assertTrue(find(editor, JList.class).stream().allMatch(l -> l.getSelectedIndex() < 0));
	}
}
