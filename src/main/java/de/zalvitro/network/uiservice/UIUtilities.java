/*
 * Static Swing helpers for detecting the operating system, swapping in the look-and-feel font,
 * loading icons, building menu accelerators, keeping a window on screen, building rows of
 * equal-sized buttons and downscaling images. The methods do not call each other except for the
 * command-row builders. The only shared state is the three OS flags, computed once from the
 * os.name property, and the menu shortcut mask, read once from the default toolkit when the class
 * loads.
 */
package de.zalvitro.network.uiservice;

import com.formdev.flatlaf.extras.FlatSVGIcon;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

public class UIUtilities {
	/**
	 * Each flag is a case-insensitive prefix test of os.name, evaluated once at class
	 * initialization; on any other system all three stay false.
	 */
	public static final boolean IS_MAC_OSX = System.getProperty("os.name").toLowerCase().startsWith("mac os x");
	public static final boolean IS_LINUX = System.getProperty("os.name").toLowerCase().startsWith("linux");
	public static final boolean IS_WINDOWS = System.getProperty("os.name").toLowerCase().startsWith("windows");

	public static boolean isMacLookAndFeel() {
		// True only on macOS while the installed look and feel reports itself as native.
		return IS_MAC_OSX && UIManager.getLookAndFeel().isNativeLookAndFeel();
	}

	/**
	 * Uses font for system font in laf.
	 * @param font
	 * @return font with preserved style and size but name of system font
	 */
	public static Font uiFont(final Font font) {
		final Font laf = UIManager.getFont("defaultFont");
		final String family = font.getFamily();
		// Only the logical families SansSerif and Dialog are replaced; any concrete family is
		// returned unchanged, as is every font when the look and feel defines no defaultFont. For
		// example, Dialog bold 12 becomes the defaultFont family, bold, size 12.
		final boolean logical = family.equals(Font.SANS_SERIF) || family.equals(Font.DIALOG);
		return (laf != null && logical) ? laf.deriveFont(font.getStyle(), font.getSize2D()) : font;
	}
	
	public static ImageIcon loadIcon(final Class<?> cls, final String path) {
		// An SVG sibling is preferred, so "icons/open.png" is first looked up as "icons/open.svg";
		// the regex rewrites only a trailing .png, .gif or .jpg, so any other path is looked up
		// unchanged.
		final URL svgUrl = cls.getResource(path.replaceFirst("\\.(png|gif|jpg)$", ".svg"));
		if (svgUrl != null)
		{
			return new FlatSVGIcon(svgUrl);
		}
		final URL url = cls.getResource(path);
		// Returns null when neither resource exists, so callers must check the result.
		return (url == null) ? null : new ImageIcon(url);
	}
	
	/**
	 * The toolkit's menu shortcut modifier (Command on macOS, Ctrl elsewhere) is read once, and is
	 * shared by the accelerator builders and the key test.
	 */
	private static final int META_OR_CTRL_MASK = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
	
	public static KeyStroke getAccelerator(final int keyCode) {
		return KeyStroke.getKeyStroke(keyCode, META_OR_CTRL_MASK);
	}
	public static KeyStroke getAcceleratorWithShift(final int keyCode) {
		return KeyStroke.getKeyStroke(keyCode, InputEvent.SHIFT_MASK | META_OR_CTRL_MASK);
	}

	public static boolean isMetaOrCtrlKeyDown(InputEvent ev){
		// True whenever the shortcut modifier bit is set in the event's modifiers, regardless of
		// which other modifiers are also held.
		return (ev.getModifiers() & META_OR_CTRL_MASK)!=0;
	}

	public static File platformDocumentsDirectory(){
		final File docDir = FileSystemView.getFileSystemView().getDefaultDirectory();
		// The Documents folder is built from the path only; its existence is not checked.
		if(UIUtilities.IS_MAC_OSX){
			return new File(docDir, "Documents");
		}
		else{
			return docDir;
		}
		
	}

