package de.zalvitro.network;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/** Stores the form of a node together with its size and sizing policies.
  The form is scaled to the size.
**/
class FormAndSize {
  /** The information kept for sizing policies. */
  private enum SizingPolicy {
    /** For a negative dimension: defined by the layout. */
    byLayout,
      /** For a positive dimension: the given value is used. */
    byValue,
      /** For a zero dimension: taken from the bounds of the form. */
    byForm;
  }
  
 /** Given a shape and an inset thickness,
     the method shrinks the shapes bounds
     and creates an AffineTransform inverting the resulting scaling.
  */
  static AffineTransform inverseShrinkTransform(Shape shape, int inset) {
    Rectangle2D bounds = shape.getBounds2D();
    double oldWidth = bounds.getWidth();
    double oldHeight = bounds.getHeight();
    // The floor of 1 avoids division by zero when the inset reaches half the size. Example: 100x60
    // with inset 18 gives 64x24 and scale factors 1.5625 and 2.5.
    double newWidth = Math.max(1.0, oldWidth - 2 * inset);
    double newHeight = Math.max(1.0, oldHeight - 2 * inset);
    AffineTransform transform = AffineTransform.getScaleInstance(oldWidth / newWidth,
                                                                 oldHeight / newHeight);
    // The translation is applied to points before scaling. So (18,18) maps to (0,0) and (82,42)
    // maps to (100,60), stretching the narrowed area to the full bounds of a form at the origin.
    transform.translate(- inset,
                        - inset);
    return transform;
  }
  
 /** Tests whether the point is contained within a shape that is narrowed a bit.
  *
   NOTE: The point argument is transformed in place.
  */
  static boolean containsNarrowed(Shape shape, int inset, Point2D point) {
    // point is overwritten with its transformed value.
    return shape.contains(inverseShrinkTransform(shape, inset)
                          .transform(point, point));
  }

  private Shape form;
  private boolean isRectangular;
  /** The width of the form. */
  int width;
  /** The height of the form. */
  int height;
  private final SizingPolicy widthPolicy;
  private final SizingPolicy heightPolicy;

  /** Creates a form and size with policies derived from the given dimensions.
  @param width Negative: by layout; zero: by form; positive: the width.
  @param height Negative: by layout; zero: by form; positive: the height.
  */
  FormAndSize(int width, int height, Shape shape) {
    // The sign of each dimension selects its policy: negative is byLayout, zero is byForm,
    // positive is byValue.
    widthPolicy = width < 0? SizingPolicy.byLayout: width == 0? SizingPolicy.byForm: SizingPolicy.byValue;
    heightPolicy = height < 0? SizingPolicy.byLayout: height == 0? SizingPolicy.byForm: SizingPolicy.byValue;
    form = shape;
    initIsRectangular();
    // Any dimension not given by value is taken from the form bounds, rounded.
    this.width = widthPolicy == SizingPolicy.byValue? width: (int) Math.round(form.getBounds2D().getWidth());
    this.height = heightPolicy == SizingPolicy.byValue? height: (int) Math.round(form.getBounds2D().getHeight());
    scaleFormToSize();
  }

  /** Inherits the SizingPolicy from the original. */
  FormAndSize(FormAndSize orig, int newWidth, int newHeight) {
    widthPolicy = orig.widthPolicy;
    heightPolicy = orig.heightPolicy;
    // The original's form is shared only until setSize(), which replaces it with a new scaled
    // shape.
    form = orig.form;
    isRectangular = orig.isRectangular;
    setSize(newWidth, newHeight);
  }
  
  Shape getForm() {
    return form;
  }
  
  void setSize(int newWidth, int newHeight) {
    // Only a byForm dimension blocks resizing; byLayout and byValue accept new sizes.
    if (heightPolicy == SizingPolicy.byForm ||
        widthPolicy == SizingPolicy.byForm) {
      throw new UnsupportedOperationException("Size of node already defined by outline or layout!");
    }
    if (newWidth <= 0) {
      throw new IllegalArgumentException("Width must be positive!");
    }
    if (newHeight <= 0) {
      throw new IllegalArgumentException("Height must be positive!");
    }
    width = newWidth;
    height = newHeight;
    scaleFormToSize();
  }
  
  private void initIsRectangular() {
    isRectangular = form instanceof Rectangle ||
    form instanceof Rectangle2D ||
    form instanceof RoundRectangle2D;
  }
  
 /** True for rectangles and rounded rectangles.
  */
  boolean isRectangular() {
    return isRectangular;
  }
  
  boolean isWidthByLayout() {
    return widthPolicy == SizingPolicy.byLayout;
  }
  
  boolean isHeightByLayout() {
    return heightPolicy == SizingPolicy.byLayout;
  }
  
 /** Scales the form according to width and height.
  *
   For a RoundRectangle2D the arc sizes are kept unscaled.
  */
  private void scaleFormToSize() {
    // A rounded rectangle keeps its position and arc sizes. Other shapes are scaled about the
    // origin, so their offset scales too.
    if (form instanceof RoundRectangle2D) {
      RoundRectangle2D r = (RoundRectangle2D) form;
      form = new RoundRectangle2D.Double(r.getX(), r.getY(),
                                         width, height,
                                         r.getArcWidth(), r.getArcHeight());
    } else {
      Rectangle2D rect = form.getBounds2D();
      AffineTransform scaling = AffineTransform.getScaleInstance(width / rect.getWidth(),
                                                                 height / rect.getHeight());
      form = scaling.createTransformedShape(form);
    }
  }
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("FormAndSize: ");
    sb.append(width);
    sb.append(" x ");
    sb.append(height);
    return sb.toString();
  }
}
