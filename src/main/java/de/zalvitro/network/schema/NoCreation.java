package de.zalvitro.network.schema;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation type specifies the {@link EditorConstants enum values} for
 * contexts an {@link de.zalvitro.network.Entity} <strong>cannot</strong> be
 * created in. If it is not defined for an entity type the entity can be created
 * within each possible context.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
@Documented
public @interface NoCreation {
	/**
	 * The bare annotation yields {-1}, while {} has to be written explicitly. Subclasses inherit
	 * this annotation on entity types.
	 */
	public byte[] value() default {-1};
}
