package de.zalvitro.network;

import de.zalvitro.network.schema.BooleanType;

import java.lang.reflect.Field;

/**
 * A boolean value is used to define an attribute type of an EntityType.
 * For convenience, entry fields with the following behavior can also be generated automatically, which allow multi-valued textual input:
 * <ul>
 * <li> Text fields can perform a permanent validation. The input validation method used with this is
 * {@link #convertFromInput(String)}.
 * <li> Entry fields of one or more lines can only check provided values upon acknowledgement.
 * </ul>
 */
class ATBoolean extends AttributeType<Boolean> {
	/** String representation for true; might be localizable. */
	private final String trueString;

	/** String representation for false; might be localizable. */
	private final String falseString;

	/**
	 * Constructor.
	 *
	 * @param field the field from where the attribute type originates
	 * @param owningType the entity type to which this attribute type belongs
	 * @param typeInfo available type information
	 */
	ATBoolean(Field field, EntityType<? extends EntityClient> owningType, BooleanType typeInfo) {
		super(field, owningType, typeInfo.mult(), typeInfo.isIndexed(),
			typeInfo.isKey(), typeInfo.edit(), typeInfo.updatingByDefault(),
			typeInfo.info(), typeInfo.inputFieldLook(), typeInfo.group(), typeInfo.look());
		final NetworkApplication app = owningType.application();
		// The label is looked up per field under "<field>.true", falling back to the shared
		// "BOOLEAN.true" text. Input parsing and display both use it.
		trueString = app.i18nEntityType(clientClass(), slotFieldName() + ".true", app.i18n("BOOLEAN.true"));
		falseString = app.i18nEntityType(clientClass(), slotFieldName() + ".false", app.i18n("BOOLEAN.false"));
		// The annotation yields primitives, but initializeValues takes objects, so each value is
		// boxed.
		final boolean[] initPrimitive = typeInfo.init();
		final Boolean[] init = new Boolean[initPrimitive.length];
		for (int i = 0; i < init.length; i++) {
			init[i] = initPrimitive[i];
		}
		// allowed values are always both boolean values
		super.initializeValues(init, new Boolean[] { Boolean.TRUE, Boolean.FALSE});
	}

	@Override
	InputField<Boolean> constructInputField() {
		return multiplicity.isMultiple() ? new InputFieldTextList<Boolean>(this) :
			(inputFieldLook.preferRadioButtons() ?
			new InputFieldRadioButtons<Boolean>(this) :
			new InputFieldChoice<Boolean>(this));
	}

	/**
	 * Input must match one of the two labels exactly, including case, and empty input means no
	 * value. TRUE is tested first, so identical labels would always read as TRUE. Any other text
	 * throws IllegalAttributeException.
	 */
	@Override
	Boolean convertFromInput(String input) {
		if (input.length() == 0) {
			return null;
		}
		if (input.equals(trueString)) {
			return Boolean.TRUE;
		}
		if (input.equals(falseString)) {
			return Boolean.FALSE;
		}
		throw new IllegalAttributeException("Cannot recognize '" + input +
			"' for " + this + "!");
	}

	@Override
	final String convertToInput(Boolean value) {
		return value == null ? "" : (value ? trueString : falseString);
	}

	@Override
	String xmlDomainTag() {
		return "bool";
	}

	/**
	 * Boolean.valueOf gives TRUE only for "true", ignoring case. Any other text, even an empty
	 * one, reads as FALSE.
	 */
	@Override
	Boolean convertFromXML(String xml) {
		return Boolean.valueOf(xml);
	}

	/**
	 * The value must not be null.
	 */
	@Override
	String convertToXML(Boolean value) {
		return value.toString();
	}

	@Override
	String getDefaultInfo() {
		return "Boolean";
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Class classOfValues() {
		return Boolean.class;
	}
}
