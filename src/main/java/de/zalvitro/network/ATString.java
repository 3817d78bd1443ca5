/*
 * Attribute type for plain text, with no parsing. The annotation's init and values strings go
 * unchanged to initializeValues. Every conversion is the identity, except the mapping between null
 * and "" for input fields.
 */
package de.zalvitro.network;

import de.zalvitro.network.schema.StringType;

import java.lang.reflect.Field;

class ATString extends AttributeType<String> {

    ATString(Field f, EntityType<? extends EntityClient> owningType, StringType stringAnnotation) {
        super(f, owningType, stringAnnotation.mult(), stringAnnotation.isIndexed(), stringAnnotation.isKey(),
                stringAnnotation.edit(), stringAnnotation.updatingByDefault(), stringAnnotation.info(),
                stringAnnotation.inputFieldLook(), stringAnnotation.group(), stringAnnotation.look());
        super.initializeValues(stringAnnotation.init(), stringAnnotation.values());
    }

    @Override
    final String convertFromInput(String str) {
        // Empty input becomes null and null is shown as "", so an empty field and an absent value
        // map to each other. Whitespace-only text is kept.
        return str.length() == 0 ? null : str;
    }

    @Override
    final String convertToInput(String val) {
        return val == null ? "" : val;
    }

    @Override
    String xmlDomainTag() {
        return "string";
    }

    @Override
    String convertFromXML(String str) {
        return str;
    }

    @Override
    String convertToXML(String val) {
        return val;
    }

    @Override
    String getDefaultInfo() {
        return "String";
    }

    @Override
    public Class classOfValues() {
        return String.class;
    }
}
