package de.zalvitro.network;

import de.zalvitro.network.schema.EnumType;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * Defines an attribute type with values from an Enum.
 * <p>
 * The label of each symbol is looked up by the key composed of the field name of the attribute,
 * a dot and the name of the symbol; the symbol name itself is used if no translation exists.
 * The tool tip of a symbol is looked up by the same key followed by "-DESCR".
 * Different symbols must not have the same label.
 * </p>
 */
class ATEnum extends AttributeType {

	/**
	 * The enumeration class that defines the values of this enumeration.
	 */
	private final Class enumClass;

	/**
	 * Symbols of the enumeration.
	 */
	private final Enum[] symbols;

	/**
	 * Translated label for each symbol.
	 */
	private final String[] symbolNames;

	/**
	 * Help text for each option.
	 */
	private final String[] symbolToolTips;

	/**
	 * Constructor.
	 *
	 * @param field the field from where the attribute type originates
	 * @param owningType the entity type to which this attribute type belongs
	 * @param typeInfo available type information
	 * @param enumType the enumeration type
	 */
	@SuppressWarnings("unchecked")
	ATEnum(Field field,
		   EntityType<? extends EntityClient> owningType,
		   EnumType typeInfo, Class<?> enumType) {
		super(field, owningType, typeInfo.mult(), typeInfo.isIndexed(),
			typeInfo.isKey(), typeInfo.edit(), typeInfo.updatingByDefault(),
			typeInfo.info(), typeInfo.inputFieldLook(), typeInfo.group(),
			typeInfo.look());
		enumClass = enumType;
		// Declaration order of the constants fixes the index that links symbols, symbolNames and
		// symbolToolTips.
		symbols = (Enum[])enumClass.getEnumConstants();
		symbolNames = new String[symbols.length];
		symbolToolTips = new String[symbols.length];
		final Set<String> namesSet = new HashSet<String>();
		final NetworkApplication appl = entityType.application();
		for (int i = 0; i < symbols.length; i++) {
			final String keyPart = 
				slotFieldName() + '.' + symbols[i].name();
			symbolNames[i] =
				appl.i18nEntityType(clientClass(), keyPart, symbols[i].name());
			// Labels must be unique, because convertFromInput maps a label back to its symbol. A
			// duplicate is rejected when the type is defined.
			if (namesSet.contains(symbolNames[i])) {
				throw new EntityTypeDefinitionError(clientClass(),
					slotFieldName(),
					"has '" + symbolNames[i] + "' as translation for " +
						"different enumeration symbols");
			}
			namesSet.add(symbolNames[i]);
			// This stays null when no "-DESCR" translation exists.
			symbolToolTips[i] =
				appl.i18nEntityType(clientClass(), keyPart + "-DESCR", null);
		}
		// Initial values are given by symbol name, not by label. An unknown name makes
		// Enum.valueOf throw IllegalArgumentException.
		final String[] vals = typeInfo.init();
		final Enum[] init = new Enum[vals.length];
		for (int i = 0; i < init.length; i++) {
			init[i] = Enum.valueOf(enumClass, vals[i]);
		}
		// values constraint is ignored here, because allowed values are all
		// symbols always
		super.initializeValues(init, symbols);
	}

	String getToolTipText(int i) {
		return symbolToolTips[i];
	}

	/**
	 * Input must match a translated label exactly. Empty input means no value.
	 */
	@Override
	Enum convertFromInput(String input) throws IllegalArgumentException {
		if (input.length() == 0) {
			return null;
		}
		for (int i = 0; i < symbolNames.length; i++) {
			if (symbolNames[i].equals(input)) {
				return symbols[i];
			}
		}
		throw new IllegalArgumentException("Input '" + input + "' is " +
			"not a valid enumeration symbol for " + label() + "!");
	}

	/**
	 * Enum constants are singletons, so an identity comparison finds the index.
	 */
	@Override
	final String convertToInput(Object value) {
		if (value == null) {
			return "";
		}
		final Enum sym = (Enum)value;
		for (int i = 0; i < symbols.length; i++) {
			if (symbols[i] == sym) {
				return symbolNames[i];
			}
		}
		assert false;
		return null;
	}

	@Override
	String xmlDomainTag() {
		return "enum";
	}

	/**
	 * XML holds the symbol name, so stored data does not depend on the current translation.
	 */
	@Override
	Enum convertFromXML(String xml) {
		return Enum.valueOf(enumClass, xml);
	}

	@Override
	String convertToXML(Object value) {
		return ((Enum)value).name();
	}

	@Override
	String getDefaultInfo() {
		return enumClass.getSimpleName();
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Class classOfValues() {
		return enumClass;
	}

	/**
	 * This getter and the ones below return the internal arrays, so changes made by a caller would
	 * alter this type.
	 */
	String[] getSymbolNames() {
		return symbolNames;
	}

	public String[] getSymbolToolTips() {
		return symbolToolTips;
	}

	public Enum[] getSymbols() {
		return symbols;
	}

	public String getLabel(int i) {
		return symbolNames[i];
	}
}
