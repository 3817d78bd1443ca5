package de.zalvitro.network;

import de.zalvitro.network.routing.AssociationPath;
import de.zalvitro.network.schema.Aggregate;
import de.zalvitro.network.schema.ThisEnd;

import java.awt.Graphics2D;
import java.lang.reflect.Field;

/**
 * Association type as source of a relationship.
 */
class ASThisEnd<E extends EntityClient> extends ASAsymmetric<E> {
	/**
	 * Constructor.
	 *
	 * @param field the field from where the associaton type originates
	 * @param owningType the entity type to which this association type belongs
	 * @param entityClass the class of the entities connected via this association type
	 * @param typeInfo available type information
	 */
	ASThisEnd(Field field, EntityType<? extends EntityClient> owningType,
			Class<E> entityClass, ThisEnd typeInfo) {
		// All settings come from the ThisEnd annotation, including loops, cycles, editing and
		// routing hints.
		super(field, owningType, entityClass, typeInfo.mult(), typeInfo.allowsLoops(),
			typeInfo.allowsCycles(), typeInfo.labelLook(), typeInfo.line(),
			typeInfo.symbol(), typeInfo.edit(), typeInfo.updatingByDefault(),
			typeInfo.routingHints());
	}

	/**
	 * Constructor.
	 *
	 * @param field the field from where the associaton type originates
	 * @param owningType the entity type to which this association type belongs
	 * @param entityClass the class of the entities connected via this association type
	 * @param typeInfo available type information
	 */
	ASThisEnd(Field field, EntityType<? extends EntityClient> owningType,
			Class<E> entityClass, Aggregate typeInfo) {
		// An aggregate end never allows loops or cycles and carries no routing hints, but it keeps
		// its edit and updating settings.
		super(field, owningType, entityClass, typeInfo.mult(), false, false, typeInfo.labelLook(),
			typeInfo.line(), typeInfo.symbol(), typeInfo.edit(), typeInfo.updatingByDefault(), null);
	}

	@Override
	void connectToInverseEnd() {
		doConnectToInverseEnd(InverseEndAccessor.ThisEnd, InverseEndAccessor.ThatEnd);
	}

	@Override
	void paintAssoc(Graphics2D g2, boolean isLinking, AssociationPath assocPath) {
		paintAssocLine(g2, assocPath);
		// This end's line is drawn below the inverse end's line, matching the order used in
		// ASThatEnd.paintAssoc.
		getTargetAssociationType().paintAssocLine(g2, assocPath);
		paintAssocEnds(g2, isLinking, assocPath);
	}
}
