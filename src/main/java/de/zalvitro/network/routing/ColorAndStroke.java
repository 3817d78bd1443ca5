package de.zalvitro.network.routing;

import java.awt.Color;
import java.awt.Stroke;

/**
 * The color and stroke with which a link is painted.
 */
public final class ColorAndStroke {

	/**
	 * Neither value is checked for null.
	 */
	private final Color color;
	private final Stroke stroke;

	public ColorAndStroke(Color color, Stroke stroke) {
		this.color = color;
		this.stroke = stroke;
	}

	public Color getColor() {
		return color;
	}

	public Stroke getStroke() {
		return stroke;
	}
}
