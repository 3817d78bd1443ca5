package de.zalvitro.network;

import de.zalvitro.network.routing.AssociationPath;
import de.zalvitro.network.schema.Component;
import de.zalvitro.network.schema.ThatEnd;

import java.awt.Graphics2D;
import java.lang.reflect.Field;

/**
 * Association type as target of a relationship.
 */
class ASThatEnd<E extends EntityClient> extends ASAsymmetric<E> {
	/**
	 * Constructor.
	 *
	 * @param field the field from where the associaton type originates
	 * @param owningType the entity type to which this association type belongs
	 * @param entityClass the class of the entities connected via this association type
	 * @param typeInfo available type information
	 */
	ASThatEnd(Field field, 
			  EntityType<? extends EntityClient> owningType,
			  Class<E> entityClass,
			  ThatEnd typeInfo) {
		// A ThatEnd never allows loops or cycles, has no edit setting of its own and does not
		// update by default; isEditable defers to the inverse end instead.
		super(field, owningType, entityClass, typeInfo.mult(), false, false, typeInfo.labelLook(),
			typeInfo.line(), typeInfo.symbol(), null, false, typeInfo.routingHints());
	}

	/**
	 * Constructor.
	 *
	 * @param field the field from where the associaton type originates
	 * @param owningType the entity type to which this association type belongs
	 * @param entityClass the class of the entities connected via this association type
	 * @param typeInfo available type information
	 */
	ASThatEnd(Field field, 
			  EntityType<? extends EntityClient> owningType,
			  Class<E> entityClass,
			  Component typeInfo) {
		// The component variant also has no routing hints; layout measures come from the aggregate
		// side.
		super(field, owningType, entityClass, typeInfo.mult(), false, false, typeInfo.labelLook(),
			typeInfo.line(), typeInfo.symbol(), null, false, null);
	}

	@Override
	void connectToInverseEnd() {
		doConnectToInverseEnd(InverseEndAccessor.ThatEnd, InverseEndAccessor.ThisEnd);
		// Both ends share one line, so both labels keep the larger offset. For example, with no
		// own line (offset 0) and an inverse line of width 3 (2 + 1.5 = 3.5), this end uses 3.5.
		this.labelOffset = Math.max(this.labelOffset,
			getTargetAssociationType().labelOffset);
	}

	@Override
	boolean isEditable() {
		// Editability is decided by the inverse (ThisEnd) side only.
		return getTargetAssociationType().isEditable();
	}
	
	@Override
	boolean isImportantForLayout() {
		return false;
	}

	@Override
	void doSetNotUpdating(boolean notUpdating) {
		// The counter moves only when the state actually changes, so repeated calls with the same
		// value do not skew it.
		if (isNotUpdating() == notUpdating) {
			return;
		}
		if (notUpdating) {
			this.incrNotUpdatingCount();
		} else {
			this.decrNotUpdatingCount();
		}
	}

	@Override
	void paintAssoc(Graphics2D g2, boolean isLinking, AssociationPath assocPath) {
		// The inverse (this-end) line is drawn first and this end's line on top. This gives the
		// same stacking as ASThisEnd.paintAssoc, whichever side does the painting.
		getTargetAssociationType().paintAssocLine(g2, assocPath);
		paintAssocLine(g2, assocPath);
		paintAssocEnds(g2, isLinking, assocPath);
	}
}
