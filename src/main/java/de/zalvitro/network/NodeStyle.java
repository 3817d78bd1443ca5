/*
 * Holds the border width, dash pattern and colors of diagram nodes, keeps a BasicStroke built from
 * width and dash, and reads and writes them as a node-style XML element. A color may carry a theme
 * key: while the key is set, the getters look it up in UIManager and fall back to the stored
 * color, and storeTo writes the key instead of the encoded color. Changes to width or dash must go
 * through the setters so the cached stroke is rebuilt.
 */
package de.zalvitro.network;

import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.Line;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.ArrayList;

import javax.swing.UIManager;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/** Style of {@linkplain EntityNode diagram nodes}.<br>
 *  explicit value of {@link #setBorderWidth(float) border line} width<br>
 *  and {@link #setBorderStyle(float...) border style} (optional) which defines
 *  the manner the outline is dashed and can be seen as an array of values;
 *  positions with even index declare the length of line, and the other ones of space
 */
final class NodeStyle implements Cloneable {

    /** Width and dashing style of outline */
    private BasicStroke borderStroke;
    private float borderWidth;
    private float[] borderDash;

    /** Colors */
    private Color borderColor;
    private Color innerColor;
    
    /** Legacy coding of border and inner color of nodes */
    private static final String LEGACY_BORDER = "black";
    private static final String LEGACY_INNER = "7FFFFFFF";
    private static final String THEME_BORDER = "Component.borderColor";    // theme key
    private static final String THEME_INNER = "TextField.background";      // theme key
    /**
     * Non-null only when the color code contained a dot; such a key wins over the stored color in
     * the getters and in storeTo.
     */
    private String borderColorKey, innerColorKey;


    /**
     * Solid black border of width 2 with no inner color and no theme keys.
     */
    NodeStyle() {
        borderColor = Color.black;
        borderDash = null;
        borderWidth = 2;
        borderStroke = createStroke();
        innerColor = null;
    }

    NodeStyle(Contour contour) {
        Line lineInfo = contour.border();
        borderColor = ColorValue.decode(lineInfo.color());
        borderColorKey = themeKey(lineInfo.color());
        borderWidth = lineInfo.width();
        borderDash = lineInfo.dash();
        borderStroke = createStroke();
        innerColor = ColorValue.decode(contour.color());
        innerColorKey = themeKey(contour.color());
    }
    
    /** Returns the theme key out of the color specification,
     *  if the color is declared as one.
     */
    private static String themeKey(String colorCode) {
        // A code with a dot, such as "Component.borderColor", counts as a theme key; null or
        // dotless codes give null.
        return colorCode == null || !colorCode.contains(".") ? null : colorCode;
    }
    
    /** Returns the theme color with the specified key if one such is defined.
     *  Otherwise returns the specified color.
     */
    private static Color themeColor(String key, Color fallback) {
        // A key that the current look and feel does not define yields the fallback color.
        Color c = key==null ? null : UIManager.getColor(key);
        return c!=null ? c : fallback;
    }

    /**
     * Leaves both theme keys null; loadFrom sets them afterwards.
     */
    private NodeStyle(float bWidth, float[] bDash, Color bColor, Color iColor) {
        borderWidth = bWidth;
        borderDash = bDash;
        borderColor = bColor;
        borderStroke = createStroke();
        innerColor = iColor;
    }

    /**
     * Expects the reader on the node-style start tag and reads border-width, any number of dash
     * elements, border-color and inner-color in this order.
     */
    static NodeStyle loadFrom(XMLStreamReader reader) throws XMLStreamException {
        reader.next();     // consume start tag "node-style"
        float borderWidth = Float.parseFloat(Network.charDataOfNextElement(reader, "border-width"));
        reader.next();
        float[] borderDash = null;
        if (Network.isNextStartElement(reader, "dash")) {
            ArrayList<Float> dashes = new ArrayList<>(4);
            while (Network.isNextStartElement(reader, "dash")) {
                dashes.add(Float.parseFloat(reader.getElementText()));
                reader.next();
            }
            borderDash = new float[dashes.size()];
            for (int i=0; i<borderDash.length; i++) borderDash[i] = dashes.get(i);
        }
        String borderCode = Network.charDataOfNextElement(reader, "border-color");
        reader.next();
        String innerCode = Network.charDataOfNextElement(reader, "inner-color");
        reader.next();
        // The old default pair of colors is replaced by theme keys, so such nodes follow the
        // current theme.
        if (LEGACY_BORDER.equals(borderCode) && LEGACY_INNER.equalsIgnoreCase(innerCode)) {
            borderCode = THEME_BORDER;
            innerCode = THEME_INNER;
        }
        NodeStyle style = new NodeStyle(borderWidth, borderDash, ColorValue.decode(borderCode), ColorValue.decode(innerCode));
        style.borderColorKey = themeKey(borderCode);
        style.innerColorKey = themeKey(innerCode);
        return style;
    }

    void storeTo(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeCharacters("\n");
        writer.writeStartElement("node-style");
        writer.writeCharacters("\n");
        Network.writeCharDataElement(writer, "border-width", Float.toString(borderWidth));
        if (borderDash != null) {
            writer.writeCharacters("\n");
            for (float d : borderDash) Network.writeCharDataElement(writer, "dash", Float.toString(d));
        }
        writer.writeCharacters("\n");
        // Writing the key keeps the theme reference, so loading the file again restores it.
        Network.writeCharDataElement(writer, "border-color", borderColorKey!=null ? borderColorKey : ColorValue.encode(borderColor));
        writer.writeCharacters("\n");
        Network.writeCharDataElement(writer, "inner-color", innerColorKey!=null ? innerColorKey : ColorValue.encode(innerColor));
        writer.writeEndElement();
    }
    
    private BasicStroke createStroke() {
        // BasicStroke rejects a zero-length dash array, so an empty pattern becomes null, meaning
        // a solid line; the field itself is changed, so getBorderStyle then returns null.
        if (borderDash != null && borderDash.length == 0) borderDash = null;
        return new BasicStroke(borderWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10, borderDash, 0);
    }

    @Override
    protected NodeStyle clone() {
        // Object.clone copies shallowly: the copy shares the dash array and the stroke with this
        // style.
        NodeStyle copy = null;
        try {
            copy = (NodeStyle) super.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return copy;
    }

    void setBorderColor(Color color) {
        borderColor = color;
        // Dropping the key makes the explicit color take effect in getBorderColor and storeTo.
        borderColorKey = null;
    }

    Color getBorderColor() {
        return themeColor(borderColorKey, borderColor);
    }

    void setBorderWidth(float width) {
        borderWidth = width;
        // The stroke is rebuilt only when the width really differs from the current stroke's
        // width.
        if (borderWidth != borderStroke.getLineWidth()) borderStroke = createStroke();
    }

    float getBorderWidth() {
        return borderWidth;
    }

    void setBorderStyle(float... dash) {
        borderDash = dash;
        // Always rebuilds, since a new dash pattern cannot be compared cheaply.
        borderStroke = createStroke();
    }

    /**
     * Returns the internal array itself; changing it does not update the stroke.
     */
    float[] getBorderStyle() {
        return borderDash;
    }

    void setInnerColor(Color color) {
        innerColor = color;
        innerColorKey = null;
    }

    Color getInnerColor() {
        return themeColor(innerColorKey, innerColor);
    }

    BasicStroke getBorderStroke() {
        return borderStroke;
    }
}
