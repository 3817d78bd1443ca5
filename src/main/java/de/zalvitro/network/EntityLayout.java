package de.zalvitro.network;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.Optional;

/**
 * Visual layout of an {@link Entity} within {@link NetworkLayout}.
 */
public abstract class EntityLayout
{
	/**
	 * Display aspects of the represented entity.
	 */
	public enum DisplayMode
	{
		/** representation according to layout and visibility settings */
		notHidden,
		/** link display suppressed, but representation according to layout and visibility settings */
		linksHiddenOnly,
		/** representation suppressed */
		hidden
	}

	/** Listener for changes of layout aspects. */
	public static interface Listener extends EventListener
	{
		void aspectChanged(Aspect aspect);
	}

	/**
	 * Kind of an {@code aspectChanged(...)} event.
	 */
	public enum Aspect
	{
		LOCATION,
		FORM_OR_SIZE
	}

	/* begin {@code Redirects} Intermediates */

	/**
	 * @see de.zalvitro.network.EntityLayoutDefault#getNetworkLayout()
	 */
	public NetworkLayout getNetworkLayout()
	{
		// These accessors all delegate to the default layout, so display mode, layer, location
		// shifts and listeners are shared by every special layout of the same client.
		return getDefaultLayout().getNetworkLayout();
	}

	/**
	 * @see de.zalvitro.network.EntityLayoutDefault#getClient()
	 */
	public EntityClient<?> getClient()
	{
		return getDefaultLayout().getClient();
	}

	/**
	 * @see de.zalvitro.network.EntityLayoutDefault#getDisplayMode()
	 */
	DisplayMode getDisplayMode()
	{
		return getDefaultLayout().getDisplayMode();
	}

	/**
	 * @see de.zalvitro.network.EntityLayoutDefault#setDisplayMode(DisplayMode)
	 */
	void setDisplayMode(DisplayMode displayMode)
	{
		getDefaultLayout().setDisplayMode(displayMode);
	}

	/**
	 * @see de.zalvitro.network.EntityLayoutDefault#getLayerPrimitive()
	 */
	public int getLayerPrimitive()
	{
		return getDefaultLayout().getLayerPrimitive();
	}

	/**
	 * @see de.zalvitro.network.EntityLayoutDefault#setLayerPrimitive(int)
	 */
	public void setLayerPrimitive(int newLayer)
	{
		getDefaultLayout().setLayerPrimitive(newLayer);
	}

	/**
	 * @see de.zalvitro.network.EntityLayoutDefault#shiftUnconstrained(int, int)
	 */
	public void shiftUnconstrained(int dx, int dy)
	{
		getDefaultLayout().shiftUnconstrained(dx, dy);
	}

	/**
	 * @see de.zalvitro.network.EntityLayoutDefault#addEntityLayoutListener(EntityLayout.Listener)
	 */
	public void addEntityLayoutListener(EntityLayout.Listener l)
	{
		getDefaultLayout().addEntityLayoutListener(l);
	}

	/**
	 * @see de.zalvitro.network.EntityLayoutDefault#removeEntityLayoutListener(EntityLayout.Listener)
	 */
	public void removeEntityLayoutListener(EntityLayout.Listener l)
	{
		getDefaultLayout().removeEntityLayoutListener(l);
	}

	/**
	 * @see de.zalvitro.network.EntityLayoutDefault#fireAspectChanged(EntityLayout.Aspect)
	 */
	public void fireAspectChanged(EntityLayout.Aspect aspect)
	{
		getDefaultLayout().fireAspectChanged(aspect);
	}

	/* end {@code Redirects} Intermediates */

	/**
	 * Gets the default layout this layout belongs to.
	 * @return the default layout
	 */
	abstract EntityLayoutDefault getDefaultLayout();

	/**
	 * Gets the special type ID of this layout.
	 * @return {@code null} if this layout is the default layout, the special type ID otherwise
	 */
	abstract Byte getTypeId();

	/* begin assorted simple getters */

	/**
	 * Computes the location.
	 * @return a new {@code Point} object created using the {@link #getX()}/{@link #getY()} JavaBeans getter methods
	 */
	public Point location()
	{
		// A new Point is returned on every call, so changing it does not move the layout.
		return new Point(getX(), getY());
	}

