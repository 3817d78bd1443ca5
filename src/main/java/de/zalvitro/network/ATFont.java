/*
 * Defines a font-valued attribute type whose values are kept as text and turned into Font objects
 * with Font.decode. The constructor converts the initial and allowed strings through the same
 * input conversion. XML reuses that text form. Multi-valued attributes get a text list, and single
 * values get a font input field.
 */
package de.zalvitro.network;

import de.zalvitro.network.schema.FontType;
import de.zalvitro.network.uiservice.JFontChooser;

import java.awt.Font;
import java.lang.reflect.Field;

import javax.xml.stream.XMLStreamException;

/**
 * Support for character font selection.
 */
class ATFont extends AttributeType<Font> {

	/**
	 * Constructor.
	 *
	 * @param field the field from where the attribute type originates
	 * @param owningType the entity type to which this attribute type belongs
	 * @param typeInfo available type information
	 */
	ATFont(Field field, EntityType<? extends EntityClient> owningType,
			FontType typeInfo) {
		super(field, owningType, typeInfo.mult(), typeInfo.isIndexed(),
			typeInfo.isKey(), typeInfo.edit(), typeInfo.updatingByDefault(),
			typeInfo.info(), typeInfo.inputFieldLook(), typeInfo.group(),
			typeInfo.look());
		// Initial and allowed strings both pass through convertFromInput, so a blank entry becomes
		// null rather than a font.
		String[] strings = typeInfo.init();
		final Font[] init = new Font[strings.length];
		for (int i = 0; i < init.length; i++) {
			init[i] = convertFromInput(strings[i]);
		}
		strings = typeInfo.values();
		final Font[] allowed = new Font[strings.length];
		for (int i = 0; i < allowed.length; i++) {
			allowed[i] = convertFromInput(strings[i]);
		}
		super.initializeValues(init, allowed);
	}

	@Override
	InputField<Font> constructInputField() {
		return multiplicity.isMultiple() ?
			new InputFieldTextList<Font>(this) : new InputFieldFont(this);
	}

	@Override
	Font convertFromInput(String input) {
		// Blank or whitespace-only input gives null here; any other text is handed to Font.decode
		// as it stands.
		return input.trim().length() == 0 ? null : Font.decode(input);
	}

	@Override
	String convertToInput(Font value) {
		return value == null ? "" : JFontChooser.redecode(value);
	}

	@Override
	String xmlDomainTag() {
		return "font";
	}

	@Override
	Font convertFromXML(String xml) throws XMLStreamException {
		// XML holds the same text as the input field, so one conversion pair serves both
		// directions.
		return convertFromInput(xml);
	}

	@Override
	String convertToXML(Font value) {
		return convertToInput(value);
	}

	@Override
	String getDefaultInfo() {
		return "Font";
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Class classOfValues() {
		return Font.class;
	}
}
