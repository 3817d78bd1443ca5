/*
 * Describes one attribute of an entity type. It holds the attribute's display settings, its
 * multiplicity and its optional initial and allowed values. It builds the attribute slot for each
 * entity, the input field used to edit it, and its info text. For indexed or key attributes it
 * keeps every attribute instance in a sorted list, which serves binary-search lookups by value or
 * key and also acts as a Swing list model. Writes to a slot pass through a chain built in
 * createAccessorChain: AllowedValuesAccessor first, then KeyAccessor, then SortingAccessor, then
 * the chain from the superclass. initializeValues must run before createAccessorChain, or the
 * allowed-values check is never added.
 */
package de.zalvitro.network;

import de.zalvitro.network.schema.AttributeLook;
import de.zalvitro.network.schema.InputFieldLook;
import de.zalvitro.network.schema.Layout;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.NoEditing;
import de.zalvitro.network.uiservice.UIUtilities;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.swing.AbstractListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.xml.stream.XMLStreamException;

/**
 * Subclasses fix the value type E and supply the conversions between E and input text or XML text,
 * plus the default info text.
 */
public abstract class AttributeType<E> extends SlotType<E>
{
	final String info; // zero-length means none
	InputFieldLook inputFieldLook;
	private final String group;
	/**
	 * Set by initializeValues, which rejects null entries and more entries than the multiplicity
	 * allows.
	 */
	E[] initialValues;
	/**
	 * Null until initializeValues runs; an empty array lets any value through allowsFor.
	 */
	private E[] allowedValues;
	
	private final boolean isIndex;
	private final boolean isKey;
	/**
	 * Non-null exactly when the attribute is indexed or a key; every method that touches it either
	 * checks for null or needs one of those flags.
	 */
	private final SortedValuesModel sortedValuesModel;
	
	/**
	 * When the decoded color is null, isDisplayedInIcons is false and installIn adds no label.
	 */
	private final Color color;
	
	final Font font;
	final Layout layoutInfo;
	int attributeIndex;
	/**
	 * Child position at which installIn inserts the label into the given component.
	 */
	int labelIndex;
	
	/**
	 * Compiled only for multiple multiplicity, so getValueDelimiterPattern returns null for
	 * single-valued attributes.
	 */
	private final Pattern valueDelimiterPattern;
	
	AttributeType(Field f, EntityType<? extends EntityClient> type, Multiplicity mult, 
		boolean indexed, boolean key, NoEditing noEdits, boolean updByDef, String infoLabel, 
		InputFieldLook inputFieldLookInfo, String groupId, AttributeLook lookInfo)
	{
		super(f, type, mult, noEdits, updByDef);
		isIndex = indexed;
		isKey = key;
		// Only index and key attributes pay for the sorted list and the accessors that keep it
		// ordered.
		sortedValuesModel = !(isIndex || isKey) ? null : new SortedValuesModel();
		info = infoLabel;
		inputFieldLook = inputFieldLookInfo;
		group = groupId;
		color = ColorValue.decode(lookInfo.color());
		font = Font.decode(lookInfo.font());
		layoutInfo = lookInfo.layout();
		// Here inputFieldLook must be non-null whenever the attribute is multiple.
		valueDelimiterPattern = !multiplicity.isMultiple() ? null :
			Pattern.compile(inputFieldLook.valueDelimiterPattern());
	}
	
	/**
	 * Runs its checks in a fixed order: null initial values, then the initial count against the
	 * multiplicity, then null allowed values, then membership of each initial value. For example,
	 * allowed {A, B} with initial {C} throws, while an empty allowed array skips the membership
	 * test entirely.
	 */
	void initializeValues(E[] init, E[] allowed)
	{
		initialValues = init;
		if (Arrays.asList(initialValues).contains(null))
			throw new EntityTypeDefinitionError(clientClass(), slotFieldName(), 
				"has wrongly defined an empty string as initial value");
		if (multiplicity.exceedsMaximum(initialValues.length))
			throw new EntityTypeDefinitionError(clientClass(), slotFieldName(), 
				"has defined to many initial values");
		allowedValues = allowed;
		if (allowed.length > 0)
		{
			if (Arrays.asList(allowedValues).contains(null))
				throw new EntityTypeDefinitionError(clientClass(), slotFieldName(), 
					"has wrongly defined an empty string as allowed value");
			for (E ival : initialValues)
				if (!allowsFor(ival))
					throw new EntityTypeDefinitionError(clientClass(), slotFieldName(), 
						"has initial value " + ival + " not included in list of allowed values");
		}
	}
	
