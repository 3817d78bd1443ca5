package de.zalvitro.network.schema;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes the input field used for this attribute within {@link EntityEditor}s.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
@Documented
public @interface InputFieldLook {
	
	/**
	 * Parameter that is used by an editor implementation to determine
	 * the label position for the editor component of this attribute's look.
	 */
	EditorLabelPosition labelPosition() default EditorLabelPosition.DEFAULT;

	/**
	 * Parameter that is used by an editor implementation to determine
	 * the label alignment for the editor component of this attribute's look.
	 */
	EditorLabelAlignment labelAlignment() default EditorLabelAlignment.DEFAULT;

	/**
	 * Parameter that is used by an editor implementation to determine
	 * the pattern to split output of an attribute that has multiplicity
	 * greater than one.
	 */
	String valueDelimiterPattern() default "\\s*,\\s*";

	/**
	 * Parameter that is used by an editor implementation to determine
	 * the pattern to join output of an attribute that has multiplicity
	 * greater than one.
	 */
	String valueDelimiter() default ", ";

	/**
	 * Parameter that is used by an editor implementation to determine
	 * the minimum number of lines to be used by the user interface
	 * component of this attribute.
	 */
	int lines() default 1;

	/**
	 * Parameter that is used by an editor implementation to determine
	 * the look of this attribute's text as
	 * a {@link de.zalvitro.network.util.GeneralUtilities#toFont(String) font string}.
	 */
	String font() default "";

	/**
	 * Parameter that is used by an editor implementation to determine
	 * the tab size used by the user interface component of this attribute.
	 */
	int tabSize() default 3;

	/**
	 * Parameter that is used by an editor implementation to determine
	 * whether radio buttons should be chosen while editing this attribute.
	 */
	boolean preferRadioButtons() default false;
}
