package de.zalvitro.network;

import java.awt.Point;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Visual layout of an {@link Entity}.
 */
class EntityLayoutDefault extends EntityLayout
{
	private final NetworkLayout networkLayout;
	private final EntityClient<?> client;

	private DisplayMode displayMode = DisplayMode.notHidden;

	/**
	 * Location of the primitive element.
	 */
	private int locationX, locationY;

	/**
	 * Layer weight order; the sign indicates the visibility (positive means visible)
	 */
	private int layer;

	/** special layouts, indexed by their type ID; {@code null} if the entity type has none */
	private final EntityLayoutSpecial[] specialLayouts;

	/** The current (active) layout, which is either {@code this}, or one within the special layouts (represented by the {@linkplain #specialLayouts} array) */
	private EntityLayout currentLayout;

	EntityLayoutDefault(NetworkLayout networkLayout, EntityClient client, int x, int y, int layer)
	{
		this.networkLayout = networkLayout;
		this.client = client;

		this.layer = layer;
		locationX = x;
		locationY = y;

		byte specLtsCount = client.e().getType().getNumberOfSpecialLayouts();
		// The array stays null when the entity type has no special layouts, so every access must
		// check for that first.
		specialLayouts = specLtsCount > 0 ? new EntityLayoutSpecial[specLtsCount] : null;

		currentLayout = this;
	}

	EntityLayoutDefault(NetworkLayout networkLayout, EntityClient client, Point offset)
	{
		// Layer 1 is positive, so a layout created this way starts visible.
		this(networkLayout, client, offset.x, offset.y, 1);
	}

	EntityLayoutDefault(NetworkLayout targetNetworkLayout, EntityLayoutDefault original)
	{
		this(targetNetworkLayout, original.client, original.locationX, original.locationY,
				original.layer);

		createPrimitiveCopyOfFormAndSize(original);

		int i = 0;
		if (original.specialLayouts != null)
		{
			for (EntityLayoutSpecial els : original.specialLayouts)
			{
				EntityLayoutSpecial newELS = null;
				if (els != null)
				{
					newELS = new EntityLayoutSpecial(this, els.getTypeId(), els.getOffsetX(), els.getOffsetY());
					newELS.createPrimitiveCopyOfFormAndSize(els);
				}
				// Null slots are copied as well, so every copy keeps its type-ID index.
				specialLayouts[i] = newELS;
				++ i;
			}

			if (original.currentLayout == original)
				assert this.currentLayout == this;
			else
				this.currentLayout = specialLayouts[((EntityLayoutSpecial)original.currentLayout).getTypeId()];
		}
	}

	/**
	 * Loads this layout (a geometry element) from an XML stream.
	 * @param reader
	 * @throws XMLStreamException
	 */
	void loadFrom(XMLStreamReader reader) throws XMLStreamException
	{
		String specialTypeID = reader.getAttributeValue(null, "special-type-id");
		reader.next();

		layer = Integer.parseInt(Network.charDataOfNextElement(reader, "layer"));
			reader.next();
		// The stored x and y are offsets that are added to the location given to the constructor,
		// which mirrors storeTo subtracting the origin. For example, a stored x of 30 read into a
		// layout built at x 100 gives 130.
		locationX += Integer.parseInt(Network.charDataOfNextElement(reader, "x"));
			reader.next();
		locationY += Integer.parseInt(Network.charDataOfNextElement(reader, "y"));
			reader.next();
		int w = Integer.parseInt(Network.charDataOfNextElement(reader, "w"));
			reader.next();
		int h = Integer.parseInt(Network.charDataOfNextElement(reader, "h"));
			reader.next();
		setSize(w, h);

		if (Network.isNextStartElement(reader, "hidden"))
		{
			String mode = Network.charDataOfNextElement(reader, "hidden");
			setDisplayMode(DisplayMode.valueOf(mode));
		}

		while (Network.isNextStartElement(reader, "special"))
		{
			// A "special" element for a type without special layouts fails here, because the array
			// is null.
			assert specialLayouts != null;

			String id = reader.getAttributeValue(null, "type-id"); // name
			byte typeId = Byte.parseByte(id);
			reader.next();

			EntityLayoutSpecial elSpecial = new EntityLayoutSpecial(this, typeId);
			elSpecial.loadFrom(reader);
				reader.next();

			specialLayouts[elSpecial.getTypeId()] = elSpecial;
		}

		// The current layout is chosen only after all special elements are read. Resolving it
		// earlier would create an empty special layout that the loop would then replace, leaving
		// currentLayout pointing at an object outside the array.
		currentLayout = specialTypeID == null ? this
				: specialLayout(specialTypeID);
	}

