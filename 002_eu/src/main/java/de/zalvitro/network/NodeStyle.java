package de.zalvitro.network;

import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.Line;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.ArrayList;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Used to store information about the contour of a node (border and inner color)
 * thereby having the border parameters as a BasicStroke ready to use for painting. 
 */
final class NodeStyle implements Cloneable {
 
// -------------------- Attributes ---------------------------------------------------------
    
    private BasicStroke borderStroke;
    private float borderWidth;
    private float[] borderDash;
    private Color borderColor;
    
    private Color innerColor;

// -------------------- Methods ------------------------------------------------------------
    
    NodeStyle() {
        borderColor = Color.black;
        borderDash = null;
        borderWidth = 2;
        borderStroke = createStroke();
        innerColor = null;
    }

    NodeStyle(Contour contour) {
        Line lineInfo = contour.border();
        this.borderColor = ColorValue.decode(lineInfo.color());
        this.borderWidth = lineInfo.width();
        this.borderDash = lineInfo.dash();
        this.borderStroke = createStroke();
        this.innerColor = ColorValue.decode(contour.color());
    }

    private NodeStyle(float bWidth, float[] bDash, Color bColor, Color iColor) {
        borderWidth = bWidth;
        borderDash = bDash;
        borderColor = bColor;
        this.borderStroke = createStroke();
        innerColor = iColor;
    }
    
    /**
     * Reads a node style from an XMLStreamReader into a new NodeStyle object.
     * The element to be read from the reader must have the local name "node-style".
     * @param reader The XMLStreamReader where to get a node style element from
     * at the current cursor position.
     * @return The loaded NodeStyle object.
     * @throws XMLStreamException for reading and parsing errors 
     */
    static NodeStyle loadFrom(XMLStreamReader reader) throws XMLStreamException {
        reader.next();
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
            for (int i = 0; i < borderDash.length; i++) {
                borderDash[i] = dashes.get(i);
            }
        }
        Color borderColor = ColorValue.decode(Network.charDataOfNextElement(reader, "border-color"));
        reader.next();
        Color innerColor = ColorValue.decode(Network.charDataOfNextElement(reader, "inner-color"));
        reader.next();
        return new NodeStyle(borderWidth, borderDash, borderColor, innerColor);
    }

    /**
     * Adds an XML representation of the data stored in this node style object to an
     * XMLStreamWriter at its current cursor position.
     * @param writer The XMLStreamWriter used to store this node style.
     * @throws XMLStreamException for writing errors. 
     */
    void storeTo(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeCharacters("\n");
        writer.writeStartElement("node-style");
        writer.writeCharacters("\n");
        Network.writeCharDataElement(writer, "border-width", Float.toString(borderWidth));
        if (borderDash != null) {
            writer.writeCharacters("\n");
            for (float d : borderDash) {
                Network.writeCharDataElement(writer, "dash", Float.toString(d));
            }
        }
        writer.writeCharacters("\n");
        Network.writeCharDataElement(writer, "border-color", ColorValue.encode(borderColor));
        writer.writeCharacters("\n");
        Network.writeCharDataElement(writer, "inner-color", ColorValue.encode(innerColor));
        writer.writeEndElement();
    }
    
    private BasicStroke createStroke() {
        if (borderDash != null && borderDash.length == 0) borderDash = null;
        return new BasicStroke(borderWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 
                10f, borderDash, 0f);
    }
    
    @Override
    protected NodeStyle clone() {
        NodeStyle copy = null;
        try {
            copy = (NodeStyle) super.clone();
        }
        catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return copy;
    }
    
    void setBorderColor(Color color) {
        borderColor = color;
    }

    Color getBorderColor() {
        return borderColor;
    }
    
    void setBorderWidth(float width) {
        borderWidth = width;
        if (borderWidth != borderStroke.getLineWidth()) {
            borderStroke = createStroke();
        }
    }

    float getBorderWidth() {
        return borderWidth;
    }
    
    void setBorderStyle(float... dash) {
        borderDash = dash;
        borderStroke = createStroke();
    }

    float[] getBorderStyle() {
        return borderDash;
    }
    
    void setInnerColor(Color color) {
        innerColor = color;
    }

    Color getInnerColor() {
        return innerColor;
    }

    BasicStroke getBorderStroke() {
        return borderStroke;
    }
    
}
