/*
 * Block whose frame is kept fitted around the blocks and graphic elements linked to it as
 * components. The static helpers pad each child's bounds, shift the children right or down into
 * the frame, and grow the frame. They then re-place its ports and refit the enclosing aggregate
 * the same way, so one size change climbs outward. The node gets a header strip with edit,
 * enlarge/shrink and collapse buttons. Resize requests are clamped to the children and snapped to
 * a 9-pixel raster, and dissolving hands the children to the enclosing aggregate before deleting
 * this block.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.ColorValue;
import de.zalvitro.network.EntityClient;
import de.zalvitro.network.EntityClientResizable;
import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.Network;
import de.zalvitro.network.NetworkLayout;
import de.zalvitro.network.NodeLayoutConstraints;
import de.zalvitro.network.actions.EntityNodeCollapseAction;
import de.zalvitro.network.actions.EntityNodeManipulatable;
import de.zalvitro.network.schema.Aggregate;
import de.zalvitro.network.schema.AttributeLook;
import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.Icon;
import de.zalvitro.network.schema.Layout;
import de.zalvitro.network.schema.Line;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.StringType;

import eu.zalvino.graphics.GraphicElement;
import eu.zalvino.zalvitro.InselZalvitro;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

@Icon(path="icons/m.png")
@BlockInfo(inMin=0, inMax=99, inIni = 0,
			outMin=0, outMax=99, outIni = 0,
			bpMin=0, bpMax=0, spMin=0, spMax=0)
@Contour( shape = de.zalvitro.network.shapes.Card.class,
			width = 34, height= 34, // must be a multiple of 9 minus 2, e.g. 43
			color = "TextField.inactiveBackground", 
			border = @Line( color = "Component.borderColor") )
public class Makro extends Block<Makro> implements EntityClientResizable<Makro>
{
	/**
	 * Padding around child blocks in raster multiples: left and top 36, bottom 18, right 27.
	 */
	private static final Insets MAKRO_INSETS = new java.awt.Insets( 4 * 9, 4 * 9, 2 * 9, 3 * 9); 
	/**
	 * Padding for children that are not Block instances: 19 on top, 1 left, 2 at bottom and right.
	 */
	private static final Insets OTHER_INSETS = new java.awt.Insets( 2 * 9 + 1, 1, 2, 2); 
	/**
	 * Returns the union of every layout's bounds enlarged by its insets, or null for a null or
	 * empty list. The seed is the first child's unpadded bounds, which its padded box contains
	 * anyway. Example: a block at (100,100) sized 50x40 yields (64,64) sized 113x94.
	 */
	public static Rectangle boundingBox( List<EntityLayout> comps) 
	{
		if( comps == null || comps.isEmpty()) return null;
		Rectangle bb = comps.get( 0).getBounds( new Rectangle());
		for( EntityLayout el : comps)
		{
			int x = el.getX();
			int y = el.getY();
			int w = el.getWidth();
			int h = el.getHeight();
			Insets insets = el.getClient() instanceof Block? 
				MAKRO_INSETS : OTHER_INSETS;
			x -= insets.left;
			y -= insets.top;
			w += insets.left + insets.right;
			h += insets.top + insets.bottom;
			SwingUtilities.computeUnion( x, y, w, h, bb);
		}
		return bb;
	}
	
	/**
	 * Makes makroLayout enclose comps. If the padded box sticks out left of or above the frame,
	 * every child shifts by that overhang, and then the frame grows to the union. The frame only
	 * grows and never shrinks, and ports and the aggregate are refreshed only when its size
	 * actually changed.
	 */
	public static void cleanUp( EntityLayout makroLayout, 
								List<EntityLayout> comps) 
	{
		assert makroLayout != null;
		// Children must not be ports of another entity.
		assert comps.stream().allMatch( el -> el.entity().portOf() == null );
		Rectangle bb = boundingBox( comps);
		if( bb == null) return;
		Rectangle ab = makroLayout.getBounds( new Rectangle());
		// Example: frame at x=50 and padded box at x=40 give deltaX=10, while a box right of the
		// frame gives 0, so children only ever move right or down.
		int deltaX = Math.max( 0, ab.x - bb.x);
		int deltaY = Math.max( 0, ab.y - bb.y);
		if( deltaX != 0 || deltaY != 0) 
			for( EntityLayout el : comps) el.shiftUnconstrained(deltaX, deltaY);
		bb.translate( deltaX, deltaY);
		// After the shift the box starts at or inside the frame's origin, so the union keeps the
		// frame's location and only its width and height can differ.
		SwingUtilities.computeUnion( ab.x, ab.y, ab.width, ab.height, bb);
		if( ab.width != bb.width || ab.height != bb.height)
		{
			makroLayout.setSize( bb.width, bb.height);
			cleanUpPortsAndSurroundingMakros( makroLayout);
		}
	}

	/**
	 * Re-places this layout's ports and then refits the enclosing aggregate around this frame.
	 * cleanUp calls back here whenever it resizes, so the recursion stops at the first frame that
	 * needs no growth or at the outermost one.
	 */
	public static void cleanUpPortsAndSurroundingMakros( 
			EntityLayout makroLayout) 
	{
		EntityClient<?> ec = makroLayout.getClient();
		assert ec instanceof Makro;
		( ( Makro) ec).updatePortPositions( makroLayout);
		EntityLayout aggrLayout = makroLayout.aggregate();
		if( aggrLayout != null) 
			cleanUp( aggrLayout, Collections.singletonList( 
					makroLayout));
	}	
	
	@Aggregate( otherEnd="hasSuper", expandable = true)
	public de.zalvitro.network.Association<Block> hasSub;

	@Aggregate( otherEnd="hasSuper", expandable = true)
	public de.zalvitro.network.Association<GraphicElement> hasSubGraphic;
	
	@StringType( init="Header", mult=@Multiplicity( min=0, max=1), 
						look=@AttributeLook( 
									layout=@Layout( 
												marginX = 60, 
												distX = 12, distY = 3)))
	public Attribute<String> macroHeadline;

	@Override
	public void customizeEntityNode( final javax.swing.JComponent node, 
								final EntityLayout el)
	{
		super.customizeEntityNode( node, el);
		// Header strip filled with the text-field background, leaving the outermost left, right
		// and top pixel unpainted.
		final javax.swing.JPanel overlayPanel = new JPanel( 
				new FlowLayout( FlowLayout.RIGHT, 4, 2))
				{
					private static final long serialVersionUID = 
							9033525839106601213L;
					@Override
					protected void paintComponent( java.awt.Graphics g)
					{
						java.awt.Graphics2D g2 = ( java.awt.Graphics2D) g;
						g2.setColor( ColorValue.decode(
										"TextField.background"));
						g2.fillRect( 1, 1, getWidth() - 2, getHeight());
					}
				};
		overlayPanel.putClientProperty( "showOnExpanded", true);
		Dimension buttonSize = new Dimension( 14, 16);
		// Button 1: edit
		javax.swing.JButton b = createHeaderButton( "editMakro", buttonSize);
		b.addActionListener(
			new java.awt.event.ActionListener()
			{
				@Override
				public void actionPerformed( java.awt.event.ActionEvent ev)
				{
					( ( EntityNodeManipulatable) node).edit();
				}
			}
		);
		overlayPanel.add( b);
		// Button 2: maximize / minimize
		final javax.swing.JButton minMaxButton = createHeaderButton( 
				"maximizeMakro", buttonSize);
		// The icon in use doubles as the state flag: the action compares the current icon by
		// identity to decide between enlarging and shrinking.
		final javax.swing.Icon maximizeIcon = minMaxButton.getIcon();
		final javax.swing.Icon maximizeOverIcon = minMaxButton.getRolloverIcon();
		final javax.swing.Icon minimizeIcon = InselZalvitro.readIconFromResources( 
							"minimizeMakro.png");
		final javax.swing.Icon minimizeOverIcon = InselZalvitro.readIconFromResources( 
				"minimizeMakroOver.png");
		minMaxButton.addActionListener(
				new java.awt.event.ActionListener()
				{
					public void actionPerformed( java.awt.event.ActionEvent ev)
					{
						// post a mouse-exited event to the button
						Toolkit.getDefaultToolkit().getSystemEventQueue(
							).postEvent( new MouseEvent( minMaxButton,
										MouseEvent.MOUSE_EXITED, 0, 0, 0, 0, 0, 
										false));
						Rectangle visBounds = ( ( EntityNodeManipulatable) node
												).getNetworkEditorPanel(
														).visibleLogicalBounds();
						// Enlarging fills the visible editor area offset by 1 pixel and trimmed by
						// 16 in width and height. Shrinking centres a half-size box, so a visible
						// 800x600 at (0,0) becomes 400x300 at (200,150).
						if( minMaxButton.getIcon() == maximizeIcon)
						{
							visBounds.x += 1;
							visBounds.y += 1;
							visBounds.width -= 16;
							visBounds.height -= 16;
							minMaxButton.setRolloverIcon( minimizeOverIcon);
							minMaxButton.setIcon( minimizeIcon);
						}
						else
						{
							visBounds.x += visBounds.width / 4;
							visBounds.y += visBounds.height / 4;
							visBounds.width /= 2;
							visBounds.height /= 2;
							minMaxButton.setRolloverIcon( maximizeOverIcon);
							minMaxButton.setIcon( maximizeIcon);
						}
						el.setLocation( visBounds.getLocation());
						el.setSize( visBounds.getSize());
						// Ports and enclosing frames follow the new bounds.
						cleanUpPortsAndSurroundingMakros( el);
					}
				}
			);
		overlayPanel.add( minMaxButton);
		// Button 3: close along with children
		javax.swing.JButton closeButton = createHeaderButton( "closeMakro", 
								buttonSize);
		closeButton.addActionListener( new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed( java.awt.event.ActionEvent ev)
			{
				// Delegates to the application's shared collapse action, with this node's layout
				// as the focal item.
				EntityNodeCollapseAction action = e().network(
						).application().getAction(
								EntityNodeCollapseAction.class);
				action.setFocalItem( el);
				action.actionPerformed( null);
			}
		});
		overlayPanel.add( closeButton);
		overlayPanel.setPreferredSize( new Dimension( 30000, 19));
		node.add( overlayPanel, 
					new NodeLayoutConstraints( 0, 1, 
							0.5f, 0, 
							1, 0.0f));
	}

	/**
	 * Uses iconStr.png as the normal icon and iconStr plus Over.png as the rollover icon, and
	 * draws neither border nor background.
	 */
	private javax.swing.JButton createHeaderButton( String iconStr, Dimension s)
	{
		javax.swing.Icon i = InselZalvitro.readIconFromResources( iconStr +  
										".png");
		javax.swing.JButton b = new javax.swing.JButton( i);
		i = InselZalvitro.readIconFromResources( iconStr + "Over.png");
		b.setRolloverIcon( i);
		b.setBorderPainted( false);
		b.setContentAreaFilled( false);
		b.setMaximumSize( s);
		b.setPreferredSize( s);
		return b; 
	}
	
	/**
	 * Precedence is editorTitle, then macroHeadline, then the title derived from the type.
	 */
	@Override
	public String customizeEditorTitle( String titleFromType) 
	{
		if( !( editorTitle.isEmpty())) return editorTitle.get();
		if( !macroHeadline.isEmpty()) return macroHeadline.get();
		return titleFromType;
	}

	/**
	 * Refits this block's ports and enclosing frames in every layout of the network.
	 */
	public void cleanUpMakroInAllLayouts()
	{
		for( NetworkLayout networkLayout : e().network().networkLayouts())
			cleanUpPortsAndSurroundingMakros( networkLayout.layoutOf( this));
	}

	/**
	 * Only expanded frames react. The request is first raised so the frame reaches the right and
	 * bottom edges of the children's padded box. Each side is then floored at 18 and snapped to
	 * k*9+7, so widths 99 and 100 both become 106.
	 */
	@Override
	public void askForResize( EntityLayout el, Dimension newSize) 
	{
		if( !el.isExpanded()) return;
		// first find bounding box of children
		Rectangle boundingBox = boundingBox( el.getNetworkLayout().collectLayouts(
									e().componentsExpandable())); 
		if( boundingBox != null)
		{
			int bbRight = boundingBox.x + boundingBox.width;
			int minWidth = bbRight - el.getX();
			newSize.width = Math.max( newSize.width, minWidth);
			int bbBottom = boundingBox.y + boundingBox.height;
			int minHeight = bbBottom - el.getY();
			newSize.height = Math.max( newSize.height, minHeight);
		}
		newSize.width = Math.max( 2 * 9, newSize.width);
		newSize.width = (newSize.width / 9) * 9 + 9 - 2;
		newSize.height = Math.max( 2 * 9, newSize.height);
		newSize.height = ( newSize.height / 9) * 9 + 9 - 2;
		el.setSize( newSize);
		cleanUpPortsAndSurroundingMakros( el);
	}
	
	/**
	 * Saves an undo snapshot before any change. The children are then detached from this block and
	 * added to the enclosing aggregate, if there is one, inside change-of-aggregate notifications,
	 * and this block is deleted last.
	 */
	public void dissolve() 
	{
		Network network = e().network();
		network.getUndoManager().saveSnapshot( network, "Dissolve Macro");
		EntityClient<?> myMakro = e().aggregate();
		ArrayList<EntityClient<?>> comps = e().componentsExpandable();
		e().removeComponents( comps);
		network.changeOfAggregateStarted( comps);
		if( myMakro != null) myMakro.e().tryAddingComponents( comps);
		network.changeOfAggregateFinished( comps);
		e().delete();
	}
	
	/**
	 * Linear search for the out port whose linkFrom is the given source, compared by identity.
	 * Returns null if none matches.
	 */
	PortOut findOutboundPortFor( PortOut source) 
	{
		for( PortOut outPort : outPorts)
			if( outPort.linkFrom.get() == source) return outPort;
		return null;
	}

	/**
	 * Same identity search over the in ports.
	 */
	PortIn findInboundPortFor( Port<?> source) 
	{
		for( PortIn inPort : inPorts)
			if( inPort.linkFrom.get() == source) return inPort;
		return null;
	}

	@Override
	public void writeToFile( java.io.PrintWriter writer, 
							 boolean resolveRelativePaths) 
	{
		// do nothing
	}	
	
	/**
	 * When expanded, in ports sit 3 pixels left of the frame and out ports on its right edge. Each
	 * group divides the height's 9-pixel cells evenly and starts half a slot down, so height 70
	 * gives 7 cells and two ports land at y+10 and y+37. With more ports than cells the slot is 0
	 * and all of them stack at y+1. A collapsed frame uses the Block placement.
	 */
	@Override
	public void updatePortPositions( EntityLayout makroLayout) 
	{
		if( makroLayout.isExpanded())
		{
			NetworkLayout layout = makroLayout.getNetworkLayout();
			int rasterHeight = makroLayout.getHeight() / 9;
			if( !inPorts.isEmpty())
			{
				int rasterDist = rasterHeight / inPorts.size();
				int x = makroLayout.getX() - 3;
				int y = makroLayout.getY() + rasterDist / 2 * 9 + 1;
				for( PortIn p : inPorts)
				{
					super.setPortLocation( layout, p, x, y);
					y += rasterDist * 9;
				}
			}
			if( !outPorts.isEmpty())
			{
				int rasterDist = rasterHeight / outPorts.size();
				int x = makroLayout.getX() + makroLayout.getWidth();
				int y = makroLayout.getY() + rasterDist / 2 * 9 + 1;
				for( PortOut p : outPorts)
				{
					super.setPortLocation( layout, p, x, y);
					y += rasterDist * 9;
				}
			}
		}
		else super.updatePortPositions( makroLayout);
	}

}
