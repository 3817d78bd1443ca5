package de.zalvitro.network;

/**
 * Layout constraints for a {@link NetworkLayout}.
 *
 */
public class NodeLayoutConstraints {
	/** distance between nodes, measured from border to border */
	/*package*/ int distX, distY;

	/** minimal margin between originating point (0, 0) and client border */
	/*package*/ int marginX, marginY;

	/** [0..1]; determines how to align nodes inside a column or row */
	/*package*/ float alignX, alignY;

	/**
	 * Arguments come grouped per axis, the X triple first and then the Y triple, unlike the field
	 * grouping; values are stored unchanged.
	 */
	public NodeLayoutConstraints(int distX, int marginX, float alignX,
	                             int distY, int marginY, float alignY) {
		this.distX = distX;
		this.marginX = marginX;
		this.alignX = alignX;
		this.distY = distY;
		this.marginY = marginY;
		this.alignY = alignY;
	}

}