	/**
	 * Each wrapper receives the current chain as its next accessor, so the last one added runs
	 * first. For a key attribute with allowed values, a call passes AllowedValuesAccessor, then
	 * KeyAccessor, then SortingAccessor, then the base chain.
	 */
	@Override void createAccessorChain()
	{
		super.createAccessorChain();
		if (sortedValuesModel != null)
		{
			assert isKey() || isIndexed();
			accessor = new SortingAccessor(accessor);
			if (isKey())
				accessor = new KeyAccessor(accessor);
		}
		if (allowedValues != null)
			accessor = new AllowedValuesAccessor(accessor);
	}
	
	/**
	 * Multiple multiplicity gets a list-backed attribute; otherwise a single-value one.
	 */
	private Attribute<E> createSlot(SlotOwner owner)
	{
		return multiplicity.isMultiple()
			? new AttributeList<>(owner, this)
			: new AttributeUnary<>(owner, this);
	}
	
	Attribute<E> createSlotFor(EntityEditor ee)
	{
		return createSlot(ee);
	}
	
	@Override Attribute<E> createSlotFor(Entity<?> entity)
	{
		// Reflection stores the new attribute in the client's field. On IllegalAccessException the
		// failure is only logged, and the unstored attribute is still returned.
		Attribute<E> attr = createSlot(entity);
		try { slotField.set(entity.client(), attr); }
		catch (IllegalAccessException ex)
		{
			NetworkApplication.getLogger().log(Level.SEVERE, 
				"Cannot initialize attribute for " + slotFieldName(), ex);
		}
		return attr;
	}
	
	/**
	 * Drops the attribute from the sorted list, when there is one, before releasing its
	 * incompleteness.
	 */
	void releaseAttribute(Attribute<E> attr)
	{
		if (sortedValuesModel != null)
			sortedValuesModel.removeAttribute(attr);
		attr.releaseIncompleteness();
	}
	
	Pattern getValueDelimiterPattern()
	{
		return valueDelimiterPattern;
	}
	
	<T extends EntityClient> T findByKey(Class<T> classToSearchIn, E... key)
	{
		return sortedValuesModel.clientByKey(classToSearchIn, key);
	}
	
	<T extends EntityClient> ArrayList<T> findByValue(Class<T> classToSearchIn, E... vals)
	{
		EntityType<T> typeToSearchIn = network().typeOf(classToSearchIn);
		ArrayList<T> result = new ArrayList<>();
		if (sortedValuesModel == null)
		{
			for (T ec : typeToSearchIn.allClients())
				if (ec.e().attributeFor(this).compareTo(vals) == 0)
					result.add(ec);
		}
		else
			result = sortedValuesModel.clientsByValue(classToSearchIn, vals);
		return result;
	}
	
	@Override ImageIcon icon()
	{
		return ATTRIBUTE_ICON;
	}
	
	E getValue(int i)
	{
		return allowedValues[i];
	}
	
	int allowedValuesCount()
	{
		return allowedValues.length;
	}
	
	/**
	 * The label is added with layoutInfo as its constraint and is given no text here.
	 */
	void installIn(JComponent v)
	{
		if (isDisplayedInIcons())
		{
			JLabel lab = new JLabel();
			lab.setHorizontalAlignment(JLabel.CENTER);
			lab.setForeground(color);
			lab.setFont(UIUtilities.uiFont(font));
			v.add(lab, layoutInfo, labelIndex);
		}
	}
	
	boolean isDisplayedInIcons()
	{
		return color != null;
	}
	
	abstract E convertFromInput(String input);
	
	abstract String convertToInput(E value);
	
	abstract String getDefaultInfo();
	
	abstract String xmlDomainTag();
	
	/**
	 * Converts the String from XML-file to a value of type E.
	 */ 
	abstract E convertFromXML(String xml) throws XMLStreamException;
	
	abstract String convertToXML(E value);
	
	/**
	 * Returns a textual representaion of the provided attribute, 
	 * suitable for input into a text filed within an editor.
	 */ 
	String asString(Attribute<E> attr)
	{
		StringBuilder sb = new StringBuilder();
		Iterator<E> iter = attr.iterator();
		String delim = inputFieldLook.valueDelimiter();
		assert !delim.isEmpty();
		while (iter.hasNext())
		{
			sb.append(convertToInput(iter.next()));
			if (iter.hasNext())
				sb.append(delim);
		}
		return sb.toString();
	}
	
