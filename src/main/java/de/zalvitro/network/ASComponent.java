package de.zalvitro.network;

import de.zalvitro.network.schema.Component;

import java.lang.reflect.Field;

import javax.swing.ImageIcon;

/**
 * Defines the type of a component association end. The end must be a reference to the
 * managed entity of the aggregating part.
 */
class ASComponent<E extends EntityClient> extends ASThatEnd<E> {
	/** The tie value specifies how the component entity is placed relative to the
	    aggregating entity: 127 marks a satellite, -128 an inner component, and any
	    other value a connector. */
	private final byte tie;

	/** Whether this view must be placed below the aggregating entity. */
	private final boolean below;

	/**
	 * Constructor.
	 *
	 * @param field the field from where the associaton type originates
	 * @param owningType the entity type to which this association type belongs
	 * @param entityClass the class of the entities connected via this association type
	 * @param typeInfo available type information
	 */
	ASComponent(Field field, EntityType<? extends EntityClient> owningType,
			Class<E> entityClass, Component typeInfo) {
		super(field, owningType, entityClass, typeInfo);
		// Only 127 (Byte.MAX_VALUE) and -128 (Byte.MIN_VALUE) have a special meaning. Every other
		// byte places the component as a connector.
		this.tie = typeInfo.tie();
		this.below = typeInfo.below();
	}

	@Override
	void connectToInverseEnd() {
		// This is the mirror of ASAggregate: this field needs @Component, and the named field
		// needs @Aggregate pointing back here.
		doConnectToInverseEnd(InverseEndAccessor.Component, InverseEndAccessor.Aggregate);
	}

	@Override
	ImageIcon icon() {
		// Both ends of an aggregation show the same icon.
		return AGGR_ICON;
	}

	@Override
	boolean isPartOfAggregation() {
		return true;
	}

	/**
	 * @return the tie
	 */
	byte getTie() {
		return tie;
	}

	/**
	 * @return true = place this subview below the outer view
	 */
	boolean isBelow() {
		return below;
	}

	/**
	 * A connector is any component entity that is neither a satellite nor an inner component.
	 *
	 * @return whether this entity is a connector view
	 */
	boolean isConnector() {
		// For any tie value, exactly one of isConnector, isSatellite and isInnerComponent is true;
		// for example, 0 or -1 gives a connector.
		return tie != Byte.MAX_VALUE && tie != Byte.MIN_VALUE;
	}

	/**
	 * @return whether this entity is a satellite view
	 */
	boolean isSatellite() {
		return tie == Byte.MAX_VALUE;
	}

	/**
	 * @return whether this entity is an inner component
	 */
	boolean isInnerComponent() {
		return tie == Byte.MIN_VALUE;
	}
}
