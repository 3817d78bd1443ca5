/*
 * Maps an integer attribute declared by an IntegerType annotation onto the shared numeric
 * machinery. The constructor passes the annotation's settings to ATNumeric with zero fraction
 * digits, boxes the init and values arrays and registers both through initializeValues. Text input
 * is parsed with the inherited number format as a long and range-checked before narrowing to int.
 * XML text goes straight through Integer.valueOf.
 */
package de.zalvitro.network;

import de.zalvitro.network.schema.IntegerType;

import java.lang.reflect.Field;

class ATInteger extends ATNumeric<Integer> {

    ATInteger(Field f, EntityType<? extends EntityClient> owningType, IntegerType integerAnnotation) {
        // The trailing 0, 0 are the minimum and maximum fraction digits, which ATNumeric only
        // applies when format() is empty.
        super(f, owningType, integerAnnotation.mult(), integerAnnotation.isIndexed(), integerAnnotation.isKey(),
                integerAnnotation.edit(), integerAnnotation.updatingByDefault(), integerAnnotation.info(),
                integerAnnotation.inputFieldLook(), integerAnnotation.group(), integerAnnotation.look(),
                integerAnnotation.format(), 0, 0);

        int[] initNumbers = integerAnnotation.init();
        Integer[] initValues = new Integer[initNumbers.length];
        for (int i = 0; i < initValues.length; i++) {
            initValues[i] = initNumbers[i];
        }
        initNumbers = integerAnnotation.values();
        Integer[] acceptedValues = new Integer[initNumbers.length];
        for (int i = 0; i < acceptedValues.length; i++) {
            acceptedValues[i] = initNumbers[i];
        }
        super.initializeValues(initValues, acceptedValues);
    }

    @Override
    Integer convertFromInput(String str) throws NumberFormatException {
        // Empty text means no value; whitespace is not trimmed, so " " goes on to the parser.
        if (str.length() == 0) {
            return null;
        }
        // Read as long first so out-of-range input is caught: 3000000000 exceeds Integer.MAX_VALUE
        // and is rejected here rather than wrapping to a negative int.
        long v = super.parseFrom(str).longValue();
        if (v > Integer.MAX_VALUE || v < Integer.MIN_VALUE) {
            throw new IllegalAttributeException(v
                    + " is bigger than Integer.MAX_VALUE or smaller than Integer.MIN_VALUE"
                    + " (consider using Long instead)");
        }
        return (int) v;
    }

    @Override
    String xmlDomainTag() {
        return "int";
    }

    @Override
    Integer convertFromXML(String str) {
        return Integer.valueOf(str);
    }

    @Override
    String getDefaultInfo() {
        return "Integer";
    }

    @Override
    public Class classOfValues() {
        return Integer.class;
    }
}
