/*
 * Maps each label alignment to a fixed int constant, with DEFAULT carrying -1.
 */
package de.zalvitro.network.schema;

public enum EditorLabelAlignment {

	DEFAULT(-1),
	LEFT(18),
	CENTER(11),
	RIGHT(12);

	private final int alignmentConst;

	EditorLabelAlignment(int ac) {
		alignmentConst = ac;
	}

	public int getAlignmentConst() {
		return alignmentConst;
	}
}
