package de.zalvitro.network.schema;

import de.zalvitro.network.shapes.NullShape;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the primary end of an two-way association. Example: ThisEnd(that="parent"), parent.children
 * 
 * For most common association types, better use Symmetric or OneWay.
 * Use ThisEnd/ThatEnd only if you have a collection in either end or if you need to customize both ends individually.
 * 
 * @see OneWay
 * @see Symmetric
 * @see StringType
 */
@Documented 
@Retention(RetentionPolicy.RUNTIME) 
@Target({ElementType.FIELD})
public @interface ThisEnd {
    
    /** referenced field in the other type */
    String otherEnd();
    
    /** the multiplicity of the other end */
    Multiplicity mult() default @Multiplicity(min=0);
    
    /** Does this relationship allow circles at a single node. */
    boolean allowsLoops() default false;
    
    /** Does this relationship allow cycles between a chain of nodes. */
    boolean allowsCycles() default true;
    
    /** label appearance */
    LabelLook labelLook() default @LabelLook;

    /** line appearance */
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
