package de.zalvitro.network.schema;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation type specifies the {@link EditorConstants enum values} for
 * contexts an {@link de.zalvitro.network.Entity}'s attribute or an entity's type
 * instance <strong>cannot</strong> be edited within. If it is not defined for
 * an entity (type) the component or attribute can be edited within each
 * possible context.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
@Inherited
@Documented
public @interface NoEditing {
	// Attribute annotations default to @NoEditing({}) for no restriction; the bare annotation
	// instead yields {-1}, so the two values differ.
	public byte[] value() default {-1};
}
