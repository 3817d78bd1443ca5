package de.zalvitro.network.schema;

import de.zalvitro.network.EntityEditor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The editor configuration specific for a class. This is just an indication for the
 * standard {@link de.zalvitro.network.EntityEditor} that can be processed in custom
 * implementation of an editor.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
@Documented
public @interface EditorConfiguration {
	
	/**
	 * Determines whether a small title bar shall be displayed without any buttons and tabs on the top.
	 * @return <code>true</code> when a small title bar will be displayed.
	 */
	boolean smallTitleBar() default true;
	
	/**
	 * Determines whether "Apply" button is hidden.
	 * @return <code>true</code> when an "Apply" button must not be displayed.
	 */
	boolean hideApplyButton() default false;
	
	/**
	 * Determines whether "Clone" button is hidden.
	 * @return <code>true</code> when a "Clone" button must not be displayed.
	 */
	boolean hideCloneButton() default false;
	
	/**
	 * Determines whether "Help" button is hidden.
	 * @return <code>true</code> when a "Help" button must not be displayed.
	 */
	boolean hideHelpButton() default false;
	
	/**
	 * Describes tabs to be added to an editor.
	 * @return a list of custom tabs for this editor.
	 */
	CustomTab[] customTabs() default {};
	
	/**
	 * Describes actions to be added to an editor.
	 * @return a list of custom action class implementations.
	 */
	Class<? extends EntityEditor.CustomAction>[] customActions() default {};
}
