package de.zalvitro.network.schema;

import de.zalvitro.network.shapes.NullShape;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a symmetric association end. Example: parent.children and child.parents
 * 
 * If both ends are often needed, you should better name both ends explicitly as ThisEnd/ThatEnd, because Symmetric annotates both ends.
 * If it's just an uncommon way of access, better use (unsymmetric) OneWay on the seldom accessed one instead.
 * 
 * @see OneWay
 * @see ThisEnd
 * @see ThatEnd
 * @see StringType
 */
@Documented 
@Retention(RetentionPolicy.RUNTIME) 
@Target({ElementType.FIELD})
public @interface Symmetric {
    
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

    /** The shape annotation at both ends. */
    Contour symbol() default @Contour(shape=NullShape.class);
    
    /** The forbidden editing operations at both ends. */
    NoEditing edit() default @NoEditing({});
    
    /** Should this field be updated by imports and links that don't specifically set it? */
    boolean updatingByDefault() default true;

    
    /** Interactive routing hints. */
    RoutingHints routingHints() default @RoutingHints;

}
