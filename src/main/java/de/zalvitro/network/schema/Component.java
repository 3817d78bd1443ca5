package de.zalvitro.network.schema;

import de.zalvitro.network.shapes.NullShape;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation type describes the field within the <strong>part</strong>
 * class. The class must be an instance of {@link de.zalvitro.network.Entity}
 * and contain an instance of other {@link de.zalvitro.network.Entity}
 * as field. The type of the entity is determined by the annotation
 * {@link #otherEnd()}. The value of the annotation can be
 * ignored for this field.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Documented
public @interface Component {
	/**
	 * The name of the metadata label for the connected {@link de.zalvitro.network.Entity}
	 * instance.
	 *
	 * @return the
	 * {@link de.zalvitro.network.schema.AttributeTypeImpl#metadataLabel metadata label}
	 * of the other end's {@link de.zalvitro.network.schema.EntityTypeImpl entity type}.
	 */
	String otherEnd();
	
	/**
	 * The multiplicity for the whole end of an whole/part
	 * relation.
	 *
	 * @return the minimum number of connected wholes this entity must have
	 * and the maximum number of connections this entitiy can have.
	 * @see Multiplicity
	 */
	Multiplicity mult() default @Multiplicity(min=0, max = 1);
	
	/**
	 * The label look for this super/sub relation.
	 * @return the default look for the super/sub relation's label.
	 * @see LabelLook
	 */
	LabelLook labelLook() default @LabelLook(color = "none");
	
	/**
	 * The line look for this super/sub relation.
	 * @return the default look for the super/sub relation.
	 * @see Line
	 */
	Line line() default @Line(color = "none");
	
	/**
	 * Defaults to NullShape, as in Aggregate#symbol.
	 */
	Contour symbol() default @Contour(shape = NullShape.class);
	
	/**
	 * Defaults to Byte.MIN_VALUE, the lowest byte, so every explicit value is greater than or
	 * equal to it.
	 */
	byte tie() default Byte.MIN_VALUE;
	
	/**
	 * Defaults to false, so this applies only when set explicitly.
	 */
	boolean below() default false;
}
