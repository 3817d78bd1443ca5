package de.zalvitro.network.schema;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation type is used to describe the look of
 * labels placed near the line that represent an
 * association relation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
@Documented
public @interface LabelLook {
	
	/**
	 * The color for the text on the label.
	 * @return an opaque
	 * {@link de.zalvitro.network.util.GeneralUtilities#toColor(String) color string}
	 * for this label's text.
	 * @see java.awt.Color#decode(String)
	 * @see Color#RGB(int, int, int)
	 * @see Color#RGB(int, int, int, int)
	 */
	String color() default "TextField.foreground";
	
	/**
	 * The font for the text on the label.
	 * @return a
	 * {@link de.zalvitro.network.util.GeneralUtilities#toFont(String) font string}
	 * for this label's text.
	 */
	String font() default "sansserif-10";
	
	/**
	 * The distance of the label from the associated line.
	 * @return the distance of this label to the connection line between
	 * two associated entities.
	 */
	int distance() default 24;
}
