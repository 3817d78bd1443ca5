package de.zalvitro.network;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.UIManager;

/** Comparable extension of Color, enriched by its color code. */
public class ColorValue extends Color implements Comparable<ColorValue> {
  // Named colors, checked after the look-and-feel keys of the UIManager
  private static final HashMap<String,Color> COLOR_TABLE =
      new HashMap<String,Color>();
  
  static {
    COLOR_TABLE.put("black", Color.black);
    COLOR_TABLE.put("blue", Color.blue);
    COLOR_TABLE.put("cyan", Color.cyan);
    COLOR_TABLE.put("darkGray", Color.darkGray);
    COLOR_TABLE.put("gray", Color.gray);
    COLOR_TABLE.put("green", Color.green);
    COLOR_TABLE.put("lightGray", Color.lightGray);
    COLOR_TABLE.put("magenta", Color.magenta);
    COLOR_TABLE.put("orange", Color.orange);
    COLOR_TABLE.put("pink", Color.pink);
    COLOR_TABLE.put("red", Color.red);
    COLOR_TABLE.put("white", Color.white);
    COLOR_TABLE.put("yellow", Color.yellow);
    
    COLOR_TABLE.put("Actions.Red", new Color(205, 16, 118));
    COLOR_TABLE.put("Actions.Blue" , new Color(16, 78, 139));
    COLOR_TABLE.put("Actions.Yellow", new Color(237, 162, 0));
    COLOR_TABLE.put("Actions.Green", new Color(89, 168, 105));
    
    COLOR_TABLE.put("TextField.inactiveBackground", new Color(242,242,242));
    COLOR_TABLE.put("TextField.foreground", new Color(0,0,0));
    COLOR_TABLE.put("TextField.selectionBackground", new Color(38,117,191));
    COLOR_TABLE.put("TextField.selectionForeground", new Color(255,255,255));
  }

  /** Parses a three or four byte hexadecimal color code. Returns null if "none"
   * is passed as {@code colorCode}. In addition, the parameter can also be a
   * color key of the {@link UIManager} or the name of a predefined color,
   * e.g., "red". If {@code colorCode} is neither of these nor a three or four
   * byte hexadecimal number, an {@link IllegalArgumentException} is thrown.
   * @param colorCode A color code of the form "value" or "alpha value", where
   * value is the RGB value in hexadecimal notation and alpha is the prefix with
   * the alpha value in hexadecimal notation. If alpha is not given, it is
   * assumed to be 0xFF.
   * @return the decoded color, or null for "none"
   * @throws IllegalArgumentException if the code cannot be decoded */
  public static Color decode(String colorCode) throws IllegalArgumentException {
    if (colorCode.equalsIgnoreCase("none")) {
      return null;
    }
    // Look-and-feel keys are checked before the named colors, so a key the UIManager defines wins
    // over a table entry with the same name, such as "TextField.foreground".
    Color col = UIManager.getColor(colorCode);
    if (col != null) {
      return col;
    } else if ((col = COLOR_TABLE.get(colorCode)) != null) {
      return col;
    } else {
      String alphaCode = "FF";
      // Eight characters carry a leading alpha byte: "80FF0000" gives alpha 0x80 over the value
      // FF0000.
      if (colorCode.length() == 8) {
        alphaCode = colorCode.substring(0, 2);
        colorCode = colorCode.substring(2);
      }
      if (colorCode.length() != 6) {
        throw new IllegalArgumentException(colorCode + " should be either a "
            + "three or four byte hexadecimal color code,\nor a Color defined "
            + "as a key in " + UIManager.getSystemLookAndFeelClassName()
            + " .");
      }
      try {
        int c = Integer.parseInt(colorCode, 16);
        int a = Integer.parseInt(alphaCode, 16);
        // For "1A2B3C" this gives red 0x1A = 26, green 0x2B = 43 and blue 0x3C = 60.
        return new Color(c >> 16 & 0xFF, c >> 8 & 0xFF, c & 0xFF, a);
      } catch (NumberFormatException ex) {
        throw new IllegalArgumentException(colorCode + " is not a three or "
            + "four byte hexadecimal color code!");
      }
    }
  }
  
  /** Encodes a color as the name of a predefined color or as a hexadecimal
   * color code.
   * @param color The color to turn into a color code.
   * @return the name of a predefined color, a three byte hexadecimal color
   * code if the color is opaque, a four byte one otherwise, or "none" if color
   * is null. */
  public static String encode(Color color) {
    if (color == null) {
      return "none";
    } else {
      // HashMap order is unspecified. A color shared by two names, such as opaque black for
      // "black" and "TextField.foreground", may be encoded as either.
      for (Map.Entry<String,Color> entry : COLOR_TABLE.entrySet()) {
        // A name is returned only if decoding it gives this color back. A table key that the look
        // and feel maps to another color is passed over.
        if (entry.getValue().equals(color)
            && color.equals(decode(entry.getKey()))) {
          return entry.getKey();
        }
      }
      // Pad to four bytes, then drop an opaque alpha byte
      StringBuilder buf = new StringBuilder(
        Integer.toHexString(color.getRGB()).toUpperCase());
      // getRGB holds alpha in the top byte, and toHexString drops leading zeros. Alpha 0x0A over
      // 00FF00 gives "AFF00", which padding turns into "0A00FF00"; opaque red "FFFF0000" becomes
      // "FF0000".
      assert buf.length() < 9;
      while (buf.length() < 8) {
        buf.insert(0, '0');
      }
      if (buf.charAt(0) == 'F' && buf.charAt(1) == 'F') {
        return buf.substring(2);
      } else {
        return buf.toString();
      }
    }
  }
  
  /** The perceived brightness of a color: the square root of the weighted sum
   * of the squared components, with red weighted 0.241, green 0.691 and blue
   * 0.068. */
  public static int brightness(Color c) {
    // The weights sum to 1.0, so the result runs from 0 for black to 255 for white, truncated.
    return (int) Math.sqrt(c.getRed() * c.getRed() * 0.241
        + c.getGreen() * c.getGreen() * 0.691 + c.getBlue() * c.getBlue() * 0.068);
  }
  
  private final String hexadecimalEncoding;

  /** Overrides the transparency leaving the RGB part unchanged. Then gets
   * its color code.
   * @param c The color providing the RGB part
   * @param transparency A value >= 0 and <= 1 */
  public ColorValue(Color c, float transparency) {
    super(c.getRed(), c.getGreen(), c.getBlue(),
        (int) (transparency * 0xFF + 0.5));
    hexadecimalEncoding = encode(this);
  }

  public ColorValue(String colorCode) {
    super(decode(colorCode).getRGB(), true);
    // The code is kept as given, so compareTo orders by this text. "red" and "FF0000" are equal as
    // Colors, yet they do not compare as 0.
    hexadecimalEncoding = colorCode;
  }
  
  public String colorCode() { return hexadecimalEncoding; }
  
  @Override public int compareTo(ColorValue other) {
    return hexadecimalEncoding.compareTo(other.hexadecimalEncoding);
  }
}
