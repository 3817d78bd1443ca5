package de.zalvitro.network;

import de.zalvitro.network.schema.FileType;
import de.zalvitro.network.schema.ImageFileType;

import java.io.File;
import java.lang.reflect.Field;

import javax.xml.stream.XMLStreamException;

/**
 * This attribute type is used to define entity types with file values.
 * <p>
 * In XML the file path is stored with the prefix {@link #PROTOCOL}.
 * </p>
 */
class ATFile<T> extends AttributeType<File> {

	/**
	 * Protocol prefix used in XML representation.
	 */
	protected static final String PROTOCOL = "file:";
	/**
	 * Whether the file is to be chosen for saving.
	 */
	final boolean forSaving;

	/**
	 * Whether only directories are to be selected.
	 */
	final boolean dirsOnly;

	/**
	 * Whether hidden system files should be displayed in the file dialog.
	 */
	final boolean showHiddenFiles;

	/**
	 * Constructor.
	 *
	 * @param field the field from where the attribute type originates
	 * @param owningType the entity type to which this attribute type belongs
	 * @param typeInfo available type information
	 */
	ATFile(Field field, EntityType<? extends EntityClient> owningType,
			FileType typeInfo) {
		super(field, owningType, typeInfo.mult(), typeInfo.isIndexed(), typeInfo.isKey(), typeInfo.edit(),
			typeInfo.updatingByDefault(), typeInfo.info(), typeInfo.inputFieldLook(), typeInfo.group(),
			typeInfo.look());
		// Initial and allowed values are paths converted like input, so a blank string becomes a
		// null entry.
		String[] strings = typeInfo.init();
		final File[] init = new File[strings.length];
		for (int i = 0; i < init.length; i++) {
			init[i] = convertFromInput(strings[i]);
		}
		strings = typeInfo.values();
		final File[] allowed = new File[strings.length];
		for (int i = 0; i < allowed.length; i++) {
			allowed[i] = convertFromInput(strings[i]);
		}
		super.initializeValues(init, allowed);
		this.forSaving = typeInfo.forSaving();
		this.dirsOnly = typeInfo.dirsOnly();
		this.showHiddenFiles = typeInfo.showHiddenFiles();
	}

	/**
	 * Constructor.
	 *
	 * @param field the field from where the attribute type originates
	 * @param owningType the entity type to which this attribute type belongs
	 * @param typeInfo available type information
	 */
	ATFile(Field field, EntityType<? extends EntityClient> owningType,
			ImageFileType typeInfo) {
		super(field, owningType, typeInfo.mult(), typeInfo.isIndexed(), typeInfo.isKey(), typeInfo.edit(),
			typeInfo.updatingByDefault(), typeInfo.info(), typeInfo.inputFieldLook(), typeInfo.group(),
			typeInfo.look());
		// Image files are always chosen for opening and never as directories.
		this.forSaving = false;
		this.dirsOnly = false;
		this.showHiddenFiles = typeInfo.showHiddenFiles();
	}

	@Override
	InputField<File> constructInputField() {
		// Several values are entered as a text list instead of through the file field.
		return multiplicity.isMultiple() ?
			new InputFieldTextList<File>(this) : new InputFieldFile(this);
	}

	/**
	 * Whitespace-only input counts as empty. Other input is used untrimmed, so surrounding spaces
	 * stay part of the path.
	 */
	@Override
	File convertFromInput(String input) {
		if (input.trim().length() == 0) {
			return null;
		}
		return new File(input);
	}

	@Override
	String convertToInput(File value) {
		return value == null ? "" : value.toString();
	}

	@Override
	String xmlDomainTag() {
		return "locator";
	}

	/**
	 * This drops the first PROTOCOL.length() characters without checking them, relying on the
	 * prefix written by convertToXML: "file:data/in.txt" gives "data/in.txt".
	 */
	@Override
	File convertFromXML(String xml) throws XMLStreamException {
		return new File(xml.substring(PROTOCOL.length()));
	}

	/**
	 * getPath keeps a relative path relative. The value must not be null.
	 */
	@Override
	String convertToXML(File value) {
		return PROTOCOL + value.getPath();
	}

	@Override
	String getDefaultInfo() {
		return "File";
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Class classOfValues() {
		return File.class;
	}
}
