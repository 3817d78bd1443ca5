package de.zalvitro.network;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Custom subclass of tree node for tree of entity and slot types.
 */
abstract class TypesTreeNode extends DefaultMutableTreeNode {

	/**
	 * Tree node icons used for entity types, attribute types,
	 * association types and aggregation types.
	 */
	static final ImageIcon
		TYPE_ICON = Network.getIcon("type.png"),
		ATTRIBUTE_ICON = Network.getIcon("attribute.png"),
		ATTRIBUTES_ICON = Network.getIcon("attributes.png"),
		AGGR_ICON = Network.getIcon("aggregation.png"),
		ASSOC_ICON = Network.getIcon("assoc.png"),
		ASSOCS_ICON = Network.getIcon("assocs.png");

	/**
	 * Marker images used to invalidate entity types and slot types whose
	 * instances do not or may not have all associations or aggregations
	 * required. A pale version is used as a badge of nodes with incomplete
	 * subnodes.
	 */
    static final ImageIcon
		ERROR_BADGE = Network.getIcon("errorBadge.png"),
		ERROR_BADGE_PALE = Network.getIcon("errorBadgePale.png");

	/**
	 * The number of incomplete entities if any.
	 */
	private int incompleteEntitiesCount = 0;

	/**
	 * The number of direct subtypes with incomplete instances.
	 */
	protected int incompleteChildrenCount = 0;

	/**
	 * The number of nodes with not updating slot types.
	 */
	private int notUpdatingCount = 0;

	/**
	 * Returns the icon to represent this node type. Subclasses may override
	 * and provide a specific icon.
	 */
	ImageIcon icon() {
		return TYPE_ICON;
	}

	/**
	 * Returns the types tree model associated with this node, if any.
	 * Subclasses may override and provide a non-{@code null} result.
	 */
	abstract DefaultTreeModel typesTreeModel();

	/**
	 * Only the step from zero to one incomplete entities counts, so a node adds one to its own
	 * children count however many of its entities are incomplete. Calls must pair with the
	 * decrement below.
	 */
	void incrIncompleteEntitiesCount() {
		incompleteEntitiesCount++;
		if (incompleteEntitiesCount == 1)
			incrIncompleteChildrenCount();
	}

	/**
	 * Must not be called more often than the increment. Below zero the count would never return to
	 * zero and would never clear the flag.
	 */
	void decrIncompleteEntitiesCount() {
		incompleteEntitiesCount--;
		if (incompleteEntitiesCount == 0)
			decrIncompleteChildrenCount();
	}

	/**
	 * Increments the count of subnodes with incomplete entities.
	 * If not already positive, the node is updated visually in the type
	 * hierarchy tree. The count incrementation is propagated recursively
	 * to parent nodes.
	 */
	void incrIncompleteChildrenCount() {
		// Only the step from zero to one repaints and propagates. An ancestor's count is therefore
		// the number of flagged nodes directly below it, plus one for itself if directly
		// incomplete, not the number of entities. Example: two incomplete subtypes under one
		// parent give the parent 2 and the grandparent 1.
		incompleteChildrenCount++;
		if (incompleteChildrenCount == 1) {
			// typesTreeModel() must be non-null here. For the root it is null until
			// setTypesTreeModel is called.
			typesTreeModel().nodeChanged(this);
			// Every parent must be a TypesTreeNode, or the cast throws ClassCastException.
			if (getParent() != null)
				((TypesTreeNode) getParent()).incrIncompleteChildrenCount();
		}
	}

	void decrIncompleteChildrenCount() {
		incompleteChildrenCount--;
		if (incompleteChildrenCount == 0) {
			typesTreeModel().nodeChanged(this);
			if (getParent() != null)
				((TypesTreeNode) getParent()).decrIncompleteChildrenCount();
		}
	}

	/**
	 * Returns how this entity type or slot type is flagged with respect
	 * to incomplete instances. It can also be the case that all own instances
	 * are complete but some subnode has incomplete instances. Incomplete
	 * subnodes increment the incomplete children count of all their
	 * ancestors recursively.
	 */
	Incompleteness incompleteness() {
		// DIRECT is checked first because a directly incomplete node also has a positive children
		// count from itself.
		return incompleteEntitiesCount > 0 ?
				Incompleteness.DIRECT :
				incompleteChildrenCount > 0 ?
						Incompleteness.INDIRECT :
									   Incompleteness.NONE;
	}

