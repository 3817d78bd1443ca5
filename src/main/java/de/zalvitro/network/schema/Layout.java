package de.zalvitro.network.schema;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The annotation type for the layout used at this {@link de.zalvitro.network.Entity} type instance.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
@Documented
public @interface Layout {
	
	/**
	 * The horizontal distance between included elements.
	 */
	int distX() default 0;

	/**
	 * The horizontal margin between the text box to the border of
	 * the surrounding figure.
	 */
	int marginX() default 0;

	/**
	 * The horizontal alignment of the item within the containing box.
	 * The value 0 aligns left center, 0.5 aligns the item horizontal
	 * center and 1 aligns right center.
	 */
	float alignX() default 0.5f;

	/**
	 * The vertical distance between included elements.
	 */
	int distY() default 0;
	
	/**
	 * The vertical margin between the text box to the border of
	 * the surrounding figure.
	 */
	int marginY() default 0;

	/**
	 * The vertical alignment of the item within the containing box.
	 * The value 0 aligns center top, 0.5 aligns the item vertical
	 * centered and 1 aligns bottom center. 
	 */
	float alignY() default 0.5F;
}
