package de.zalvitro.network.schema;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation type marks an entity as frequently created and linked to another entity. This
 * supports the user with the possibility to select and create an instance of such an entity while
 * editing the source entity in order to create the link.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
public @interface FavoursLinking {}