	/**
	 * Gets the entity.
	 * @return {@code getClient().e()}
	 */
	public Entity<?> entity()
	{
		return getClient().e();
	}

	/**
	 * Checks the various hiding flags.
	 * @return {@code true} if either this, or {@code other}, has {@code DisplayMode.linksHiddenOnly} or {@code DisplayMode.hidden}
	 * set, {@code false} otherwise
	 */
	public boolean isLinkHiddenTo(EntityLayout other)
	{
		// The check is symmetric: hiding links on either end hides the link between them.
		return getDisplayMode() == DisplayMode.linksHiddenOnly || getDisplayMode() == DisplayMode.hidden
				|| other.getDisplayMode() == DisplayMode.linksHiddenOnly || other.getDisplayMode() == DisplayMode.hidden;
	}

	/* end assorted simple getters */

	/**
	 * Is this entity visible?
	 * @return {@code getLayerPrimitive() > 0}
	 */
	public boolean isVisible()
	{
		// Layer 0 or any negative primitive counts as invisible.
		return getLayerPrimitive() > 0;
	}

	/**
	 * Sets the visibility of this entity.
	 * @param visible
	 * <ul>
	 * <li>
	 * If {@code visible} is {@code true} and the layer is hidden (less than {@code 0}), {@code setLayerPrimitive(-getLayerPrimitive())} is called; no effect otherwise;
	 * analogously for {@code visible} false.
	 * </li>
	 * </ul>
	 */
	void setVisible(boolean visible)
	{
		if (visible != isVisible())
		{
			// Negating flips visibility while keeping the layer, for example +3 to -3.
			setLayerPrimitive(-getLayerPrimitive());
		}
	}

	/**
	 * Computes additional insets for the node.
	 * @return
	 * <ul>
	 * <li>{@code (Insets)null} if the interface {@linkplain EntityNodeInsets} is not implemented by the client</li>
	 * <li>{@link EntityNodeInsets#insets(EntityLayout)} otherwise</li>
	 * </ul>
	 */
	Insets extraInsets()
	{
		// Returns null when the client does not implement EntityNodeInsets.
		return !(getClient() instanceof EntityNodeInsets) ? null : ((EntityNodeInsets)getClient()).insets(this);
	}

	/**
	 * Gets the layer.
	 * @return {@code Math.abs(getLayerPrimitive())}
	 */
	public int getLayer()
	{
		return Math.abs(getLayerPrimitive());
	}

	/**
	 * Recursively sets the layer of this and all components of {@code this}, keeping the visibility sign.
	 * Does nothing if the layer already equals {@code newLayer}.
	 * @param newLayer MUST be greater than {@code 0}
	 */
	private void setLayerRecursively(int newLayer)
	{
		assert newLayer > 0;
		// Recursion stops at any node already on newLayer, so its components are not visited even
		// if their layers differ.
		if (getLayer() != newLayer)
		{
			// The sign carries visibility. Layer 3 visible is +3 and hidden is -3, so only the
			// magnitude changes here.
			setLayerPrimitive(getLayerPrimitive() > 0 ? newLayer : -newLayer);

			for (EntityClient<?> ec : entity().components())
				getNetworkLayout().layoutOf(ec).setLayerRecursively(newLayer);
		}
	}

	/**
	 * Sets the layer of this entity and all components of {@code this}.
	 * Preferred to {@link #setLayerPrimitive(int)}.
	 * @param newLayer (without sign)
	 * - MUST be {@code >= 1}, MUST be {@code == aggregate().getLayer()} if {@code aggregate()} is not {@code null}
	 */
	public void setLayer(int newLayer) throws IllegalArgumentException
	{
		if (newLayer < 1)
		{
			throw new IllegalArgumentException(
					"The logical layer of an entity must be a positive integer but is " + newLayer + "!");
		}

		// A component cannot change layer on its own, because it must always share its aggregate's
		// layer. Change the aggregate's layer instead, which cascades to the components.
		EntityLayout aggrLayout = aggregate();
		if (aggrLayout != null && aggrLayout.getLayer() != newLayer)
		{
			throw new IllegalArgumentException(
					"Layer of components must be the same as the layer of its aggregate!");
		}

		setLayerRecursively(newLayer);
	}

