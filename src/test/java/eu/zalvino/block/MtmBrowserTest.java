/*
 * Drives the weather station tab of MTM's editor, where combo boxes narrow continent, country and
 * city, each found by an item it lists rather than by a component name. Choosing a continent makes
 * its first country and city current and shows that city's latitude and a climate table. OK writes
 * the city to sp1, and closing without OK leaves sp1 as it was. A city absent from the data opens
 * on Europe and Germany.
 */
package eu.zalvino.block;

import static eu.zalvino.block.BlockDialogs.*;
import static eu.zalvino.zalvitro.RunningProgram.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/** The weather station tab of MTM over the stand-in station data. */
class MtmBrowserTest extends PlacedBlock<MTM> {

	MtmBrowserTest() {
		super(MTM::new);
	}

	@Test
	void chosenCityIsWrittenOnOkAndSelectedAgain() throws Exception {
		editor = openEditor(block);
		onEdt(() -> {
			JComboBox<?> continents = boxHolding("Africa");
			// The continent box is found by one of its items, and then its first item is chosen;
			// the country and city boxes are expected to follow to Kenya and Nairobi.
			continents.setSelectedItem(continents.getItemAt(0));
			return null;
		});
		assertEquals("Kenya", String.valueOf(boxHolding("Kenya").getSelectedItem()));
		assertEquals("Nairobi", String.valueOf(boxHolding("Nairobi").getSelectedItem()));
		assertTrue(find(editor, JTextComponent.class).stream().anyMatch(f -> f.getText().trim().equals("1.29° South")),
				"latitude of Nairobi");
		JTable climate = find(editor, JTable.class).get(0);
		assertEquals(13, climate.getRowCount(), "twelve months and the year");
		// assertEquals boxes 255 as an Integer, so the cell must hold an Integer, not a Double or
		// a Long.
		assertEquals(255, climate.getValueAt(0, 1), "January's irradiance, in whole W/m²");
		click(editor, "OK");
		assertEquals("Nairobi", block.sp1.get());

		editor = openEditor(block);
		onEdt(() -> {
			JComboBox<?> continents = boxHolding("Africa");
			continents.setSelectedItem(continents.getItemAt(2)); // Europe
			return null;
		});
		// Removing the editor without OK must leave sp1 at Nairobi, which the reopened editor
		// selects again.
		closeEditor(editor); // without OK
		editor = openEditor(block);
		assertEquals("Nairobi", String.valueOf(boxHolding("Nairobi").getSelectedItem()), "the block's city");
	}

	@Test
	void cityNotInTheDataFallsBackToEurope() throws Exception {
		onEdt(() -> {
			block.sp1.set("Atlantis");
			return null;
		});
		editor = openEditor(block);
		// The continent box is found through Africa, one of its items, while its selection is
		// Europe.
		assertEquals("Europe", String.valueOf(boxHolding("Africa").getSelectedItem()));
		assertEquals("Germany", String.valueOf(boxHolding("Germany").getSelectedItem()));
	}

	/**
	 * Searches the editor field, so it works only after openEditor has set it; the first box that
	 * lists the item wins.
	 */
	private JComboBox<?> boxHolding(String item) {
		for (JComboBox<?> box : find(editor, JComboBox.class))
			for (int i = 0; i < box.getItemCount(); i++)
				if (item.equals(String.valueOf(box.getItemAt(i))))
					return box;
		throw new AssertionError("no box holds " + item);
	}
}
