package de.zalvitro.network;

import de.zalvitro.network.schema.Aggregate;

import java.lang.reflect.Field;

import javax.swing.ImageIcon;

/**
 * Defines the type of an aggregate association end. The end must be a reference to the managed
 * entity of the aggregated part.
 * 
 * @see de.zalvitro.network.ASComponent
 */
class ASAggregate<E extends EntityClient> extends ASThisEnd<E> {
	/** Whether the aggregate is expandable. */
	private final boolean isExpandable;

	/**
	 * Constructor.
	 *
	 * @param field the field from where the associaton type originates
	 * @param owningType the entity type to which this association type belongs
	 * @param entityClass the class of the entities connected via this association type
	 * @param typeInfo available type information
	 */
	ASAggregate(Field field, EntityType<? extends EntityClient> owningType,
			Class<E> entityClass, Aggregate typeInfo) {
		// The expandable flag comes from the same Aggregate annotation as the settings passed up
		// to ASThisEnd.
		super(field, owningType, entityClass, typeInfo);
		this.isExpandable = typeInfo.expandable();
	}

	@Override
	void connectToInverseEnd() {
		// This field must be annotated as aggregate, and the field it names at the target must
		// carry @Component that names this field back.
		doConnectToInverseEnd(InverseEndAccessor.Aggregate, InverseEndAccessor.Component);
	}

	@Override
	ImageIcon icon() {
		return AGGR_ICON;
	}

	@Override
	boolean isPartOfAggregation() {
		return true;
	}
	
	@Override
	boolean isImportantForLayout() {
		return false;
	}

	boolean isExpandable() {
		return isExpandable;
	}

	@SuppressWarnings("unchecked")
	@Override
	ASComponent<? extends EntityClient> getTargetAssociationType() {
		// The cast relies on connectToInverseEnd having required @Component on the inverse field.
		return (ASComponent<? extends EntityClient>)super.getTargetAssociationType();
	}
}
