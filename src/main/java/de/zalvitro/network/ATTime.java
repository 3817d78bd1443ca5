/*
 * Date attribute with two separate formats: a per-attribute DateFormat for input fields and the
 * info text, and one fixed millisecond pattern for XML. The constructor must assign the input
 * format before converting the annotation's init and values strings, because that conversion
 * parses them with it. A malformed string there aborts construction with
 * IllegalAttributeException.
 */
package de.zalvitro.network;

import de.zalvitro.network.schema.DateType;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.stream.XMLStreamException;

/**
 * Attribute for a Date value.
 * 
 * 
 */
class ATTime extends AttributeType<Date> {

    /**
     * One pattern is shared by all date attributes for XML, independent of each attribute's
     * format(), so stored values keep milliseconds and are read back with the same pattern they
     * were written with.
     */
    private static final DateFormat XML_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private final DateFormat format;

    ATTime(Field f, EntityType<? extends EntityClient> owningType, DateType dateAnnotation) {
        super(f, owningType, dateAnnotation.mult(), dateAnnotation.isIndexed(), dateAnnotation.isKey(),
                dateAnnotation.edit(), dateAnnotation.updatingByDefault(), dateAnnotation.info(),
                dateAnnotation.inputFieldLook(), dateAnnotation.group(), dateAnnotation.look());

        String timeFormat = dateAnnotation.format();
        // An empty format falls back to the default locale's date-time style. getDefaultInfo can
        // show a pattern for it only when that instance is a SimpleDateFormat.
        if (timeFormat.length() == 0) {
            format = DateFormat.getDateTimeInstance();
        } else {
            format = new SimpleDateFormat(timeFormat);
        }

        // This must run after format is assigned, since convertFromInput parses with it; empty
        // entries become null.
        String[] initDates = dateAnnotation.init();
        Date[] initValues = new Date[initDates.length];
        for (int i = 0; i < initValues.length; i++) {
            initValues[i] = convertFromInput(initDates[i]);
        }
        initDates = dateAnnotation.values();
        Date[] acceptedValues = new Date[initDates.length];
        for (int i = 0; i < acceptedValues.length; i++) {
            acceptedValues[i] = convertFromInput(initDates[i]);
        }
        super.initializeValues(initValues, acceptedValues);
    }

    @Override
    final Date convertFromInput(String str) {
        try {
            // Empty text means no value. Anything else must match format, and the error message
            // names this attribute.
            return str.length() == 0 ? null : format.parse(str);
        } catch (ParseException ex) {
            throw new IllegalAttributeException("Cannot parse '" + str + "' for " + this + "!");
        }
    }

    @Override
    final String convertToInput(Date val) {
        return val == null ? "" : format.format(val);
    }

    @Override
    String xmlDomainTag() {
        return "datetime";
    }

    @Override
    Date convertFromXML(String str) throws XMLStreamException {
        try {
            return XML_DATE_FORMAT.parse(str);
        } catch (ParseException ex) {
            // Parse failures in XML are reported as XMLStreamException, so they surface as load
            // errors rather than as attribute errors.
            throw new XMLStreamException("'" + str + "' is not a well-formed datetime value." + " Format "
                    + this + " was expected!");
        }
    }

    @Override
    String convertToXML(Date val) {
        return XML_DATE_FORMAT.format(val);
    }

    @Override
    String getDefaultInfo() {
        return format instanceof SimpleDateFormat
                ? ((SimpleDateFormat) format).toPattern() : "unknown date format";
    }

    @Override
    public Class classOfValues() {
        return Date.class;
    }
}
