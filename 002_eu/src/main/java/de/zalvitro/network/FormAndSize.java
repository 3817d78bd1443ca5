/*
 * Pairs an outline shape with a pixel size and keeps the shape scaled so that its bounds match
 * that size. The constructor argument for each axis selects a sizing policy: negative means the
 * layout decides, zero means the shape's own bounds decide, and positive is a fixed value. Both
 * constructors end with the stored form rescaled. setSize is accepted only when neither axis is
 * sized by the form. The static helpers test whether a point lies inside a shape shrunk by an
 * inset, which EntityNode uses to hit expanded nodes only on their rim.
 */
package de.zalvitro.network;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/** 
 * The notion of "form" here is that local to the instance,
 * with still undetermined size!
 */
class FormAndSize {

	private enum SizingPolicy {
		byLayout, byValue, byForm
	}

	/** Maps a point of the shape shrunk by {@code inset} on each side back onto the original shape. */
	//@formatter:off
	static AffineTransform inverseShrinkTransform(Shape shape, int inset) {
		// Example with 100 x 60 bounds and an inset of 18: the shrunk box is 64 x 24, so the scale
		// is 1.5625 by 2.5. The translation applies first, so the point (82,42) becomes (64,24)
		// and then the corner (100,60). Math.max keeps each shrunk side at least 1 when the inset
		// is too large.
		Rectangle2D bounds = shape.getBounds2D();
		double oldWidth  = bounds.getWidth();
		double oldHeight = bounds.getHeight();
		double newWidth  = Math.max(1, oldWidth  - 2 * inset);
		double newHeight = Math.max(1, oldHeight - 2 * inset);
		AffineTransform transform = AffineTransform.getScaleInstance(oldWidth  / newWidth,
																					    oldHeight / newHeight);
		transform.translate(-inset, -inset);
		return transform;
	}
	//@formatter:on
	
	/** Semantic: {@code shape} narrowed by {@code inset} on each side
	 *            contains {@code pntToTest}; note that {@code pntToTest} is overwritten. */
	static boolean containsNarrowed(Shape shape, int inset, Point2D pntToTest) {
		// The transform writes its result into pntToTest itself, which is why the caller's point
		// is overwritten.
		return shape.contains(inverseShrinkTransform(shape, inset).transform(pntToTest, pntToTest));
	}
	

	private Shape form;
	int width, height;
	private boolean isRectangular;
	private final SizingPolicy widthPolicy, heightPolicy;
	
	FormAndSize(int width, int height, final Shape form) {
		// For example, -1 gives byLayout, 0 gives byForm and 120 gives byValue.
		widthPolicy  = width  < 0 ? SizingPolicy.byLayout : width  == 0 ? SizingPolicy.byForm : SizingPolicy.byValue;
		heightPolicy = height < 0 ? SizingPolicy.byLayout : height == 0 ? SizingPolicy.byForm : SizingPolicy.byValue;
		this.form = form;
		initIsRectangular();
		// An axis not sized byValue takes the form's rounded bounds, so scaling leaves that axis
		// unchanged.
		this.width  = widthPolicy  == SizingPolicy.byValue ? width  : (int) Math.round(form.getBounds2D().getWidth());
		this.height = heightPolicy == SizingPolicy.byValue ? height : (int) Math.round(form.getBounds2D().getHeight());
		scaleFormToSize();
	}
	FormAndSize(FormAndSize orig, int newWidth, int newHeight) {
		widthPolicy  = orig.widthPolicy;
		heightPolicy = orig.heightPolicy;
		form = orig.form;           // no need to clone
		isRectangular = orig.isRectangular;
		setSize(newWidth, newHeight);
	}

	Shape getForm() {
		return form;
	}
	void setSize(int width, int height) {
		// Both axes must avoid byForm; layout-sized axes still accept an explicit positive size.
		if (heightPolicy != SizingPolicy.byForm && widthPolicy != SizingPolicy.byForm) {
			if (width <= 0) {
				throw new IllegalArgumentException("Width must be positive!");
			} else if (height <= 0) {
				throw new IllegalArgumentException("Height must be positive!");
			} else {
				this.width  = width;
				this.height = height;
				scaleFormToSize();
			}
		} else {
			throw new UnsupportedOperationException("Size of node already defined by outline or layout!");
		}
	}
	private void initIsRectangular() {
		isRectangular = form instanceof Rectangle ||
				form instanceof Rectangle2D ||
				form instanceof RoundRectangle2D;
	}

	boolean isRectangular() {
		return isRectangular;
	}
	
	boolean isWidthByLayout() {
		return widthPolicy == SizingPolicy.byLayout;
	}
	boolean isHeightByLayout() {
		return heightPolicy == SizingPolicy.byLayout;
	}

	private void scaleFormToSize() {
		final Rectangle2D rect = form.getBounds2D();
		final AffineTransform scaling =
				AffineTransform.getScaleInstance(width / rect.getWidth(), height / rect.getHeight());
		form = scaling.createTransformedShape(form);
	}
	
	@Override
	public String toString() { //NOPMD
		return new StringBuilder("FormAndSize: ") //NOPMD
			.append(width).append(" x ").append(height).toString();
	}
}
