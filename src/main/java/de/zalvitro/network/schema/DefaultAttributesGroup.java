package de.zalvitro.network.schema;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation type describes the default group of indexed attributes the
 * instances of the annotated {@link de.zalvitro.network.Entity} belong to within an
 * {@link de.zalvitro.network.EntityEditor editor} anyway.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
@Documented
public @interface DefaultAttributesGroup {
	String value();
}
