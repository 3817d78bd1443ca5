package eu.zalvino.zalvitro;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

class StartTest {

	@Test
	void mainOpensTheMainWindowWithItsMenusAndAnEmptyEditor() throws Exception {
		InselZalvitro app = RunningProgram.start();
		JFrame main = null;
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
	}
}
