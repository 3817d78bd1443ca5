package de.zalvitro.network.schema;

import de.zalvitro.network.shapes.NullShape;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation type describes the field within the <strong>whole</strong>
 * class. The class must be an instance of {@link de.zalvitro.network.Entity}
 * and contain a list of instances of other {@link de.zalvitro.network.Entity}
 * instances as field. The type of the entities within the list ist determined
 * by the annotation {@link #otherEnd()}. The value of the annotation can be
 * ignored for this list field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Documented
public @interface Aggregate {
	/**
	 * The name of the metadata label for the connected {@link de.zalvitro.network.Entity}
	 * instances.
	 *
	 * @return the
	 * {@link de.zalvitro.network.schema.AttributeTypeImpl#metadataLabel metadata label}
	 * of the other end's {@link de.zalvitro.network.schema.EntityTypeImpl entity type}.
	 */
	String otherEnd();

	/**
	 * Specifies the multiplicity for the <strong>part(s)</strong> of an
	 * aggregation.
	 *
	 * @return the minimum number of connected parts this entity must have
	 * and the maximum number of connections this entity can have.
	 */
	Multiplicity mult() default @Multiplicity(min = 0);

	/**
	 * Specifies the look for the label that is put in the middle of the
	 * line that connects the <strong>whole</strong> with the
	 * <strong>part</strong>. If the member's name should not be used as
	 * default label, simply set the {@link LabelLook#color() color
	 * attribute} to <code>"none"</code>.
	 *
	 * @return the default look of the label for the relation between
	 * whole and part.
	 */
	LabelLook labelLook() default @LabelLook(color = "none");

	/**
	 * Specifies the look for the line that connects the <strong>whole</strong>
	 * with the <strong>part</strong>.
	 *
	 * @return the default look of the relation between whole and part.
	 */
	Line line() default @Line(color = "none");

	/**
	 * Specifies the shape and look for the diamond at the <strong>whole</strong>
	 * end of the line that connects the <strong>whole</strong> with the
	 * <strong>part</strong>.
	 *
	 * @return the look of the diamond at the <strong>whole</strong> end of
	 * the aggregation.
	 */
	Contour symbol() default @Contour(shape = NullShape.class);

	/**
	 * Specifies the {@link NoEditing#value() contexts} where this attribute
	 * <strong>must not</strong> be edited. For example, because it is
	 * calculated by the
	 * {@link de.zalvitro.network.schema.Validator#calculateAggregate(EntityTypeImpl,AggregateTypeImpl,Entity,List)} method.
	 *
	 * @return a list of {@link EditorConstants contexts} where the value of
	 * this aggregate must not be edited. Empty means no restriction.
	 */
	NoEditing edit() default @NoEditing({});

	/**
	 * Specifies whether {@link de.zalvitro.network.Entity entity instances}
	 * of this entity type get automatically <em>updated</em> when any
	 * {@link de.zalvitro.network.Entity entity instances} of the other
	 * <strong>part</strong> is <em>updated</em>.
	 *
	 * @return <code>true</code> when entities that have aggregation relations
	 * to instances of the <strong>part</strong> need to be updated whenever
	 * the instances of the <strong>part</strong> get updated. Note that the
	 * actions that cause updates are highly user dependent and can bother
	 * for master data. For collected results datas it should be all right
	 * if updates occur every time {@link Component components} are edited.
	 */
	boolean updatingByDefault() default true;

	/**
	 * Specifies whether the aggregation is a composition. That means the
	 * aggregated <em>parts</em> are hidden by the <em>whole</em> when the
	 * <em>whole</em> is not in focus.
	 *
	 * @return <code>true</code> when the aggregation is a composition.
	 */
	boolean expandable();
}
