/*
 * Maps a long attribute declared by a LongType annotation, in the same way as the int variant.
 * Settings go to ATNumeric with zero fraction digits, and the primitive init and values arrays are
 * boxed and registered through initializeValues. Input text is parsed through the inherited
 * format, and XML text through Long.valueOf.
 */
package de.zalvitro.network;

import de.zalvitro.network.schema.LongType;

import java.lang.reflect.Field;

class ATLong extends ATNumeric<Long> {

    ATLong(Field f, EntityType<? extends EntityClient> owningType, LongType longAnnotation) {
        super(f, owningType, longAnnotation.mult(), longAnnotation.isIndexed(), longAnnotation.isKey(),
                longAnnotation.edit(), longAnnotation.updatingByDefault(), longAnnotation.info(),
                longAnnotation.inputFieldLook(), longAnnotation.group(), longAnnotation.look(), longAnnotation.format(),
                0, 0);

        long[] initNumbers = longAnnotation.init();
        Long[] initValues = new Long[initNumbers.length];
        for (int i = 0; i < initValues.length; i++) {
            initValues[i] = initNumbers[i];
        }
        initNumbers = longAnnotation.values();
        Long[] acceptedValues = new Long[initNumbers.length];
        for (int i = 0; i < acceptedValues.length; i++) {
            acceptedValues[i] = initNumbers[i];
        }
        super.initializeValues(initValues, acceptedValues);
    }

    @Override
    Long convertFromInput(String str) throws NumberFormatException {
        if (str.length() == 0) {
            return null;
        }
        // Text that does not match the format surfaces as a NumberFormatException from parseFrom;
        // empty text never gets here.
        return super.parseFrom(str).longValue();
    }

    @Override
    String xmlDomainTag() {
        return "long";
    }

    @Override
    Long convertFromXML(String str) {
        return Long.valueOf(str);
    }

    @Override
    String getDefaultInfo() {
        return "Long";
    }

    @Override
    public Class classOfValues() {
        return Long.class;
    }
}
