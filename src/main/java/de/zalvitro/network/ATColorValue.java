package de.zalvitro.network;

import de.zalvitro.network.schema.ColorValueType;

import java.lang.reflect.Field;

import javax.xml.stream.XMLStreamException;

/**
 * Defines an attribute type with color values, represented by their color code.
 * <p>
 * If allowed values are given, the input is made by a drop-down list or, if preferred, by radio
 * buttons; otherwise a special entry field for color values is used. Multi-valued attributes
 * use a textual list input.
 * </p>
 */
final class ATColorValue extends AttributeType<ColorValue> {
	/**
	 * Constructor.
	 *
	 * @param field the field from where the attribute type originates
	 * @param owningType the entity type to which this attribute type belongs
	 * @param typeInfo available type information
	 */
	ATColorValue(Field field, EntityType<? extends EntityClient> owningType, ColorValueType typeInfo) {
		super(field, owningType, typeInfo.mult(), typeInfo.isIndexed(),
			typeInfo.isKey(), typeInfo.edit(), typeInfo.updatingByDefault(),
			typeInfo.info(), typeInfo.inputFieldLook(), typeInfo.group(), typeInfo.look());
		// Initial and allowed values are given as color codes and go through input conversion, so
		// an empty string becomes a null entry.
		String[] strings = typeInfo.init();
		final ColorValue[] init = new ColorValue[strings.length];
		for (int i = 0; i < init.length; i++) {
			init[i] = convertFromInput(strings[i]);
		}
		strings = typeInfo.values();
		final ColorValue[] allowed = new ColorValue[strings.length];
		for (int i = 0; i < allowed.length; i++) {
			allowed[i] = convertFromInput(strings[i]);
		}
		super.initializeValues(init, allowed);
	}

	@Override
	InputField<ColorValue> constructInputField() {
		if (multiplicity.isMultiple()) {
			return new InputFieldTextList<>(this);
		}
		// With no allowed values there is nothing to pick from, so the dedicated color field is
		// used.
		return (allowedValuesCount() == 0) ? new InputFieldColorValue(this) :
			(inputFieldLook.preferRadioButtons() ?
			new InputFieldRadioButtons<ColorValue>(this) :
			new InputFieldChoice<ColorValue>(this));
	}

	/**
	 * Empty input means no value. Null input is not accepted.
	 */
	@Override
	ColorValue convertFromInput(String input) {
		assert input != null;
		return input.isEmpty() ? null : new ColorValue(input);
	}

	@Override
	String convertToInput(ColorValue value) {
		return value == null ? "" : value.colorCode();
	}

	@Override
	String getDefaultInfo() {
		return "Color";
	}

	@Override
	String xmlDomainTag() {
		return "color";
	}

	/**
	 * Unlike input, there is no empty-string case here: every XML text is passed to ColorValue.
	 */
	@Override
	ColorValue convertFromXML(String xml) throws XMLStreamException {
		return new ColorValue(xml);
	}

	/**
	 * The value must not be null.
	 */
	@Override
	String convertToXML(ColorValue value) {
		return value.colorCode();
	}

	@Override
	@SuppressWarnings("rawtypes")
	Class classOfValues() {
		return ColorValue.class;
	}
}
