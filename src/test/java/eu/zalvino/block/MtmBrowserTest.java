package eu.zalvino.block;

import static eu.zalvino.block.BlockDialogs.*;
import static org.junit.jupiter.api.Assertions.*;

import de.zalvitro.network.Network;

import eu.zalvino.zalvitro.InselZalvitro;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The weather station tab of MTM over the stand-in station data. */
class MtmBrowserTest {

	private InselZalvitro app;
	private Network network;
	private MTM mtm;
	private JDialog editor;

	@BeforeEach
	void placeMtm() throws Exception {
		app = app();
		network = onEdt(app::createNewNetworkAndEditor);
		mtm = place(network, new MTM());
	}

	@AfterEach
	void close() throws Exception {
		if (editor != null)
			closeEditor(editor);
		closeDiscarding(app, network);
	}

	@Test
	void chosenCityIsWrittenOnOkAndSelectedAgain() throws Exception {
		editor = openEditor(mtm);
		onEdt(() -> {
			JComboBox<?> continents = boxHolding("Africa");
			continents.setSelectedItem(continents.getItemAt(0));
			return null;
		});
		assertEquals("Kenya", String.valueOf(boxHolding("Kenya").getSelectedItem()));
		assertEquals("Nairobi", String.valueOf(boxHolding("Nairobi").getSelectedItem()));
		assertTrue(find(editor, JTextComponent.class).stream().anyMatch(f -> f.getText().trim().equals("1.29° South")),
				"latitude of Nairobi");
		JTable climate = find(editor, JTable.class).get(0);
		assertEquals(13, climate.getRowCount(), "twelve months and the year");
		assertEquals(255, climate.getValueAt(0, 1), "January's irradiance, in whole W/m²");
		click(editor, "OK");
		assertEquals("Nairobi", mtm.sp1.get());

		editor = openEditor(mtm);
		onEdt(() -> {
			JComboBox<?> continents = boxHolding("Africa");
			continents.setSelectedItem(continents.getItemAt(2)); // Europe
			return null;
		});
		closeEditor(editor); // without OK
		editor = openEditor(mtm);
		assertEquals("Nairobi", String.valueOf(boxHolding("Nairobi").getSelectedItem()), "the block's city");
	}

	@Test
	void cityNotInTheDataFallsBackToEurope() throws Exception {
		onEdt(() -> {
			mtm.sp1.set("Atlantis");
			return null;
		});
		editor = openEditor(mtm);
		assertEquals("Europe", String.valueOf(boxHolding("Africa").getSelectedItem()));
		assertEquals("Germany", String.valueOf(boxHolding("Germany").getSelectedItem()));
	}

	private JComboBox<?> boxHolding(String item) {
		for (JComboBox<?> box : find(editor, JComboBox.class))
			for (int i = 0; i < box.getItemCount(); i++)
				if (item.equals(String.valueOf(box.getItemAt(i))))
					return box;
		throw new AssertionError("no box holds " + item);
	}
}
