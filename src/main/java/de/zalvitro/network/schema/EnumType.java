package de.zalvitro.network.schema;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This is the annotation for an <b>enumeration type</b> attribute.<br>
 * <em>Example:</em> All the attribute type implementation instances generated
 * by the entity generator based on the <em>direction</em> literals can use this
 * annotation to determine the possible valid values for these attribute types.
 * They all have the same possible literals and should have the word
 * <em>direction</em> in an {@link de.zalvitro.network.Entity}'s title.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Documented
public @interface EnumType {
	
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
	String[] init() default {};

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
	 * The information about this enumeration type.
	 * 
	 * @return information about this attribute. For example the reason why this
	 *         enumeration type has been chosen.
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
	 *         this enum. Empty means no restriction.
	 */
	NoEditing edit() default @NoEditing({});

	/**
	 * Specifies whether an entity instance of this entity type gets
	 * <em>updated</em> whenever another base value of the entity instance is
	 * <em>updated</em>.
	 *
	 * @return <code>true</code> when an update should occur.
	 */
	boolean updatingByDefault() default true;
}
