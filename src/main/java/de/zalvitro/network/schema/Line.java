package de.zalvitro.network.schema;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation type describes the look of
 * a line that represents an association relation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
@Documented
public @interface Line {
	
	/**
	 * The color of the line.
	 * @return an opaque
	 * {@link de.zalvitro.network.util.GeneralUtilities#toColor(String) color string}
	 * for this line or <code>"none"</code>.
	 * @see java.awt.Color#decode(String)
	 * @see Color#RGB(int, int, int)
	 * @see Color#RGB(int, int, int, int)
	 */
	String color() default "TextField.foreground";
	
	/**
	 * The width of the line.
	 * @return the width of this line.
	 */
	float width() default 1f;
	
	/**
	 * The dash descriptor of this line.
	 * @return the dash descriptor for this line.
	 * An empty dash descriptor creates a solid line.
	 */
	float[] dash() default {};
}