	/**
	 * Does nothing.
	 */
	public void bringToFront()
	{
	}

	/**
	 * Does nothing.
	 */
	public void sendToBack()
	{
	}

	/**
	 * Is this layout in a state which it's representation is expanded?
	 * Imposes all {@link Entity.Type#isExpandable() expandable} components should be presented within this representation.
	 */
	public abstract boolean isExpanded();

	/**
	 * Asks the type of the entity this layout belongs to.
	 * @return {@code entity().getType().isExpandable()}.
	 */
	public boolean isExpandable()
	{
		return entity().getType().isExpandable();
	}

	/**
	 * Switches between expanded and collapsed state.
	 * @param expand {@code true} in order to expand, {@code false} to collapse this layouts entity
	 * @param proceedForAll
	 */
	public void setExpanded(boolean expand, boolean proceedForAll)
	{
		if (isExpandable() && expand != isExpanded())
		{
			if (expand) // expand this
			{
				// construct new expanded layout
				ArrayList<EntityLayout> lts = new ArrayList<>();
				// Passing null selects the default layout, which becomes the expanded
				// representation.
				EntityLayout elExpanded = getNetworkLayout().setLayout(this.getClient(), null);

				// show new expanded layout and layout of all components
				elExpanded.show(lts);

				getNetworkLayout().setLayoutsVisible(true, lts);
			}
			else // collapse this
			{
				// hide all expandable components
				getNetworkLayout().setVisibleRecursively(false, getClient().e().componentsExpandable());

				// switch to the collapsed special layout
				getNetworkLayout().setLayout(getClient(), "0");
			}
		}
	}

	/**
	 * Recursively adds layouts to be displayed, being initiated by an expanding request of this layout.
	 * The layouts of the components are added before this layout.
	 * @param layouts collects the layouts; must not be {@code null}
	 */
	void show(Collection<EntityLayout> layouts)
	{
		// Components are added before this layout, so the collected list holds every component
		// ahead of its aggregate.
		for (EntityClient<?> comp : getClient().e().componentsObligatory())
		{
			EntityLayout el = getNetworkLayout().layoutOf(comp);
			el.show(layouts);
		}

		if (isExpanded())
		{
			for (EntityClient<?> comp : getClient().e().componentsExpandable())
			{
				EntityLayout el = getNetworkLayout().layoutOf(comp);
				el.show(layouts);
			}
		}

		layouts.add(this);
	}

	/**
	 * Computes the aggregate of this layout.
	 * @return {@code null} if this has no aggregate, the layout associated to this aggregate otherwise.
	 */
	public EntityLayout aggregate()
	{
		EntityLayout result = null;

		EntityClient aggr = entity().aggregate(); // of Raw Type
		if (aggr != null)
		{
			result = getNetworkLayout().layoutOf(aggr);
			assert result != null;
		}

		return result;
	}

	/* begin Geometry */

	/**
	 * Gets the x coordinate of the location.
	 * @return the x coordinate
	 */
	public abstract int getX();

	/**
	 * Gets the y coordinate of the location.
	 * @return the y coordinate
	 */
	public abstract int getY();

	/**
	 * Sets the location of the node.
	 * @param requestedLocation the location of the node
	 * @return the actually set location, might be constrained by the aggregate's node and the client
	 */
	public Point setLocation(Point requestedLocation)
	{
		Point constrainedLocation = requestedLocation;

		Optional<Entity.Aggregation> aggregation = entity().aggregation();
		if (aggregation.isPresent())
			constrainedLocation = restrictComponentMovement(aggregation.get(), requestedLocation);

		// The aggregation restriction runs first, so the client's constraint has the final say on
		// the location.
		constrainedLocation = getClient().constrainLocation(this, constrainedLocation);

		setLocationUnconstrained(constrainedLocation);
		return constrainedLocation;
	}

