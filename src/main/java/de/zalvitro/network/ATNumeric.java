/*
 * Base for numeric attributes, built around one DecimalFormat that both parses text input and
 * renders values for text fields. XML output instead uses the value's own toString. The
 * constructor chooses between a US-locale default, whose fraction digits come from the subclass
 * arguments, and a pattern supplied by the caller. Subclasses call parseFrom from their input
 * conversion and narrow the returned Number themselves.
 */
package de.zalvitro.network;

import de.zalvitro.network.schema.AttributeLook;
import de.zalvitro.network.schema.InputFieldLook;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.NoEditing;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Reads and displays a Numeric value in its String representation according to
 * a given decimal format.
 * 
 * 
 */
abstract class ATNumeric<E extends Number & Comparable<E>> extends AttributeType<E> {

    DecimalFormat numberFormat;

    ATNumeric(Field f, EntityType<? extends EntityClient> owningType, Multiplicity multAnnotation, boolean indexed,
            boolean key, NoEditing edit, boolean updatingByDefault, String info, InputFieldLook inputFieldLook,
            String groupName, AttributeLook look, String formatPattern, int minFractionDigits, int maxFractionDigits) {
        super(f, owningType, multAnnotation, indexed, key, edit, updatingByDefault, info, inputFieldLook, groupName,
                look);

        // With an empty pattern, the US locale fixes '.' as the decimal separator and grouping is
        // off, so 1234 renders as "1234", not "1,234". Negative digit counts are clamped to 0.
        if (formatPattern.length() == 0) {
            numberFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
            numberFormat.setGroupingUsed(false);
            minFractionDigits = StrictMath.max(0, minFractionDigits);
            numberFormat.setMinimumFractionDigits(minFractionDigits);
            numberFormat.setMaximumFractionDigits(StrictMath.max(0, maxFractionDigits));
        } else {
            numberFormat = new DecimalFormat(formatPattern);
        }
    }

    Number parseFrom(String str) {
        assert str.length() != 0;
        Number num = null;
        try {
            // The checked ParseException becomes the unchecked NumberFormatException that
            // subclasses declare, and the message quotes the active pattern.
            num = numberFormat.parse(str);
        } catch (ParseException ex) {
            throw new NumberFormatException("Number '" + str + "' doesn't match format " + numberFormat.toPattern());
        }
        return num;
    }

    /**
     * Internal representation of the current value is converted into a String
     * for use in a text field.
     */
    @Override
    final String convertToInput(E val) {
        return val == null ? "" : numberFormat.format(val);
    }

    @Override
    String convertToXML(E val) {
        // XML skips numberFormat, so stored text does not depend on the display pattern and is
        // what Integer.valueOf or Long.valueOf read back.
        return val.toString();
    }
}