	/**
	 * Stores this node layout to an XML stream.
	 * @param writer
	 * @param originX
	 * @param originY
	 * @throws XMLStreamException
	 */
	void storeTo(XMLStreamWriter writer, int originX, int originY) throws XMLStreamException
	{
		writer.writeCharacters("\n");
		writer.writeStartElement("geom");
		writer.writeAttribute("node", entity().idToXML());
		// The attribute is written only while a special layout is active; loadFrom treats its
		// absence as this layout being active.
		if (currentLayout != this)
			writer.writeAttribute("special-type-id", Byte.toString(((EntityLayoutSpecial) currentLayout).getTypeId()));

		// The child order (layer, x, y, w, h, optional hidden, then specials) must match the order
		// loadFrom reads them in.
		Network.writeCharDataElement(writer, "layer", Integer.toString(layer));
		Network.writeCharDataElement(writer, "x", Integer.toString(getX() - originX));
		Network.writeCharDataElement(writer, "y", Integer.toString(getY() - originY));
		Network.writeCharDataElement(writer, "w", Integer.toString(getWidth()));
		Network.writeCharDataElement(writer, "h", Integer.toString(getHeight()));
		// The default mode is not written, and loadFrom keeps notHidden when the element is
		// missing.
		if (getDisplayMode() != DisplayMode.notHidden)
			Network.writeCharDataElement(writer, "hidden", displayMode.name());

		if (specialLayouts != null)
			for (EntityLayoutSpecial elSpecial : specialLayouts)
				if (elSpecial != null)
					elSpecial.storeTo(writer);

		writer.writeEndElement();
	}

	/**
	 * Gets or creates the special layout given by its ID (synonym for {@link #specialLayout(byte)}).
	 * @param specialTypeID to define the new layout
	 */
	EntityLayoutSpecial specialLayout(String specialTypeID)
	{
		return specialLayout(decodeSpecialLayoutTypeID(specialTypeID));
	}

	/**
	 * Gets or creates the special layout given by its ID.
	 * @param id to define the new layout
	 */
	EntityLayoutSpecial specialLayout(byte id)
	{
		// There is no range check here; a null array or an ID outside the array throws. Only the
		// String overload validates the ID.
		EntityLayoutSpecial elSpecial = specialLayouts[id];
		if (elSpecial == null)
		{
			elSpecial = new EntityLayoutSpecial(this, id);  // layout-id
			specialLayouts[id] = elSpecial;
		}
		return elSpecial;
	}

	/**
	 * Decodes a special type ID.
	 * @param specialTypeID the decimal index of a special layout
	 * @return the index into the special layouts
	 * @throws IllegalArgumentException if {@code specialTypeID} is not a number or out of range
	 */
	byte decodeSpecialLayoutTypeID(String specialTypeID)
	{
		assert specialLayouts != null;

		try
		{
			byte id = Byte.parseByte(specialTypeID);
			// Byte.parseByte accepts -128 to 127, so negative values and values past the array end
			// are rejected here. Text that is not a number is reported with the same
			// IllegalArgumentException.
			if (id < 0 || id >= specialLayouts.length)
				throw new IllegalArgumentException(specialTypeID + " denotes no special layout!");

			return id;
		}
		catch (NumberFormatException ex)
		{
			throw new IllegalArgumentException(specialTypeID + " denotes no special layout!");
		}
	}

	/**
	 * Gets the active layout, which may be a special one.
	 * @return {@code this}, or the special layout
	 */
	EntityLayout getCurrentLayout()
	{
		return currentLayout;
	}