	/**
	 * Shift this layout's location by some delta.
	 * @param delta
	 * @return
	 * The true moved delta (stored into {@code delta}). This may differ from the requested delta due to constraints.
	 */
	public Point shift(Point delta)
	{
		// The old location is read before setLocation, because the returned delta is measured
		// against it. For example, a requested (10,0) clamped by constraints may come back as
		// (4,0).
		int oldLocationX = getX();
		int oldLocationY = getY();
		Point newLocation = new Point(oldLocationX + delta.x, oldLocationY + delta.y);
		newLocation = setLocation(newLocation);
		// The passed delta is overwritten with the distance actually moved.
		delta.setLocation(newLocation.x - oldLocationX, newLocation.y - oldLocationY);
		return delta;
	}

	/**
	 * Shifts the location without any constraint.
	 * @param delta the delta by which to shift (the location vector)
	 */
	void shiftUnconstrained(Point delta)
	{
		shiftUnconstrained(delta.x, delta.y);
	}

	/**
	 * Sets the location without any constraint.
	 * @param x the new x coordinate
	 * @param y the new y coordinate
	 */
	public void setLocationUnconstrained(int x, int y)
	{
		shiftUnconstrained(x - getX(), y - getY());
	}

	/**
	 * Sets the location without any constraint.
	 * @param newLocation the new location
	 */
	public void setLocationUnconstrained(Point newLocation)
	{
		setLocationUnconstrained(newLocation.x, newLocation.y);
	}

	/**
	 * Sets the location of this node without any constraint by its center point.
	 * @param newCenterLocationX the new x coordinate of the center
	 * @param newCenterLocationY the new y coordinate of the center
	 */
	public void setCenterLocationUnconstrained(int newCenterLocationX, int newCenterLocationY)
	{
		FormAndSize fns = formAndSize();
		// Integer halving puts the center left or above for odd sizes. For example, width 5 places
		// the center 2 px from the left edge.
		setLocationUnconstrained(newCenterLocationX - fns.width / 2, newCenterLocationY - fns.height / 2);
	}

	/**
	 * Computes the center location of this node.
	 * @param p an already allocated {@code Point}
	 * @return {@code p}
	 */
	public Point getCenter(Point p)
	{
		FormAndSize fns = formAndSize();
		p.setLocation(getX() + fns.width / 2, getY() + fns.height / 2);
		return p;
	}

	/**
	 * Computes the center location of this node.
	 * @return a fresh {@code Point}
	 */
	public Point getCenter()
	{
		return getCenter(new Point());
	}

	/**
	 * Restrict movement of Components within their aggregation node.
	 * @param aggregation this MUST be the {@link Entity#aggregation()} of this layout/component
	 * @param requestedLocation
	 * @return {@code requestedLocation} adjusted
	 */
	private Point restrictComponentMovement(Entity.Aggregation aggregation, Point requestedLocation)
	{
		Point newLocation = requestedLocation;
		EntityClient aggr = aggregation.getAggregate();

		assert aggr == entity().aggregate();
		EntityLayout aggrLayout = getNetworkLayout().layoutOf(aggr);
		FormAndSize aggrFns = aggrLayout.formAndSize();
		Shape aggrForm = aggrFns.getForm();
		byte tie = aggregation.getComponentTie();

		// The aggregate's form is in coordinates relative to the aggregate, so the component
		// rectangle is shifted by the aggregate location before testing.
		if (tie == Byte.MIN_VALUE) // component must stay inside the aggregate's form
		{
			Rectangle compRect = getBoundsWithBorder(new Rectangle());
			compRect.setLocation(newLocation.x - aggrLayout.getX(), newLocation.y - aggrLayout.getY());
			// Bisects between a centered placement inside the form (aggrPoint) and the requested
			// placement until they are within 1 px. The do-while allows at most eleven passes, and
			// the result is translated back to absolute coordinates.
			if (!aggrForm.contains(compRect))
			{
				newLocation = compRect.getLocation();
				Point aggrPoint = new Point(aggrFns.width / 2 - compRect.width / 2,
						aggrFns.height / 2 - compRect.height / 2);

				int counter = 0;
				Point middle = new Point();
				do
				{
					computeMiddle(middle, aggrPoint, newLocation);
					compRect.setLocation(middle);

					if (aggrForm.contains(compRect))
						aggrPoint.setLocation(middle);
					else
						newLocation.setLocation(middle);
				}
				while ((Math.abs(newLocation.x - aggrPoint.x) > 1 || Math.abs(newLocation.y - aggrPoint.y) > 1)
						&& counter++ < 10);
				newLocation.translate(aggrLayout.getX(), aggrLayout.getY());
			}
		}
		else if (tie == Byte.MAX_VALUE) // component must stay outside the aggregate's form
		{
			Rectangle rect = getBoundsWithBorder(new Rectangle());
			rect.setLocation(newLocation.x - aggrLayout.getX(), newLocation.y - aggrLayout.getY());
			if (aggrForm.intersects(rect))
			{
				newLocation.setLocation(getX(), getY());
			}
		}
		else // tie byte value
		{
			// Any other tie value is an outline offset. The component's center is placed that many
			// pixels from the aggregate outline on the line toward the requested center. The
			// requested point serves as the result buffer and is overwritten.
			FormAndSize fns = formAndSize();
			int wHalf = fns.width / 2;
			int hHalf = fns.height / 2;
			Point compCenter = new Point(newLocation.x + wHalf, newLocation.y + hHalf);
			newLocation = aggrLayout.intersectionOfOutlineWithLineTo(newLocation, compCenter, (int)tie);
			newLocation.translate(-wHalf, -hHalf);
		}

		return newLocation;
	}

