package de.zalvitro.network.schema;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation type can be used within the annotation for tags
 * (in the entities classes) which describe multiple associations.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
public @interface Multiplicity {
	/**
	 * The minimum number of associations.
	 * This must be at least 0.
	 * @return the minimum number of associations for an attribute or a compound relation.
	 */
	int min();
	/**
	 * The maximum number of associations.
	 * @return the maximum number of associations for an compound relation.
	 */
	int max() default Integer.MAX_VALUE;
}
