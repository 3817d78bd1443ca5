package de.zalvitro.network.schema;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This is the annotation type for a <b>number type</b> attribute.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Documented
public @interface DoubleType {

	/**
	 * The multiplicity of this attribute.
	 * 
	 * @return the min value determines whether this attribute type has to be
	 *         initialized before its entity instance becomes valid and the
	 *         multiplicity determines the number of values for this attribute
	 *         in each entity instance.
	 * @see Multiplicity
	 */
	Multiplicity mult() default @Multiplicity(min = 1, max = 1);

	/**
	 * The values that initially will be assigned to this attribute. The
	 * standard editor selects the first value in the list for example.
	 * 
	 * @return a set of values the attribute can initially have.
	 */
	double[] init() default {};

	/**
	 * The values that will be displayed by the standard editor for selection.
	 * If this array is empty a text field will be displayed that can have a
	 * number written in it.
	 * 
	 * @return a list of values for selection for this attribute.
	 */
	double[] values() default {};

	/**
	 * Specifies whether this {@link de.zalvitro.network.schema.AttributeTypeImpl
	 * attribute type}'s values have to be indexed for fast access by constants.
	 * 
	 * @return <code>true</code> for indexing this attribute type's values
	 *         according to special constants files.
	 * @see ModelConstants
	 */
	boolean isIndexed() default false;

	/**
	 * Specifies whether this {@link de.zalvitro.network.schema.AttributeTypeImpl
	 * attribute type}'s values shall be used when determining returning
	 * equality of two entity instances.
	 * 
	 * @return <code>true</code> when an entity instance implements equality by
	 *         comparing this attribute type's value.
	 * @see de.zalvitro.network.Entity#equals(Object)
	 */
	boolean isKey() default false;

	/**
	 * The information about the valid values for this type of number attribute.
	 * 
	 * @return information about this attribute. For example
	 *         "temperature degree in Celsius".
	 */
	String info() default "";

	/**
	 * Specifies the input field to use within the standard
	 * {@link de.zalvitro.network.EntityEditor editor}.
	 * 
	 * @return the input field to use within the standard editor.
	 */
	InputFieldLook inputFieldLook() default @InputFieldLook;

	/**
	 * Specifies the {@link de.zalvitro.network.EntityEditor editor} group for this
	 * attribute or a tab id and a group id separated by a '.'.
	 * 
	 * @return the group within the editor tab given by the
	 *         {@link de.zalvitro.network.EntityEditor#addTab(Container) addTab}
	 *         method the attribute should be integrated. Use this if you have
	 *         indexed group labels using
	 *         {@link de.zalvitro.network.EntityEditor#addGroup(String) addGroup}.
	 * @see de.zalvitro.network.EntityEditor#addTab(Container)
	 * @see de.zalvitro.network.EntityEditor#addGroup(String)
	 */
	String group() default "";

	/**
	 * The format how to display this universal double format.
	 * 
	 * @return <a href=
	 *         'https://docs.oracle.com/javase/7/docs/api/java/text/DecimalFormat.html'>a
	 *         number pattern</a> for this number representation.
	 */
	String format() default "";

	/**
	 * The minimum number of fraction digits.
	 * 
	 * @return the minimum number of digits to display in the fraction part of
	 *         the number formatted according to {@link #format()}.
	 */
	int minDigits() default 0;

	/**
	 * The maximum number of fraction digits.
	 * 
	 * @return the maximum number of digits to display in the fraction part of
	 *         the number formatted according to {@link #format()}.
	 */
	int maxDigits() default 3;

	/**
	 * The look of this attribute instance used within the standard
	 * {@link de.zalvitro.network.EntityEditor editor}.
	 * 
	 * @return the look of this attribute instance within the editor.
	 * @see AttributeLook
	 */
	AttributeLook look() default @AttributeLook(color = "none");

	/**
	 * Specifies the {@link NoEditing#value() contexts} where this attribute
	 * <strong>must not</strong> be edited. For example, because it is
	 * calculated by the
	 * {@link de.zalvitro.network.schema.Validator#calculateAttribute(EntityTypeImpl,EnumTypeImpl.EnumImpl,Entity)}
	 * method.
	 *
	 * @return a list of {@link EditorConstants contexts} where the value of
	 *         this attribute must not be edited. Empty means no restriction.
	 */
	NoEditing edit() default @NoEditing({});

	/**
	 * Specifies whether an entity instance of this {@link EntityType entity
	 * type} gets <em>updated</em> whenever another base value of the annotated
	 * entity instance is <em>updated</em>.
	 * 
	 * @return <code>true</code> when an update should occur.
	 */
	boolean updatingByDefault() default true;
}
