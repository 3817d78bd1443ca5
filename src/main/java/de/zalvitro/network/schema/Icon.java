package de.zalvitro.network.schema;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation type describes the icon for a {@link de.zalvitro.network.Entity} type.
 * If that icon occurs inside {@link de.zalvitro.network.EntityEditor editor} then it will
 * be in the upper left corner. Inside {@link de.zalvitro.network.TypesList} it will also be
 * used according to the field {@link #forTypesListOnly()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
@Documented
public @interface Icon {
	
	/**
	 * A path string to a jar resource or the URL string.
	 * 
	 * @return the path string to the icon.
	 */
	String path();

	/**
	 * Determines whether the entity icon is for use within a
	 * {@link TypesList Types list view} only. For entity
	 * instances only the plain colors of the entity type's
	 * contour will be used.
	 * 
	 * @return <code>true</code> for usage as entity type icon
	 * inside the types list only.
	 */
	boolean forTypesListOnly() default false;
	
	/**
	 * The layout.
	 * @return the layout for the icon.
	 * @see Layout
	 */
	Layout layout() default @Layout;
}
