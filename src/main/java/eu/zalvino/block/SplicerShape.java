package eu.zalvino.block;

import java.awt.Shape;
import java.awt.geom.Path2D;

import de.zalvitro.network.shapes.ShapeProvider;

/**
 * Contour of a {@link Splicer}: a funnel, as high as the block on the
 * side of its many inputs (west) and narrowing to its one output (east).
 */
public class SplicerShape extends ShapeProvider {

	@Override
	protected Shape createShape() {
		// Drawn in a 9 by 16 box; the narrow east edge runs only from y 6 to 10.
		Path2D p = new Path2D.Float();
		p.moveTo(0, 0);
		p.lineTo(9, 6);
		p.lineTo(9, 10);
		p.lineTo(0, 16);
		p.closePath();
		return p;
	}
}