	/**
	 * Multiple attributes get a text list. A single value with no allowed values, or more than
	 * 100, gets a plain text field, with 10 passed as its second argument. Otherwise the look
	 * decides: with 5 allowed values and preferRadioButtons false, the result is InputFieldChoice.
	 */
	InputField<E> constructInputField()
	{
		if (multiplicity.isMultiple())
			return new InputFieldTextList<>(this);
		else if (allowedValues.length == 0 || allowedValues.length > 100)
			return new InputFieldText<>(this, 10);
		else
			return inputFieldLook.preferRadioButtons() 
				? new InputFieldRadioButtons<>(this)
				: new InputFieldChoice<>(this);
	}
	
	void checkAllowedValues(E val)
	{
		if (!allowsFor(val))
			throw new IllegalAttributeException("Value " + val + " is not allowed for " + this + "!");
	}
	
	/**
	 * Null always passes, as does any value when the allowed list is empty; otherwise a value
	 * needs an equals match.
	 */
	private boolean allowsFor(E val)
	{
		if (allowedValues.length == 0 || val == null)
			return true;
		for (E v : allowedValues)
			if (v.equals(val))
				return true;
		return false;
	}
	
	/**
	 * An empty info string falls back to an i18n lookup under slotFieldName + "-DESCR", with
	 * getDefaultInfo as default. Multiple or optional attributes get the multiplicity signature
	 * appended, and the "<html>" prefix makes Swing labels render the text as HTML.
	 */
	String getInfo()
	{
		String infoString;
		if (info.isEmpty())
			infoString = entityType.application().i18nEntityType(entityType.clientClass(), 
				slotFieldName() + "-DESCR", getDefaultInfo());
		else
			infoString = info;
		if (multiplicity.isMultiple() || multiplicity.isOptional())
			infoString = infoString + " " + multiplicity.signature();
		return "<html>" + infoString;
	}
	
	public String group()
	{
		return group;
	}
	
	@Override public String toString()
	{
		return "Attribute " + entityType.name() + "." + slotFieldName();
	}
	
	boolean isIndexed()
	{
		return isIndex;
	}
	
	boolean isKey()
	{
		return isKey;
	}
	
	SortedValuesModel getSortedValuesModel()
	{
		return sortedValuesModel;
	}
	
	/**
	 * Needs the sorted list; returns the identity-matched position of that entity's attribute, or
	 * a negative number.
	 */
	int indexOfAttributeIn(Entity<? extends EntityClient> e)
	{
		return getSortedValuesModel().indexOfAttribute(e.attributeFor(this));
	}
	
	/**
	 * For a key, the duplicate check runs before insertion, so a DoubleKeyException leaves the
	 * list unchanged.
	 */
	void addToIndexAttributeIfApplies(Attribute<E> attr)
	{
		if (sortedValuesModel != null)
		{
			if (isKey())
				sortedValuesModel.checkKeyProperty(attr);
			sortedValuesModel.addAttribute(attr);
		}
	}
	
	/**
	 * Hold ordered values of an indexed field.
	 */
	private class SortedValuesModel extends AbstractListModel
	{
		private final ArrayList<Attribute<E>> sortedValues = new ArrayList<>();
		
		/**
		 * Returns first client of type T found for this key, null otherwise.
		 * Throws exception if this entity type does not consist a key atribute.
		 */
		private <T extends EntityClient> T clientByKey(Class<T> classToSearchIn, E... key)
		{
			if (!isKey())
				throw new UnsupportedOperationException(AttributeType.this + " is no key attribute!");
			int i = indexOfValue(key);
			if (i < 0)
				return null;
			EntityClient client = sortedValues.get(i).client();
			if (classToSearchIn.isInstance(client))
				return (T)client;
			return null;
		}
		
