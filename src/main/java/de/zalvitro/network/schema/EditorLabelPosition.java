package de.zalvitro.network.schema;

/**
 * DEFAULT is the value InputFieldLook#labelPosition takes when it is not given.
 */
public enum EditorLabelPosition {

	/**
	 * The default label position.
	 */
	DEFAULT,

	/**
	 * The label in front of the value.
	 */
	IN_FRONT,

	/**
	 * The label above the value.
	 */
	ABOVE;
}
