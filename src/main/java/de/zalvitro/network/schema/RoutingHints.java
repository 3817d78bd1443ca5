package de.zalvitro.network.schema;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Link routing hints.
 */
@Documented 
@Retention(RetentionPolicy.RUNTIME) 
@Target({})
public @interface RoutingHints {
    
    /** the preferred direction */
    int preferredDirection() default Integer.MIN_VALUE;

}
