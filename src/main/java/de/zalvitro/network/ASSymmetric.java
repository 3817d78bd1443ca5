package de.zalvitro.network;

import de.zalvitro.network.routing.AssociationPath;
import de.zalvitro.network.schema.Symmetric;

import java.awt.Graphics2D;
import java.lang.reflect.Field;

/**
 * Defines the type of symmetric relationship ends.
 */
class ASSymmetric<E extends EntityClient> extends AssociationType<E> {
	/**
	 * Constructor.
	 *
	 * @param field the field from where the associaton type originates
	 * @param owningType the entity type to which this association type belongs
	 * @param entityClass the class of the entities connected via this association type
	 * @param typeInfo available type information
	 */
	ASSymmetric(Field field, EntityType<? extends EntityClient> owningType,
			Class<E> entityClass, Symmetric typeInfo) {
		super(field, owningType, entityClass, typeInfo.mult(), typeInfo.allowsLoops(),
			typeInfo.allowsCycles(), typeInfo.labelLook(), typeInfo.line(),
			typeInfo.symbol(), typeInfo.edit(), typeInfo.updatingByDefault(),
			typeInfo.routingHints());
		// A symmetric end is its own inverse. Back-link updates and painting of the far end
		// therefore use this same type.
		setTargetAssociationType(this);
	}

	@Override
	void paintAssoc(Graphics2D g2, boolean isLinking, AssociationPath assocPath) {
		// The line is drawn only once; paintAssocEnds then draws label and symbol at both path
		// ends with this type's look.
		paintAssocLine(g2, assocPath);
		paintAssocEnds(g2, isLinking, assocPath);
	}
}
