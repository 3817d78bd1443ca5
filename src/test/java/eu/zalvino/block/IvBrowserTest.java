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

/** The inverter tab of IVP over the stand-in inverter data. */
class IvBrowserTest {

	private InselZalvitro app;
	private Network network;
	private IVP ivp;
	private JDialog editor;

	@BeforeEach
	void placeIvp() throws Exception {
		app = app();
		network = onEdt(app::createNewNetworkAndEditor);
		ivp = place(network, new IVP());
	}

	@AfterEach
	void close() throws Exception {
		if (editor != null)
			closeEditor(editor);
		closeDiscarding(app, network);
	}

	@Test
	void chosenInverterWritesItsIdAndValuesOnOk() throws Exception {
		editor = openEditor(ivp);
		select(editor, "Fronius USA");
		select(editor, "Symo 10.0-3 480 [480V]");
		assertFalse(field(editor, "0.00431").isEditable(), "a chosen inverter's values are not edited");
		click(editor, "OK");
		assertEquals("Fronius USA: Symo 10.0-3 480 [480V]", ivp.sp1.get());
		assertEquals(List.of("9995.0", "0.00431", "0.00912", "0.01124"),
				List.of(ivp.bp1.get(), ivp.bp2.get(), ivp.bp3.get(), ivp.bp4.get()));

		editor = openEditor(ivp);
		click(editor, app.i18n("ProductBrowser.Label.EditParam"));
		assertTrue(field(editor, "0.00912").isEditable(), "own parameters are edited");
		click(editor, "OK");
		assertEquals(IVP.COSTUM_PARAMETERS, ivp.sp1.get());
	}

	@Test
	void okWithNoInverterChosenAsksForOne() throws Exception {
		editor = openEditor(ivp);
		select(editor, "Fronius USA");
		assertEquals(app.i18n("ProductBrowser.Info.PleaseChoose"), clickForMessage(editor, "OK"));
		assertTrue(editor.isShowing(), "the editor stays open");
	}

	@Test
	void inverterIdNotInTheDataSelectsNothing() throws Exception {
		editor = openEditor(ivp);
		assertEquals("SB50-1SP-US-41 {240V}", listHolding(editor, "SB50-1SP-US-41 {240V}").getSelectedValue(),
				"the block's inverter is selected");
		closeEditor(editor);
		onEdt(() -> {
			ivp.sp1.set("No such inverter");
			return null;
		});
		editor = openEditor(ivp);
		assertTrue(find(editor, JList.class).stream().allMatch(l -> l.getSelectedIndex() < 0));
	}
}