	/* end Geometry */

	/* begin {@code FormAndSize} dependencies */

	/** optional individual form and size, taken from the entity's type otherwise */
	private FormAndSize formAndSize = null;

	void createPrimitiveCopyOfFormAndSize(EntityLayout original)
	{
		// A null individual form stays null, so the copy keeps following its type's default.
		FormAndSize fns = original.formAndSize;
		formAndSize = fns == null ? null : new FormAndSize(fns, fns.width, fns.height);
	}

	/**
	 * Gets the individual {@code formAndSize}, or the type's default entry if none is set individually.
	 * @return form and size
	 */
	FormAndSize formAndSize()
	{
		// Without an individual entry, every size query reflects the entity type's current form
		// and size.
		return formAndSize == null ? entity().getType().formAndSize() : formAndSize;
	}

	/**
	 * Gets the height.
	 * @return {@code formAndSize().height}
	 */
	public int getHeight()
	{
		return formAndSize().height;
	}

	/**
	 * Gets the width.
	 * @return {@code formAndSize().width}
	 */
	public int getWidth()
	{
		return formAndSize().width;
	}

	/**
	 * Computes the bounds of the node without any visual stroke or border.
	 * @param rect not used
	 * @return a new rectangle with the bounds
	 */
	public Rectangle getBounds(Rectangle rect)
	{
		FormAndSize fns = formAndSize();
		return new Rectangle(getX(), getY(), fns.width, fns.height);
	}

	/**
	 * Computes the bounds of the node with or without graphical representation border (stroke).
	 * @param rect
	 * @param inclusive whether the stroke will be included (or not) for the outer form
	 * @return rect
	 */
	private Rectangle getBoundsBorder(Rectangle rect, boolean inclusive)
	{
		FormAndSize fns = formAndSize();
		rect.setBounds(getX(), getY(), fns.width, fns.height);

		float bw = borderWidth();

		// Borders thinner than 2 leave the bounds untouched. A border of 3 rounds its half to 2
		// and grows each side by 2, for a width of w+4, or w-4 when exclusive.
		if (bw >= 2f)
		{
			int bwHalf = Math.round(bw / 2f);

			if (!inclusive)
				bwHalf = -bwHalf;

			rect.grow(bwHalf, bwHalf);
		}
		return rect;
	}

	/**
	 * Computes the bounds of the node outer border (bounding box), thus with graphical representation.
	 * @param rect
	 * @return rect
	 */
	public Rectangle getBoundsWithBorder(Rectangle rect)
	{
		return getBoundsBorder(rect, true);
	}

	/**
	 * Computes the bounds of the node inner area, hence without the graphical representation.
	 * @param rect
	 * @return rect
	 */
	public Rectangle getBoundsWithoutBorder(Rectangle rect)
	{
		return getBoundsBorder(rect, false);
	}

