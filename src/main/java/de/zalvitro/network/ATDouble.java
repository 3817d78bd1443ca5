package de.zalvitro.network;

import de.zalvitro.network.schema.DoubleType;

import java.lang.reflect.Field;

/**
 * A number is used to define an attribute type of an EntityType.
 * For convenience, entry fields with the following behavior can also be generated automatically, which allow multi-valued
 * textual input:
 * <ul>
 * <li> Text fields can perform a permanent validation. The input validation method used with this is
 * {@link #convertFromInput(String)}.
 * <li> Entry fields of one or more lines can only check provided values upon acknowledgement.
 * </ul>
 */
class ATDouble extends ATNumeric<Double> {
	/**
	 * Constructor.
	 *
	 * @param field the field from where the attribute type originates
	 * @param owningType the entity type to which this attribute type belongs
	 * @param typeInfo available type information
	 */
	ATDouble(Field field, EntityType<? extends EntityClient> owningType, DoubleType typeInfo) {
		super(field, owningType, typeInfo.mult(), typeInfo.isIndexed(),
			typeInfo.isKey(), typeInfo.edit(), typeInfo.updatingByDefault(),
			typeInfo.info(), typeInfo.inputFieldLook(), typeInfo.group(),
			typeInfo.look(), typeInfo.format(), typeInfo.minDigits(),
			typeInfo.maxDigits());
		// The annotation yields primitives, but initializeValues takes objects, so initial and
		// allowed values are boxed.
		double[] vals = typeInfo.init();
		final Double[] init = new Double[vals.length];
		for (int i = 0; i < init.length; i++) {
			init[i] = vals[i];
		}
		vals = typeInfo.values();
		final Double[] allowed = new Double[vals.length];
		for (int i = 0; i < allowed.length; i++) {
			allowed[i] = vals[i];
		}
		super.initializeValues(init, allowed);
	}

	/**
	 * Input is parsed by parseFrom and then widened to double. Empty input means no value.
	 */
	@Override
	Double convertFromInput(String input) throws NumberFormatException {
		return input.length() == 0 ? null : Double.valueOf(super.parseFrom(input).doubleValue());
	}

	@Override
	String xmlDomainTag() {
		return "double";
	}

	/**
	 * XML uses Double.valueOf, which does not depend on the input format: "1.5" reads as 1.5, and
	 * an empty text throws NumberFormatException.
	 */
	@Override
	Double convertFromXML(String xml) {
		return Double.valueOf(xml);
	}

	@Override
	String getDefaultInfo() {
		return "Double";
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Class classOfValues() {
		return Double.class;
	}
}
