package de.zalvitro.network.schema;

import de.zalvitro.network.shapes.ShapeProvider;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation type describes the contour, shape, line and filling
 * of a {@link de.zalvitro.network.Entity} type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
@Documented
public @interface Contour {
	
	/**
	 * The shape of the component.
	 * @return the shape class for the contour.
	 * @see de.zalvitro.network.shapes.ShapeProvider
	 */
	Class<? extends ShapeProvider> shape();
	
	/**
	 * The preferred width of the contour.
	 * 
	 * @return the preferred width of the contour. This is for documentation only. When
	 * actual sizes are calculated the real life needs of the embedded text box determine
	 * how large the entity actually is.
	 */
	int width() default 0;

	/**
	 * The preferred height of the contour.
	 * 
	 * @return the preferred height of the contour. This is for documentation only. When
	 * actual sizes are calculated the real life needs of the embedded text box determine
	 * how large the entity actually is.
	 */
	int height() default 0;
	
	/**
	 * The line color and style of the contour.
	 * @return the line color and style of the contour.
	 * @see Line
	 */
	Line border() default @Line;
	
	/**
	 * The fill color of the component.
	 * @return an opaque
	 * {@link de.zalvitro.network.util.GeneralUtilities#toColor(String) color string}
	 * or <code>"none"</code>.
	 * @see java.awt.Color#decode(String)
	 * @see Color#RGB(int, int, int)
	 * @see Color#RGB(int, int, int, int)
	 */
	String color() default "none";
}