		/**
		 * The binary search lands on an arbitrary element among equal ones, so the scan moves
		 * upward and then downward while compareTo stays 0. The result holds the found client,
		 * then the later equal ones, then the earlier ones in reverse order.
		 */
		private <T extends EntityClient> ArrayList<T> clientsByValue(Class<T> classToSearchIn, E... vals)
		{
			ArrayList<T> result = new ArrayList<>();
			int idx = indexOfValue(vals);
			if (idx < 0)
				return result;
			EntityClient client = sortedValues.get(idx).client();
			if (classToSearchIn.isInstance(client))
				result.add((T)client);
			int n = sortedValues.size();
			for (int i = idx+1; i < n; ++i)
			{
				Attribute<E> at = sortedValues.get(i);
				if (at.compareTo(vals) == 0)
				{
					client = at.client();
					if (classToSearchIn.isInstance(client))
						result.add((T)client);
				}
				else
					break;
			}
			for (int i = idx-1; i >= 0; --i)
			{
				Attribute<E> at = sortedValues.get(i);
				if (at.compareTo(vals) == 0)
				{
					client = at.client();
					if (classToSearchIn.isInstance(client))
						result.add((T)client);
				}
				else
					break;
			}
			return result;
		}
		
		/**
		 * Compares stored attributes against a raw value array. A miss returns -(insertion point +
		 * 1): four entries that are all smaller end with low 4, giving -5.
		 */
		private int indexOfValue(E... key)
		{
			// binary search with custom comparison
			int low = 0;
			int high = sortedValues.size()-1;
			while (low <= high)
			{
				int mid = (low + high) >> 1;
				int cmp = sortedValues.get(mid).compareTo(key);
				if (cmp < 0)
					low = mid + 1;
				else if (cmp > 0)
					high = mid - 1;
				else
					return mid; // key found
			}
			return -(low + 1);  // key not found
		}
		
		// if found, ensures that the return found value is always attr itself
		private synchronized int indexOfAttribute(Attribute<E> attr)
		{
			int idx = Collections.binarySearch(sortedValues, attr);
			if (idx < 0)
				return idx;
			int n = sortedValues.size();
			for (int i = idx; true; ++i)
			{
				if (attr == sortedValues.get(i))
					return i;
				if (i+1 >= n || !sortedValues.get(i+1).equals(attr))
					break;
			}
			for (int i = idx-1; i >= 0; --i)
			{
				if (!sortedValues.get(i).equals(attr))
					break;
				if (attr == sortedValues.get(i))
					return i;
			}
			return -1;
		}
		
		/**
		 * A hit inserts right after the found equal element; a miss decodes the insertion point,
		 * so -3 becomes index 2.
		 */
		private synchronized void addAttribute(Attribute<E> attr)
		{
			int idx = Collections.binarySearch(sortedValues, attr);
			if (idx >= 0)
				++idx;
			else
				idx = -idx - 1;
			sortedValues.add(idx, attr);
			if (isIndex)
				fireIntervalAdded(this, idx, idx);
		}
		
		private synchronized void removeAttribute(Attribute<E> attr)
		{
			int idx = indexOfAttribute(attr);
			if (idx < 0)
				return;
			if (isIndex)
				fireIntervalRemoved(this, idx, idx);
			sortedValues.remove(idx);
		}
		
		/**
		 * Empty attributes never count as a clash, so any number of entities may leave their key
		 * empty.
		 */
		private synchronized void checkKeyProperty(Attribute<E> attr)
		{
			assert isKey;
			if (!attr.isEmpty() && Collections.binarySearch(sortedValues, attr) >= 0)
				throw new DoubleKeyException("Key '" + attr.asString() + 
					"' already in use for " + attr.slotType);
		}
		
		@Override public int getSize()
		{
			return sortedValues.size();
		}
		
		/**
		 * Returns the Attribute objects themselves as list elements.
		 */
		@Override public Object getElementAt(int idx)
		{
			return sortedValues.get(idx);
		}
	}
	
	/**
	 * Each mutation is first applied to a deep copy. If the copy's value differs from the slot's
	 * current value, the copy is checked against the sorted list, and a clash throws before the
	 * next accessor changes anything. Skipping the check for an unchanged value keeps the slot
	 * from colliding with its own entry in the list.
	 */
	private class KeyAccessor extends SlotAccessor<E>
	{
		private KeyAccessor(SlotAccessor<E> next)
		{
			super(next);
		}
		
		/**
		 * The incoming slot's copy is checked without comparing it to the current value.
		 */
		@Override final void fillFrom(Slot<E> slot, Slot<E> thatSlot)
		{
			assert !slot.equals(thatSlot);
			sortedValuesModel.checkKeyProperty(((Attribute<E>)thatSlot).deepCopy());
			nextAccessor.fillFrom(slot, thatSlot);
		}
		
		@Override final void set(Slot<E> slot, E val)
		{
			Attribute<E> check = ((Attribute<E>)slot).deepCopy();
			check.setImpl(val);
			if (!check.equals(slot))
				sortedValuesModel.checkKeyProperty(check);
			nextAccessor.set(slot, val);
		}
		
