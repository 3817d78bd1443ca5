package de.zalvitro.network.schema;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation type describes the look that is used within the standard
 * editor for the <strong>attribute</strong> of entities.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
@Documented
public @interface AttributeLook {

	/**
	 * The color for the text on the tab.
	 * 
	 * @return an opaque
	 * {@link de.zalvitro.network.util.GeneralUtilities#toColor(String) color string}
	 * for this attribute's text when the attribute is seen from a
	 * selected (active) tab.
	 *
	 * @see UIManager
	 * @see java.awt.Color#decode(String)
	 * @see Color#RGB(int, int, int)
	 * @see Color#RGB(int, int, int, int)
	 */
	String color() default "TextField.foreground";
	
	/**
	 * The font for the text on the tab.
	 * 
	 * @return a
	 * {@link de.zalvitro.network.util.GeneralUtilities#toFont(String) font string}
	 * for this attribute's text when the attribute is seen from a
	 * selected (active) tab.
	 */
	String font() default "sansserif-12";
	
	/**
	 * The <code>Layout</code> instance for the text on the tab.
	 * @return a <code>Layout</code> instance for this attribute's
	 * text when the attribute is seen from a selected (active) tab.
	 * @see Layout
	 */
	Layout layout() default @Layout;
}