	/**
	 * Makes {@code this} or the special layout given by its type-id string (created if needed) the active one.
	 * @param layoutTypeId the id of the special layout, or {@code null} for {@code this}
	 * @return the now active layout
	 */
	EntityLayout setCurrentLayout(String layoutTypeId)
	{
		currentLayout = layoutTypeId == null ? this : specialLayout(layoutTypeId);
		return currentLayout;
	}

	@Override
	EntityLayoutDefault getDefaultLayout()
	{
		return this;
	}

	@Override
	Byte getTypeId()
	{
		// A null type ID marks the default layout; special layouts carry a byte ID.
		return null;
	}

	/**
	 * Is this layout in a state which it's representation has expanded shape?
	 * {@inheritDoc}
	 * In this case of the default layout, this corresponds always to {@link #isExpandable()}.
	 * @return {@code isExpandable()}.
	 */
	@Override
	public boolean isExpanded()
	{
		return isExpandable();
	}

	/**
	 * Gets the {@link NetworkLayout}.
	 * @return the {@code NetworkLayout} this layout belongs to
	 */
	@Override
	public NetworkLayout getNetworkLayout()
	{
		return networkLayout;
	}

	/**
	 * Gets the entity client reference.
	 * @return the client this layout belongs to
	 */
	@Override
	public EntityClient<?> getClient()
	{
		return client;
	}

	/**
	 * Checks the entity's {@link DisplayMode}.
	 * @return the current display mode
	 */
	@Override
	public DisplayMode getDisplayMode()
	{
		return displayMode;
	}

	/**
	 * Sets the entity's {@link DisplayMode}.
	 * @param displayMode the display-mode to set
	 */
	@Override
	public void setDisplayMode(DisplayMode displayMode)
	{
		this.displayMode = displayMode;
	}

	/**
	 * Gets the x coordinate of the location.
	 * @return the x coordinate
	 */
	@Override
	public int getX()
	{
		return locationX;
	}

	/**
	 * Gets the y coordinate of the location.
	 * @return the y coordinate
	 */
	@Override
	public int getY()
	{
		return locationY;
	}

	/**
	 * Gets the {@link #layer} unmodified.
	 */
	@Override
	public int getLayerPrimitive()
	{
		return layer;
	}

	/**
	 * Sets the {@link #layer} unmodified.
	 */
	@Override
	public void setLayerPrimitive(int newLayer)
	{
		layer = newLayer;
	}

	/**
	 * Shifts the location, and those of all components, without any constraint.
	 * @param dx
	 * @param dy
	 */
	@Override
	public void shiftUnconstrained(int dx, int dy)
	{
		// A zero shift changes nothing and fires no event. Components are shifted by the same
		// amount, and those without a layout are skipped.
		if (dx != 0 || dy != 0)
		{
			locationX += dx;
			locationY += dy;

			fireAspectChanged(Aspect.LOCATION);

			List<EntityClient<?>> comps = entity().components();
			for (EntityClient comp : comps)
			{
				EntityLayout el = getNetworkLayout().layoutOf(comp);
				if (el != null)
					el.shiftUnconstrained(dx, dy);
			}
		}
	}

	private EventListenerList listenerList = null;

	@Override
	public void addEntityLayoutListener(Listener l)
	{
		if (listenerList == null)
			listenerList = new EventListenerList();

		listenerList.add(Listener.class, l);
	}

	@Override
	public void removeEntityLayoutListener(Listener l)
	{
		if (listenerList == null)
			return;

		listenerList.remove(Listener.class, l);
		// An empty list is dropped so that fireAspectChanged can skip notification with a single
		// null check.
		if (listenerList.getListenerCount() == 0)
			listenerList = null;
	}

	/** Marks the routing and the network as changed and notifies the listeners. */
	@Override
	public void fireAspectChanged(Aspect aspect)
	{
		// Routing and the network are marked changed even when no listener is registered.
		getNetworkLayout().incrementDirtyRoutingCount();
		getNetworkLayout().network().setNetworkChanged(true);

		if (listenerList == null)
			return;
		Listener[] listeners = listenerList.getListeners(Listener.class);
		for (Listener l : listeners)
			l.aspectChanged(aspect);
	}

}
