package eu.zalvino.block;

import java.awt.Shape;
import java.awt.geom.Path2D;

import de.zalvitro.network.shapes.ShapeProvider;

/**
 * Contour of a {@link Splitter}: a funnel, narrow on the side of its one
 * input (west) and widening to the height of the block at its many outputs (east).
 */
public class SplitterShape extends ShapeProvider {

	@Override
	protected Shape createShape() {
		// Mirror of the splicer: the narrow west edge runs from y 6 to 10 in a 9 by 16 box.
		Path2D p = new Path2D.Float();
		p.moveTo(0, 6);
		p.lineTo(9, 0);
		p.lineTo(9, 16);
		p.lineTo(0, 10);
		p.closePath();
		return p;
	}
}