	/**
	 * @param window
	 * @param screenCfg the screen configuration in which it should be shown.
	 */
	public static void showWindowCompletelyOnScreen(Window window, GraphicsConfiguration screenCfg, int inset) {
		  Rectangle target = screenCfg.getBounds();
		  Insets ins = Toolkit.getDefaultToolkit().getScreenInsets(screenCfg);
		  // The usable area is reduced by the taskbar or menu-bar insets and then by inset on
		  // every side; for example, a 1920x1080 screen with a bottom inset of 40 and inset 10
		  // gives x=10, y=10, w=1900, h=1020.
		  target.setBounds( target.x + ins.left + inset, 
				  target.y + ins.top + inset,
				  target.width - ins.left - ins.right - inset - inset,
				  target.height - ins.top - ins.bottom- inset - inset);
		  Rectangle rect = window.getBounds();
		  // Width is clamped before positioning, so shifting the window left can never push it
		  // past the target's left edge; for example, x=1500 with w=600 has its right edge at
		  // 2100, beyond 1910, so it moves to x=1310.
		  rect.width = Math.min(rect.width, target.width);
		  if ( rect.x < target.x )
			rect.x = target.x;
		  else {
			int winRight = rect.x + rect.width;
			int targetRight = target.x + target.width;
			if ( winRight > targetRight )
			  rect.x -= winRight - targetRight;
		  }
		  // The vertical axis follows the same rule: clamp the height, then snap to the top or
		  // shift up by the overflow.
		  rect.height = Math.min(rect.height, target.height);
		  if ( rect.y < target.y )
			rect.y = target.y;
		  else {
			int winBottom = rect.y + rect.height;
			int targetBottom = target.y + target.height;
			if ( winBottom > targetBottom )
			  rect.y -= winBottom - targetBottom;
		  }
		  // The window may shrink or move, but it never grows.
		  window.setBounds(rect);
	}
	public static JPanel getCommandRow(final JComponent[] comps, final int alignment) {
		// Uses a FlowLayout with 6-pixel gaps and no extra padding on the buttons.
		return getCommandRow(comps,0,0,new FlowLayout(alignment, 6, 6));
	}
	public static JPanel getCommandRow(final JComponent[] comps, final int insetX, final int insetY, final FlowLayout flowLayout) {
		// Sizes are equalized before the components are added, so each component's preferred and
		// maximum size becomes the largest preferred size plus the insets.
		equalizeSizes(comps,insetX,insetY);
		final JPanel panel = new JPanel(flowLayout);
		for (final JComponent comp : comps) {
			panel.add(comp);
		}
		return panel;
	}
	/**
	 * The maximum width and the maximum height are found independently and may come from different
	 * components; for example, 80x25 and 60x30 with insetX 4 both become 84x30. Each component
	 * gets its own copy of the Dimension, and an empty array changes nothing.
	 */
	private static void equalizeSizes(Component[] components, int insetX, int insetY) {
		final Dimension targetSize = new Dimension(0,0);
		for (Component comp : components) {
			final Dimension preferredSize = comp.getPreferredSize();
			final double width = Math.max(targetSize.getWidth(), preferredSize.getWidth());
			final double height = Math.max(targetSize.getHeight(), preferredSize.getHeight());
			targetSize.setSize(width, height);
		}
		for (Component comp : components) {
			final Dimension s = (Dimension) targetSize.clone();
			s.width += insetX;
			s.height += insetY;
			comp.setPreferredSize(s);
			comp.setMaximumSize(s);
		}
	}
   public static BufferedImage getScaledInstance(BufferedImage img,
                                           int targetWidth,
                                           int targetHeight,
                                           Object hint,
                                           boolean higherQuality)
{
    int w, h;
    int srcWidth = img.getWidth();
    int srcHeight = img.getHeight();
       // A negative target dimension is derived from the aspect ratio using truncating integer
       // division; for example, 400x300 with width 200 and height -1 gives 200x150. If both are
       // negative, the source size is kept.
       if(targetWidth < 0){
           if(targetHeight < 0){
               targetWidth = srcWidth;
               targetHeight = srcHeight;
           }
           else {
               targetWidth = targetHeight * srcWidth / srcHeight;
           }
       }
       else if(targetHeight < 0){
           targetHeight = targetWidth * srcHeight/srcWidth;
       }
    // An opaque source gets an RGB buffer; anything else gets ARGB, so transparency survives
    // scaling.
    int type = (img.getTransparency() == BufferedImage.OPAQUE) ?
               BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
    BufferedImage ret = img;

    // Use multi-step technique: start with original size, then
    // scale down in multiple passes with drawImage()
    // until the target size is reached
    if (higherQuality) {
        w = srcWidth;
        h = srcHeight;
    }
    else {
        w = targetWidth;
        h = targetHeight;
    }

    // When either starting dimension is already at or below its target (always the case without
    // higherQuality, or when enlarging), scaling is done in a single direct pass.
    if(w <= targetWidth || h <= targetHeight){
        higherQuality = false;
        w = targetWidth;
        h = targetHeight;
    }

    // Each pass halves any dimension still above its target, clamped to the target; for example, a
    // width of 1000 aiming at 300 goes to 500, then to 300. At least one pass always runs, so a
    // new image is returned even when the size does not change.
    do {
        if (higherQuality && w > targetWidth) {
            w /= 2;
            if (w < targetWidth) {
                w = targetWidth;
            }
        }

        if (higherQuality && h > targetHeight) {
            h /= 2;
            if (h < targetHeight) {
                h = targetHeight;
            }
        }

        BufferedImage tmp = new BufferedImage(w, h, type);
        Graphics2D g2 = tmp.createGraphics();
        // The hint is passed as the interpolation value, so it must be one of the RenderingHints
        // interpolation constants.
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
        g2.drawImage(ret, 0, 0, w, h, null);
        g2.dispose();

        // Each pass draws from the previous pass's output, not from the original image.
        ret = tmp;
    } while (w != targetWidth || h != targetHeight);

    return ret;
}

}
