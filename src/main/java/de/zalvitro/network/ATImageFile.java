package de.zalvitro.network;

import de.zalvitro.network.schema.ImageFileType;

import java.io.File;
import java.lang.reflect.Field;

import javax.xml.stream.XMLStreamException;

/**
 * Reads and displays an Image File.
 * 
 * This class has two modes:
 * <ul>
 * <li>Single-Entry: used when the Multiplicity doesn't allow multiple values.</li>
 * <li>Multiple-Entry: Otherwise: This mode displays a list.</li>
 * </ul>
 * 
 */
final class ATImageFile extends ATFile<ImageFile> {

    ATImageFile(Field f, EntityType<? extends EntityClient> owningType, ImageFileType imageFileAnnotation) {
        super(f, owningType, imageFileAnnotation);

        // Initial and accepted values are converted like user input, so blank entries end up as
        // null.
        String[] initModels = imageFileAnnotation.init();
        ImageFile[] initValues = new ImageFile[initModels.length];
        for (int i = 0; i < initValues.length; i++) {
            initValues[i] = convertFromInput(initModels[i]);
        }
        initModels = imageFileAnnotation.values();
        ImageFile[] acceptedValues = new ImageFile[initModels.length];
        for (int i = 0; i < acceptedValues.length; i++) {
            acceptedValues[i] = convertFromInput(initModels[i]);
        }
        super.initializeValues(initValues, acceptedValues);
    }

    @Override
    InputField<File> constructInputField() {
        // several ImageFiles are shown as a list, a single one in an image field
        if (multiplicity.isMultiple()) {
            return new InputFieldTextList<File>(this);
        } else {
            return new InputFieldImageFile(this);
        }
    }

    @Override
    ImageFile convertFromInput(String str) {
        // Input consisting only of whitespace counts as empty and yields null.
        if (str.trim().length() == 0) {
            return null;
        }
        return ImageFile.createImageValue(str, network());
    }

    @Override
    String xmlDomainTag() {
        return "locator";
    }

    @Override
    ImageFile convertFromXML(String str) throws XMLStreamException {
        // XML values carry the PROTOCOL prefix, which is cut off before the image is created. The
        // string must be at least that long, or substring throws.
        return ImageFile.createImageValue(str.substring(PROTOCOL.length()), network());
    }

    @Override
    String getDefaultInfo() {
        // This text describes the expected input.
        return "Image";
    }

    @Override
    public Class classOfValues() {
        return ImageFile.class;
    }
}
