package de.zalvitro.network;

/**
 * Per-attribute access to the input fields of one entity editor; every method resolves the field
 * through inputFieldOf.
 */
public final class UserInputs<T extends EntityClient> {

	private final EntityEditor<T> entityEditor;

	/**
	 * Package-private, so only code in this package can create instances.
	 */
	UserInputs(EntityEditor<T> ee) {
		this.entityEditor = ee;
	}

	public EntityEditor<T> getEntityEditor() {
		return entityEditor;
	}

	/**
	 * Mark the data input field corresponding to an attribute as erroneous on
	 * semantical grounds.
	 */
	public final <E> void markError(Attribute<E> attr, String errorMsg) {
		entityEditor.inputFieldOf(attr).setSemanticalError(errorMsg);
	}

	/** Return true if the value of the data input field is modified. */
	public final <E> boolean isModified(Attribute<E> attr) {
		// A field counts as modified exactly when its value has not been accepted.
		return !entityEditor.inputFieldOf(attr).isAccepted();
	}

	/**
	 * Reset the value displayed in the data input field to the corresponding
	 * attribute value in the model.
	 */
	public final <E> void reset(Attribute<E> attr) {
		// Reloads from the editor's current model, discarding whatever the field holds.
		entityEditor.inputFieldOf(attr).setDataFromModel(
				entityEditor.getModel());
	}

	/**
	 * Return the current value of the corresponding attribute in the data input
	 * field.
	 */
	public final <E> Attribute<E> attribute(Attribute<E> attr) {
		return (entityEditor.inputFieldOf(attr)).actualValue;
	}

	/**
	 * Check the input value of the corresponding attribute in the data input
	 * field.
	 */
	public final <E> boolean checkValue(Attribute<E> attr) {
		return entityEditor.inputFieldOf(attr).checkValue();
	}

	/**
	 * Set whether the data input field of the corresponding attribute is
	 * editable.
	 */
	public final <E> void setEditable(Attribute<E> attr, boolean editable) {
		entityEditor.inputFieldOf(attr).setEditable(editable);
	}
}