	/**
	 * {@code true} if this subtype has incomplete instances.
	 * 
	 * <p>Note that an abstract superclass of concrete entity types
	 * may not have instances of its own.
	 */
	boolean isDirectlyIncomplete() {
		return incompleteEntitiesCount > 0;
	}

	/**
	 * @return A tool tip text if there are incomplete entity types or subnodes,
	 * {@code null} otherwise.
	 */
	String toolTipText() {
		if (incompleteEntitiesCount > 0)
			return "incomplete: " + incompleteEntitiesCount;
		else if (incompleteChildrenCount > 0)
			return "incomplete subnodes";
		else
			return null;
	}

	/**
	 * Increments the count of instances whose slots are not updating.
	 */
	void incrNotUpdatingCount() {
		// Same transition rule as the incomplete count. A parent counts its not-updating children,
		// not the instances below them.
		notUpdatingCount++;
		if (notUpdatingCount == 1) {
			typesTreeModel().nodeChanged(this);
			if (getParent() != null)
				((TypesTreeNode) getParent()).incrNotUpdatingCount();
		}
	}

	/**
	 * Decrements the count of instances whose slots are not updating.
	 */
	void decrNotUpdatingCount() {
		notUpdatingCount--;
		if (notUpdatingCount == 0) {
			typesTreeModel().nodeChanged(this);
			if (getParent() != null)
				((TypesTreeNode) getParent()).decrNotUpdatingCount();
		}
	}

	/**
	 * <code>true</code> iff not-updating count is positive.
	 */
	final boolean isNotUpdating() {
		return notUpdatingCount > 0;
	}

	/**
	 * Iterates this type node and sub-nodes corresponding to an entity type.
	 */
	<T extends EntityClient>
	Iterator<EntityType<T>> entityTypesIterator() {
		// The preorder walk includes this node itself, so a node that is an entity type is
		// returned first.
		return new SubtypeItr<>(this);
	}