	/**
	 * Computes the orthogonal projection of a given point.
	 * @param p a point which is not contained in the area of this node
 	 * @return projection of {@code p} onto the border {@linkplain #getBoundsWithBorder(Rectangle)} of this node
	 */
	public Point orthogonalProjection(Point p)
	{
		final Rectangle bounds = getBoundsWithBorder(new Rectangle());

		int left = bounds.x;
		int top = bounds.y;
		int right = left + bounds.width;
		int bottom = top + bounds.height;

		// Projection snaps to the nearer edge. Points beyond a corner go to that corner, points
		// above or below the box only change y, and points to the left or right only change x. The
		// argument point is modified and returned.
		int newX = Math.abs(p.x - left) < Math.abs(p.x - right) ? left : right;

		if (p.y < top || p.y > bottom)
		{
			int newY = Math.abs(p.y - top) < Math.abs(p.y - bottom) ? top : bottom;

			if (p.x < left || p.x > right)
				p.setLocation(newX, newY);
			else
				p.y = newY;
		}
		else
			p.x = newX;

		return p;
	}

	/**
	 * Gets the border (stroke) width.
	 * @return {@code entity().getBorderWidth()}
	 */
	public float borderWidth()
	{
		return entity().getBorderWidth();
	}

	/**
	 * Computes a point at the node border, as the intersection of the node outline with the line from the center of this node to another (given) point.
	 * The point is first computed on the bounding box; if it is not contained in the form, it is approximated by repeatedly
	 * bisecting towards the center. Finally, the result is moved away from the center by the offset.
	 * @param result a pre-allocated point to fill the result into
	 * @param p a point to refer to; if it equals the center, its x coordinate is decremented
	 * @param offset an offset away from the outline where to place the computed location, {@code null} results in
	 * an offset of {@code 1} plus half the border width
	 * @return {@code result}
	 */
	public Point intersectionOfOutlineWithLineTo(Point result, Point p, Integer offset)
	{
		FormAndSize fns = formAndSize();
		int w = fns.width;
		int h = fns.height;
		int posX = getX();
		int posY = getY();
		Shape form = fns.getForm();

		Point center = new Point(posX + w / 2, posY + h / 2);
		int dx = p.x - center.x;
		int dy = p.y - center.y;
		// When p coincides with the center, p itself is moved one pixel left so dx and dy are not
		// both zero. This changes the caller's point.
		if (dx == 0 && dy == 0) // avoid assertion error; rarely possible
		{
			dx = -1;
			-- p.x;
		}
		assert (dx != 0 || dy != 0) && w > 0 && h > 0;

		int x, y;

		// Picks the edge by comparing slopes without dividing: |dy/dx| > h/w becomes |dy*w| >
		// |dx*h|. For example, w=100, h=50, node at (0,0), center (50,25), p=(150,35) gives
		// dx=100, dy=10, and 1000 < 5000, so the line leaves through the right edge at x=100,
		// y=25+(10*100)/(2*100)=30.
		if (Math.abs(dy * w) > Math.abs(dx * h)) // line crosses top or bottom edge
		{
			assert dy != 0;
			int dist = Math.round((dx * h) / (2 * dy));
			if (p.y > center.y)
			{
				x = center.x + dist;
				y = posY + h;
			}
			else
			{
				x = center.x - dist;
				y = posY;
			}
		}
		else // line crosses left or right edge
		{
			assert dx != 0;
			int dist = Math.round((dy * w) / (2 * dx));
			if (p.x > center.x)
			{
				x = posX + w;
				y = center.y + dist;
			}
			else
			{
				x = posX;
				y = center.y - dist;
			}
		}

		// ensuring the point inside the form
		result.setLocation(x, y);
		// The bounding-box point may lie outside a non-rectangular form. It is then bisected
		// toward the center in form-relative coordinates, keeping the inside end as center and the
		// outside end as result. Ten halvings shrink a 1024 px gap to about 1 px.
		if (!form.contains(x - posX, y - posY))
		{
			result.translate(-posX, -posY); // convert absolute to inside form
			center.translate(-posX, -posY); // convert absolute to inside form

			int counter = 0;
			Point middle = new Point();
			while ((Math.abs(result.x - center.x) > 1 || Math.abs(result.y - center.y) > 1)
					&& counter++ < 10)
			{
				computeMiddle(middle, center, result);
				if (form.contains(middle))
					center.setLocation(middle);
				else
					result.setLocation(middle);
			}
			result.translate(posX, posY); // convert inside form to absolute
		}

		// The offset is scaled by the length of (dx, dy) so the point moves that many pixels along
		// the center line. For example, border 2 gives offs 2, and dx=3, dy=4 (length 5) adds (1,
		// 2) after rounding.
		double offs = offset == null ? (1f + borderWidth() / 2f) : offset;
		offs = offs / Math.sqrt(dx * dx + dy * dy);
		result.x += Math.round(dx * offs);
		result.y += Math.round(dy * offs);

		return result;
	}