		@Override final E set(Slot<E> slot, int index, E val)
		{
			Attribute<E> check = ((Attribute<E>)slot).deepCopy();
			check.setImpl(index, val);
			if (!check.equals(slot))
				sortedValuesModel.checkKeyProperty(check);
			return nextAccessor.set(slot, index, val);
		}
		
		@Override final boolean add(Slot<E> slot, E val)
		{
			Attribute<E> check = ((Attribute<E>)slot).deepCopy();
			check.addImpl(val);
			if (!check.equals(slot))
				sortedValuesModel.checkKeyProperty(check);
			return nextAccessor.add(slot, val);
		}
		
		@Override final void add(Slot<E> slot, int index, E val)
		{
			Attribute<E> check = ((Attribute<E>)slot).deepCopy();
			check.addImpl(index, val);
			if (!check.equals(slot))
				sortedValuesModel.checkKeyProperty(check);
			nextAccessor.add(slot, index, val);
		}
		
		@Override final boolean addAll(Slot<E> slot, Collection<? extends E> collection)
		{
			Attribute<E> check = ((Attribute<E>)slot).deepCopy();
			check.addAllImpl(collection);
			if (!check.equals(slot))
				sortedValuesModel.checkKeyProperty(check);
			return nextAccessor.addAll(slot, collection);
		}
		
		@Override final boolean addAll(Slot<E> slot, int index, Collection<? extends E> collection)
		{
			Attribute<E> check = ((Attribute<E>)slot).deepCopy();
			check.addAllImpl(index, collection);
			if (!check.equals(slot))
				sortedValuesModel.checkKeyProperty(check);
			return nextAccessor.addAll(slot, index, collection);
		}
		
		/**
		 * No check is needed, since clearing leaves an empty key, which never clashes.
		 */
		@Override final void clear(Slot<E> slot)
		{
			nextAccessor.clear(slot);
		}
		
		@Override final boolean remove(Slot<E> slot, E val)
		{
			Attribute<E> check = ((Attribute<E>)slot).deepCopy();
			check.removeImpl(val);
			if (!check.equals(slot))
				sortedValuesModel.checkKeyProperty(check);
			return nextAccessor.remove(slot, val);
		}
		
		@Override final E remove(Slot<E> slot, int index)
		{
			Attribute<E> check = ((Attribute<E>)slot).deepCopy();
			check.removeImpl(index);
			if (!check.equals(slot))
				sortedValuesModel.checkKeyProperty(check);
			return nextAccessor.remove(slot, index);
		}
		
		@Override final List<E> removeAll(Slot<E> slot, Collection<?> values)
		{
			Attribute<E> check = ((Attribute<E>)slot).deepCopy();
			check.removeAllImpl(values);
			if (!check.equals(slot))
				sortedValuesModel.checkKeyProperty(check);
			return nextAccessor.removeAll(slot, values);
		}
	}
	
	/**
	 * The sort position depends on the value, so the attribute is removed while its old value
	 * still lets indexOfAttribute find it. It is reinserted after the next accessor has changed
	 * it.
	 */
	private class SortingAccessor extends SlotAccessor<E>
	{
		private SortingAccessor(SlotAccessor<E> next)
		{
			super(next);
		}
		
		@Override final void fillFrom(Slot<E> slot, Slot<E> thatSlot)
		{
			Attribute<E> attr = (Attribute<E>)slot;
			sortedValuesModel.removeAttribute(attr);
			nextAccessor.fillFrom(slot, thatSlot);
			sortedValuesModel.addAttribute(attr);
		}
		
		@Override final void set(Slot<E> slot, E val)
		{
			Attribute<E> attr = (Attribute<E>)slot;
			sortedValuesModel.removeAttribute(attr);
			nextAccessor.set(slot, val);
			sortedValuesModel.addAttribute(attr);
		}
		
		@Override final E set(Slot<E> slot, int index, E val)
		{
			Attribute<E> attr = (Attribute<E>)slot;
			sortedValuesModel.removeAttribute(attr);
			E result = nextAccessor.set(slot, index, val);
			sortedValuesModel.addAttribute(attr);
			return result;
		}
		
		@Override final boolean add(Slot<E> slot, E val)
		{
			Attribute<E> attr = (Attribute<E>)slot;
			sortedValuesModel.removeAttribute(attr);
			boolean result = nextAccessor.add(slot, val);
			sortedValuesModel.addAttribute(attr);
			return result;
		}
		
