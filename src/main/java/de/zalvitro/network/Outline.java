package de.zalvitro.network;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

/** Scalable outline of an {@linkplain EntityNode entity node}: a shape
 *  with border and inner color.
 */
public class Outline {

    /** Form (shape, outline) */
    private Shape shape;
    /** Orignal width and height of {@code shape} */
    private double origWidth, origHeight;
    /** Current scale, at start 1 */
    private double scaleX, scaleY;

    /** Color and width of outline */
    private BasicStroke borderStroke;
    private float borderWidth;
    private Color borderColor;
    private Color innerColor;
    
    /** Creates new outline node with declared shape, border and inner colors,
     *  border width, and dashing.
     */
    public Outline(Shape shape, Color innerColor, float borderWidth, Color borderColor, float... dash) {
        // The outline starts unscaled, so width() and height() equal the original size.
        setScale(1);
        setShape(shape);
        setBorder(borderColor, borderWidth, dash);
        setInnerColor(innerColor);
    }

    /** Creates new outline node with declared shape, border width and color.
     *  Inner color is set to {@code null}.
     */
    public Outline(Shape shape,  float borderWidth, Color borderColor) {
        this(shape, null, borderWidth, borderColor);
    }
    
    /** Creates new outline node with declared shape, border width and {@code Color.black}.
     *  Inner color is set to {@code null}.
     */
    public Outline(Shape shape, float borderWidth) {
        this(shape, borderWidth, Color.black);
    }
    
    /* Sets specified shape and stores dimensions */
    private void setShape(Shape newShape) {
        shape = newShape;
        // The original size is taken once here, and width() and height() multiply it by the
        // current scale.
        origWidth = shape.getBounds2D().getWidth();
        origHeight = shape.getBounds2D().getHeight();
    }
    
    /** Returns form (shape, outline) */
    public final Shape shape() {
        return shape;
    }

    /** Sets border color, width, and dash.
     *  No border is drawn if the color is {@code null} or the width is not positive.
     */
    public final void setBorder(Color color, float width, float... dash) {
        borderColor = color;
        // A negative width is clamped to 0. A null color or zero width leaves no stroke, and
        // render then skips the border.
        borderWidth = Math.max(0, width);
        if (borderColor == null || borderWidth <= 0)  {
            borderStroke = null;
        } else {
            // An empty dash array becomes null, which means a solid line, because BasicStroke
            // rejects zero-length dash arrays.
            if (dash != null && dash.length == 0) dash = null;
            borderStroke = new BasicStroke(borderWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10, dash, 0);
        }
    }

    /** Returns border width */
    public final float getBorderWidth() {
        return borderWidth;
    }
    
    /** Returns border color */
    public final Color getBorderColor() {
        return borderColor;
    }
    
    /** Sets inner color */
    public final void setInnerColor(Color color) {
        innerColor = color;
    }    

    /** Returns inner color */
    public final Color getInnerColor() {
        return innerColor;
    }

    /** Returns the bounding box of the unscaled shape (without border) */
    public final Rectangle2D getBounds2D() {
        // This is unaffected by setScale or setSize.
        return shape.getBounds2D();
    }

    /** Returns current width (without border) */
    public final double width() {
        return origWidth * scaleX;
    }
    
    /** Returns current height (without border) */
    public final double height() {
        return origHeight * scaleY;
    }

    /** Returns original width of shape */
    public final double originalWidth() {
        return origWidth;
    }
    
    /** Returns original height of shape */
    public final double originalHeight() {
        return origHeight;
    }
    
    /** Scales the shape to the specified size */
    public final void setSize(int width, int height) {
        // For example, an original width of 40 and a requested width of 60 give scaleX 1.5.
        setScale(width / origWidth, height / origHeight);
    }

    /** Sets {@code scaleX} and {@code scaleY}
     *  resizing as a result the shape and border
     */
    public final void setScale(double xScale, double yScale) {
        // A zero scale is replaced by 1, since render undoes the scale with 1/scale and zero would
        // give infinity.
        scaleX = xScale == 0 ? 1 : xScale;
        scaleY = yScale == 0 ? 1 : yScale;
    }
    
    /** Sets {@code scaleX} and {@code scaleY} to the same value
     *  resizing as a result the shape and border
     */
    public final void setScale(double scale) {
        setScale(scale, scale);
    }

    /** Draws node based on {@code graphics} */
    public final void render(Graphics2D graphics) {
        // The border is drawn inside the scaled space, so its width scales along with the shape.
        graphics.scale(scaleX, scaleY);
        // A null inner color fills with the graphics background, so the shape still covers
        // whatever lies beneath it.
        graphics.setColor(innerColor==null ? graphics.getBackground() : innerColor);
        graphics.fill(shape);
        if (borderStroke != null) {
            Stroke currentStroke = graphics.getStroke();
            graphics.setStroke(borderStroke);
            graphics.setColor(borderColor);
            graphics.draw(shape);
            graphics.setStroke(currentStroke);
        }
        // Scaling by the reciprocal restores the caller's transform up to floating-point rounding.
        // The last color set stays on graphics.
        graphics.scale(1 / scaleX, 1 / scaleY);
    }    

    /** Draws node based on {@code graphics}
     *  translated by {@code x} and {@code y}
     */
    public final void render(Graphics2D graphics, double x, double y) {
        graphics.translate(x, y);
        render(graphics);
        graphics.translate(-x, -y);
    }    

    /** Draws node based on {@code graphics}
     *  translated by {@code x} and {@code y} and rotated by {@code theta}
     */
    public final void render(Graphics2D graphics, double x, double y, double theta) {
        graphics.translate(x, y);
        // Rotation happens around the translated point (x, y). The undo steps run in reverse order
        // to restore the caller's transform.
        graphics.rotate(theta);
        render(graphics);
        graphics.rotate(-theta);
        graphics.translate(-x, -y);
    }    
    
    /** Draws the specified form unscaled with the colors and border of this outline,
     *  translated by {@code x} and {@code y}
     */
    public final void render(Graphics2D graphics, Shape form, double x, double y) {
        // The form is drawn without this outline's scale, with only the translation applied.
        graphics.translate(x, y);
        graphics.setColor(innerColor==null ? graphics.getBackground() : innerColor);
        graphics.fill(form);
        if (borderStroke != null) {
            Stroke currentStroke = graphics.getStroke();
            graphics.setStroke(borderStroke);
            graphics.setColor(borderColor);
            graphics.draw(form);
            graphics.setStroke(currentStroke);
        }
        graphics.translate(-x, -y);
    }

}