	/**
	 * An iterator for entity types.
	 */
	private static class SubtypeItr<T extends EntityClient>
						implements Iterator<EntityType<T>> {

		Enumeration subNodesEnum;
		EntityType<T> nextOne;

		/**
		 * Creates an iterator for entity types of a subtree.
		 */
		@SuppressWarnings("unchecked")
		private SubtypeItr(final TypesTreeNode typeNode) {
			subNodesEnum = typeNode.preorderEnumeration();
			// One element is computed ahead, so hasNext has no side effects. A null value marks
			// the end.
			nextOne = computeNext();
		}

		@Override
		public boolean hasNext() {
			return nextOne != null;
		}

		@Override
		public EntityType<T> next() {
			if (nextOne == null)
				throw new NoSuchElementException();
			EntityType<T> result = nextOne;
			nextOne = computeNext();
			return result;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		/**
		 * Returns the next EntityType in the enclosing enumeration.
		 */
		private EntityType<T> computeNext() {
			// Boxes and slot type nodes are skipped. Only entity types are returned.
			while(subNodesEnum.hasMoreElements()) {
				Object node = subNodesEnum.nextElement();
				if (node instanceof EntityType)
					return (EntityType<T>) node;
			}
			return null;
		}
	}

	/**
	 * A node to indicate the attributes of an entity type.
	 */
	static class AttributeTypesBox extends TypesTreeNode {

		@Override
		ImageIcon icon() {
			return ATTRIBUTES_ICON;
		}

		@Override
		DefaultTreeModel typesTreeModel() {
			// A box must hang under an entity type. A detached box has a null parent, and the call
			// throws.
			return ((EntityType <?>) getParent()).typesTreeModel();
		}
	}

	/**
	 * A node to indicate the association types of an entity type.
	 */
	static class AssociationTypesBox extends TypesTreeNode {

		@Override
		ImageIcon icon() {
			return ASSOCS_ICON;
		}

		@Override
		DefaultTreeModel typesTreeModel() {
			return ((EntityType <?>) getParent()).typesTreeModel();
		}
	}

	/**
	 * The root node of a types tree.
	 */
	static class Root extends TypesTreeNode {

		/**
		 * The network that owns this root.
		 */
		private final Network network;

		/**
		 * The types of all indexed attributes, as last collected.
		 */
		private final ArrayList<AttributeType<?>> sortingAttributeTypes;

		/**
		 * The model of the types tree that has this root.
		 */
		private DefaultTreeModel typesTreeModel;

		/**
		 * Creates the root with a network.
		 */
		Root(Network net) {
			network = net;
			sortingAttributeTypes = new ArrayList<>();
		}

		/**
		 * Sets the types tree model that has this root.
		 */
		void setTypesTreeModel(DefaultTreeModel treeModel) {
			typesTreeModel = treeModel;
		}

		@Override
		ImageIcon icon() {
			return TypesTreeNode.TYPE_ICON;
		}

		@Override
		DefaultTreeModel typesTreeModel() {
			return typesTreeModel;
		}

		/**
		 * <code>true</code> if and only if there is some proper subtype
		 * in the types tree that has some incomplete instance.
		 */
		boolean isIncomplete() {
			return incompleteChildrenCount > 0;
		}

		@Override
		void incrIncompleteChildrenCount() {
			super.incrIncompleteChildrenCount();
			// After the superclass call, a count of 1 means the tree has just become incomplete.
			// The consistency event fires once per transition. The root has no parent, so
			// propagation stops here.
			if (incompleteChildrenCount == 1)
				network.fireAspectChanged(Network.Aspect.CONSISTENCY);
		}

		@Override
		void decrIncompleteChildrenCount() {
			super.decrIncompleteChildrenCount();
			if (incompleteChildrenCount == 0)
				network.fireAspectChanged(Network.Aspect.CONSISTENCY);
		}

		/**
		 * The count of all entities of all entity types.
		 */
		int allInstancesCount() {
			// Only direct children that are entity types are summed.
			int count = 0;
			for (Enumeration<?> en = children();
							 en.hasMoreElements(); ) {
				Object child = en.nextElement();
				if (child instanceof EntityType)
					count += ((EntityType <?>) child).allInstancesCount();
			}
			return count;
		}

		/**
		 * Collects the attribute types having indexed values.
		 */
		void collectSortingAttributeTypes() {
			// Clearing first keeps repeated collection from adding the same types twice. The list
			// follows depth-first (postorder) order. Every node in the tree must be a
			// TypesTreeNode, or the cast fails.
			sortingAttributeTypes.clear();
			for (Enumeration typesEnum = depthFirstEnumeration();
					typesEnum.hasMoreElements(); ) {
				TypesTreeNode node = (TypesTreeNode) typesEnum.nextElement();
				if (node instanceof AttributeType) {
					AttributeType <?> at = (AttributeType <?>) node;
					if (at.isIndexed())
						sortingAttributeTypes.add(at);
				}
			}
			network.fireAspectChanged(Network.Aspect.SORTING_ATTRIBUTES);
		}

		/**
		 * @return
		 * 		The attribute types that have an index.
		 */
		ArrayList<AttributeType<?>> sortingAttributeTypes() {
			// Returns the live list, which the next collection clears and refills.
			return sortingAttributeTypes;
		}
	}

	/**
	 * Enum class for representing degrees of incompleteness
	 * of entity types.
	 */
	static enum Incompleteness {

		/**
		 * Complete entity type.
		 */
		NONE( null, false),
		/**
		 * Entity type has incomplete instances.
		 */
		DIRECT( ERROR_BADGE.getImage(), true),
		/**
		 * All own instances are complete but some subtype has incomplete instances.
		 */
		INDIRECT( ERROR_BADGE_PALE.getImage(), false);

		private final Image incompleteBadge;

		private final boolean indicateIncompleteEnabled;

		/**
		 * NONE has no badge. Only DIRECT enables indicating incomplete entities.
		 */
		private Incompleteness(Image badge, boolean indicateEnabled) {
			incompleteBadge = badge;
			indicateIncompleteEnabled = indicateEnabled;
		}

		Image badge() {
			return incompleteBadge;
		}

		boolean enableIndicateIncomplete() {
			return indicateIncompleteEnabled;
		}
	}
}