		@Override final void add(Slot<E> slot, int index, E val)
		{
			Attribute<E> attr = (Attribute<E>)slot;
			sortedValuesModel.removeAttribute(attr);
			nextAccessor.add(slot, index, val);
			sortedValuesModel.addAttribute(attr);
		}
		
		@Override final boolean addAll(Slot<E> slot, Collection<? extends E> collection)
		{
			Attribute<E> attr = (Attribute<E>)slot;
			sortedValuesModel.removeAttribute(attr);
			boolean result = nextAccessor.addAll(slot, collection);
			sortedValuesModel.addAttribute(attr);
			return result;
		}
		
		@Override final boolean addAll(Slot<E> slot, int index, Collection<? extends E> collection)
		{
			Attribute<E> attr = (Attribute<E>)slot;
			sortedValuesModel.removeAttribute(attr);
			boolean result = nextAccessor.addAll(slot, index, collection);
			sortedValuesModel.addAttribute(attr);
			return result;
		}
		
		@Override final void clear(Slot<E> slot)
		{
			Attribute<E> attr = (Attribute<E>)slot;
			sortedValuesModel.removeAttribute(attr);
			nextAccessor.clear(slot);
			sortedValuesModel.addAttribute(attr);
		}
		
		@Override final boolean remove(Slot<E> slot, E val)
		{
			Attribute<E> attr = (Attribute<E>)slot;
			sortedValuesModel.removeAttribute(attr);
			boolean result = nextAccessor.remove(slot, val);
			sortedValuesModel.addAttribute(attr);
			return result;
		}
		
		@Override final E remove(Slot<E> slot, int index)
		{
			Attribute<E> attr = (Attribute<E>)slot;
			sortedValuesModel.removeAttribute(attr);
			E result = nextAccessor.remove(slot, index);
			sortedValuesModel.addAttribute(attr);
			return result;
		}
		
		@Override final List<E> removeAll(Slot<E> slot, Collection<?> values)
		{
			Attribute<E> attr = (Attribute<E>)slot;
			sortedValuesModel.removeAttribute(attr);
			List<E> removed = nextAccessor.removeAll(slot, values);
			sortedValuesModel.addAttribute(attr);
			return removed;
		}
	}
	
	/**
	 * Every value that a write would add is checked; removals and clear pass straight through
	 * because they add nothing.
	 */
	private class AllowedValuesAccessor extends SlotAccessor<E>
	{
		private AllowedValuesAccessor(SlotAccessor<E> next)
		{
			super(next);
		}
		
		/**
		 * Each value of the source slot is checked before any of them is copied.
		 */
		@Override final void fillFrom(Slot<E> slot, Slot<E> thatSlot)
		{
			for (E val : thatSlot)
				checkAllowedValues(val);
			nextAccessor.fillFrom(slot, thatSlot);
		}
		
		@Override final void set(Slot<E> slot, E val)
		{
			checkAllowedValues(val);
			nextAccessor.set(slot, val);
		}
		
		@Override final E set(Slot<E> slot, int index, E val)
		{
			checkAllowedValues(val);
			return nextAccessor.set(slot, index, val);
		}
		
		@Override final boolean add(Slot<E> slot, E val)
		{
			checkAllowedValues(val);
			return nextAccessor.add(slot, val);
		}
		
		@Override final void add(Slot<E> slot, int index, E val)
		{
			checkAllowedValues(val);
			nextAccessor.add(slot, index, val);
		}
		
		@Override final boolean addAll(Slot<E> slot, Collection<? extends E> collection)
		{
			for (E val : collection)
				checkAllowedValues(val);
			return nextAccessor.addAll(slot, collection);
		}
		
		@Override final boolean addAll(Slot<E> slot, int index, Collection<? extends E> collection)
		{
			for (E val : collection)
				checkAllowedValues(val);
			return nextAccessor.addAll(slot, index, collection);
		}
		
		@Override final void clear(Slot<E> slot)
		{
			nextAccessor.clear(slot);
		}
		
		@Override final boolean remove(Slot<E> slot, E val)
		{
			return nextAccessor.remove(slot, val);
		}
		
		@Override final E remove(Slot<E> slot, int index)
		{
			return nextAccessor.remove(slot, index);
		}
		
		@Override final List<E> removeAll(Slot<E> slot, Collection<?> values)
		{
			return nextAccessor.removeAll(slot, values);
		}
	}
}
