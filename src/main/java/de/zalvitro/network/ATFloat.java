package de.zalvitro.network;

import de.zalvitro.network.schema.FloatType;

import java.lang.reflect.Field;

/**
 * Defines a floating point (float) value for an attribute type.
 * For convenience, entry fields with the following behavior can also be generated automatically, which allow multi-valued
 * textual input:
 * <ul>
 * <li> Text fields can perform a permanent validation. The input validation method used with this is
 * {@link #convertFromInput(String)}.
 * <li> Entry fields of one or more lines can only check provided values upon acknowledgement.
 * </ul>
 */
class ATFloat extends ATNumeric<Float> {

	/**
	 * Constructor.
	 *
	 * @param field the field from where the attribute type originates
	 * @param owningType the entity type to which this attribute type belongs
	 * @param typeInfo available type information
	 */
	ATFloat(Field field, EntityType<? extends EntityClient> owningType, FloatType typeInfo) {
		super(field, owningType, typeInfo.mult(), typeInfo.isIndexed(),
			typeInfo.isKey(), typeInfo.edit(), typeInfo.updatingByDefault(),
			typeInfo.info(), typeInfo.inputFieldLook(), typeInfo.group(),
			typeInfo.look(), typeInfo.format(), typeInfo.minDigits(),
			typeInfo.maxDigits());
		// The annotation yields primitives, but initializeValues takes objects, so initial and
		// allowed values are boxed.
		float[] vals = typeInfo.init();
		final Float[] init = new Float[vals.length];
		for (int i = 0; i < init.length; i++) {
			init[i] = vals[i];
		}
		vals = typeInfo.values();
		final Float[] allowed = new Float[vals.length];
		for (int i = 0; i < allowed.length; i++) {
			allowed[i] = vals[i];
		}
		super.initializeValues(init, allowed);
	}

	/**
	 * The parsed number is narrowed to float, so precision can drop: 0.1 becomes about
	 * 0.100000001, and magnitudes beyond about 3.4e38 become infinity. Empty input means no value.
	 */
	@Override
	Float convertFromInput(String input) throws NumberFormatException {
		return input.length() == 0 ? null : Float.valueOf(super.parseFrom(input).floatValue());
	}

	@Override
	String xmlDomainTag() {
		return "float";
	}

	/**
	 * XML uses Float.valueOf, which does not depend on the input format. An empty text throws
	 * NumberFormatException.
	 */
	@Override
	Float convertFromXML(String xml) {
		return Float.valueOf(xml);
	}

	@Override
	String getDefaultInfo() {
		return "Float";
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Class classOfValues() {
		return Float.class;
	}
}
