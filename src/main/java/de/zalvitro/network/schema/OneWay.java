package de.zalvitro.network.schema;

import de.zalvitro.network.shapes.NullShape;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a one-way directed association. Example: user.groups
 * 
 * Better use Symmetric if you always need access from both ends.
 * 
 * @see Symmetric
 * @see StringType
 */
@Documented 
@Retention(RetentionPolicy.RUNTIME) 
@Target({ElementType.FIELD})
public @interface OneWay {
    
    /** the multiplicity of the other end */
    Multiplicity mult() default @Multiplicity(min=0);
    
    /** Does this relationship allow circles at a single node. */
    boolean allowsLoops() default false;
    
    /** Does this relationship allow cycles between a chain of nodes. */
    boolean allowsCycles() default true;
    
    /** The look of the labels at both ends. */
    LabelLook labelLook() default @LabelLook;
    
    /** The line appearance. */
    Line line() default @Line;
    
    /** The shape annotation at the far end. */
    Contour symbol() default @Contour(shape=NullShape.class);
    
    /** The forbidden editing operations at both ends. */
    NoEditing edit() default @NoEditing({});
    
    /** Should this field be updated by imports and links that don't specifically set it? */
    boolean updatingByDefault() default true;

    
    /** Interactive routing hints. */
    RoutingHints routingHints() default @RoutingHints;

}
