package de.zalvitro.network.schema;

import de.zalvitro.network.CustomEditorTab;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The custom tab extends a {@link de.zalvitro.network.EntityEditor} by an additional
 * {@link de.zalvitro.network.CustomEditorTab}. All entity types for one network type
 * triggers the same tab title and shall thus match in the tab definition.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
@Documented
public @interface CustomTab {

	/**
	 * The custom tab class. The {@link de.zalvitro.network.CustomEditorTab#registerTab} method
	 * shall be called by {@link de.zalvitro.network.CustomEditorTab#setEntity} which cares about
	 * the different behavior that is specific for each instance of {@link de.zalvitro.network.Entity}.
	 */
	Class<? extends CustomEditorTab> customClass();
	
	/**
	 * The title for the customed tab.
	 */
	String title();
	
	/**
	 * The tooltip text for the customed tab.
	 */
	String tooltip() default "";

	
	/**
	 * The icon path for the customized tab that is either a resource name reachable by a
	 * class loader from within the application jar or a URL.
	 */
	String iconPath() default "";
	
	/**
	 * The custom tab index within the final editor tabs. Note that tab indices will vary
	 * according to present aggregate relations and the type of entity. 
	 */
	int tabIndex() default 0x7FFFFFFF;
}