	/**
	 * Does this entity consist of a rectangular form?
	 * @return {@code formAndSize().isRectangular()}
	 */
	public boolean isRectangular()
	{
		return formAndSize().isRectangular();
	}

	/**
	 * Sets the new height of the node outline form.
	 * @param height the height
	 * @see #setHeightNotUpdating(int)
	 */
	public void setHeight(int height)
	{
		setSize(formAndSize().width, height);
	}

	/**
	 * Sets the new height of the node outline form.
	 * Does not call {@link #fireAspectChanged(Aspect)}.
	 * @param height the height
	 * @see #setHeight(int)
	 */
	void setHeightNotUpdating(int height)
	{
		setSizeNotUpdating(formAndSize().width, height);
	}

	/**
	 * Sets the new size of the node outline form.
	 * @param newSize the size
	 * @see #setSize(int, int)
	 */
	public void setSize(Dimension newSize)
	{
		setSize(newSize.width, newSize.height);
	}

	/**
	 * Sets the new size of the node outline form.
	 * If and only if any of the requested dimensions is different, {@link Aspect#FORM_OR_SIZE} is fired.
	 * @param width the width
	 * @param height the height
	 * @see #setSizeNotUpdating(int, int)
	 */
	public void setSize(int width, int height)
	{
		if (setSizeNotUpdating(width, height))
			getDefaultLayout().fireAspectChanged(Aspect.FORM_OR_SIZE);
	}

	/**
	 * Sets the new size of the node outline form.
	 * Does not call {@link #fireAspectChanged(Aspect)}.
	 * @param width the width
	 * @param height the height
	 * @return {@code true} if the size changed
	 * @see #setSize(int, int)
	 */
	boolean setSizeNotUpdating(int width, int height)
	{
		// The first size change creates an individual FormAndSize from the type's default. After
		// that the layout keeps its own copy even if the size is later set back to the type's
		// values.
		FormAndSize fns = formAndSize();
		if (!(fns.width == width && fns.height == height))
		{
			// The FormAndSize is replaced rather than mutated, so the type's shared default is
			// never altered.
			formAndSize = new FormAndSize(fns, width, height);
			return true;
		}
		return false;
	}

	/**
	 * Sets the new width of the node outline form.
	 * @param width the width
	 * @see #setWidthNotUpdating(int)
	 */
	public void setWidth(int width)
	{
		setSize(width, formAndSize().height);
	}

	/**
	 * Sets the new width of the node outline form.
	 * Does not call {@link #fireAspectChanged(Aspect)}.
	 * @param width the width
	 * @see #setWidth(int)
	 */
	void setWidthNotUpdating(int width)
	{
		setSizeNotUpdating(width, formAndSize().height);
	}

	/* end {@code FormAndSize} dependencies */

	/**
	 * Computes the middle point between two points.
	 * @param m a pre-allocated {@code Point} to fill the result into
	 * @param p1
	 * @param p2
	 */
	private void computeMiddle(Point m, Point p1, Point p2)
	{
		// Integer division truncates, so bisection loops stop within 1 px rather than converging
		// exactly.
		m.x = (p1.x + p2.x) / 2;
		m.y = (p1.y + p2.y)  / 2;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("Location: ");
		sb.append( location() );
		sb.append(", Size: ");
		sb.append(formAndSize().width);
		sb.append(" x ");
		sb.append(formAndSize().height);
		sb.append(", Layer: ");
		sb.append(getLayer());
		sb.append(", Visible: ");
		sb.append(isVisible());
		sb.append(" for ");
		sb.append(getClient());
		sb.append(" in ");
		sb.append(getNetworkLayout());
		sb.append(" / Individual Form? ");
		sb.append(formAndSize != null);
		return sb.toString();
	}

}
