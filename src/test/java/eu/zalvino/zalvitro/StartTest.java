/*
 * Starts the program and checks that its main window lists the seven menus in order and has a
 * network editor open. Each toolbar button must have a tooltip and an icon and lie fully inside
 * the toolbar's width.
 */
package eu.zalvino.zalvitro;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;

class StartTest {

	@Test
	void mainOpensTheMainWindowWithItsMenusAndAnEmptyEditor() throws Exception {
		InselZalvitro app = RunningProgram.start();
		JFrame main = null;
		// The main window is the showing JFrame that has a menu bar.
		for (Frame f : Frame.getFrames())
			if (f instanceof JFrame && f.isShowing() && ((JFrame) f).getJMenuBar() != null)
				main = (JFrame) f;
		assertNotNull(main, "main window");
		JMenuBar bar = main.getJMenuBar();
		List<String> menus = new ArrayList<>();
		for (int i = 0; i < bar.getMenuCount(); i++)
			menus.add(bar.getMenu(i).getText());
		assertEquals(List.of("File", "Edit", "Simulation", "User Blocks", "Tools", "Window", "Help"), menus);
		assertFalse(app.openPanelsOn(app.currentNetwork()).isEmpty(), "an open network editor");
		JToolBar toolBar = RunningProgram.find(main, JToolBar.class).get(0);
		for (AbstractButton b : RunningProgram.find(toolBar, AbstractButton.class)) {
			assertNotNull(b.getToolTipText(), b.getText());
			assertNotNull(b.getIcon(), b.getToolTipText());
			// The button's right edge must not pass the toolbar's width, so no button is cut off.
			assertTrue(b.getX() + b.getWidth() <= toolBar.getWidth(), b.getToolTipText() + " on screen");
		}
	}
}
