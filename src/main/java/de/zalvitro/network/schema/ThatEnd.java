package de.zalvitro.network.schema;

import de.zalvitro.network.shapes.NullShape;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the other (secondary) end of an two-way association. Example: ThisEnd(that="parent"), parent.children
 * 
 * For unsymmetric (one-way) associations or for explicitly naming both ends use: OneWay/ThisEnd and ThatEnd
 * 
 * @see OneWay
 * @see ThisEnd
 * @see Symmetric
 * @see StringType
 */
@Documented 
@Retention(RetentionPolicy.RUNTIME) 
@Target({ElementType.FIELD})
public @interface ThatEnd {
    
    /** referenced field in the other type */
    String otherEnd();
    
    /** the multiplicity of the other end */
    Multiplicity mult() default @Multiplicity(min=0);
    
    /** label appearance */
    LabelLook labelLook() default @LabelLook;

    /** line appearance; not drawn by default */
    Line line() default @Line(color="none");
    
    /** The shape annotation at both ends. */
    Contour symbol() default @Contour(shape=NullShape.class);

    /** Interactive routing hints. */
    RoutingHints routingHints() default @RoutingHints;

}
