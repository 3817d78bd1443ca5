/*
 * Input port of a block, reached through the single portOf component link that also places it in
 * the block's inPorts list. Its data source is found by walking predecessor() links back until a
 * port names itself as its own predecessor. resolveIncoming re-attaches the port straight to the
 * first port of its chain when it is linked through Makro boundary ports. On the inner side of a
 * Makro the port is transient: it may start links from any end, and it is deleted once it has no
 * outgoing links while the network is cascade-resolving links.
 */
package eu.zalvino.block;

import de.zalvitro.network.Association;
import de.zalvitro.network.AttributeOrAssociation;
import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.EntityNodeCustomizer;
import de.zalvitro.network.schema.Component;
import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.FavoursLinking;
import de.zalvitro.network.schema.Line;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.shapes.Pin;

import eu.zalvino.zalvitro.InselNetwork;

import java.awt.Insets;

@FavoursLinking
@Contour(shape=Pin.class, height=6, width=2, border= @Line(width=1, color="Actions.Red"), color="Actions.Red")
public final class PortIn extends Port<PortIn>{
	
	@Component(mult=@Multiplicity(min=1, max=1), otherEnd="inPorts", tie=3)
	public Association<Block> portOf;

	@Override
	public Block<?> myBlock(){
		return portOf.get();
	}
	
	@Override
	int portIndex(){
		return myBlock().inPorts.indexOf(this);
	}
	
	/**
	 * Returns null when the walk reaches a port that has no predecessor; an output of an ordinary
	 * block ends the walk by returning itself.
	 */
	PortOut dataSource(){
		Port<?> pred = predecessor();
		while(pred != null){
			Port<?> next = pred.predecessor();
			if(next == pred){	// an output port is its own predecessor
				return (PortOut) next;
			}
			pred = next;
		}
		return null;
	}
	
	/**
	 * Example: output A links to Makro input M, which links to B. For B the loop stops at pred A
	 * with parent M, so A drops M, B drops its link from M, and A then links to B directly.
	 */
	void resolveIncoming(){
		Port<?> terminalPort = terminalSourcePort();
		if(terminalPort == this){
			return;
		}
		assert this.linkFrom.get() != null;
		// walk back until the terminal port or a port with several targets is reached
		Port<?> pred, parent;
		for(parent = this, pred = linkFrom.get(); pred != terminalPort && pred.linkTo.size() < 2; parent = pred, pred = pred.linkFrom.get());
		
		if(pred instanceof PortOut){
			pred.linkTo.remove(parent);
		}
		this.linkFrom.clear();
		if(terminalPort instanceof PortOut){
			terminalPort.linkTo.add(this);
		}
	}
	
	@Override
	public void updateSlot(AttributeOrAssociation slot) {
		super.updateSlot(slot);
		if (slot == this.linkTo
				&& isTransient() && this.linkTo.isEmpty()
				&& ((InselNetwork) e().network())
								.isCascadeResolvingLinks())
			// a transient port without outgoing links is deleted
			e().delete();
	}
	
	@Override
	public Association<?>[] forbiddenAssocsForLinkingStart() {
		return isTransient() ? EntityNodeCustomizer.NO_ASSOCIATIONS : new Association[]{this.linkTo};
	}
	

	@Override
	public boolean acceptAssocStartingAt(Association<?> sourceAssoc) {
		if (!super.acceptAssocStartingAt(sourceAssoc))
			return false;

		// A link from an output port is accepted only when it starts at that port's outgoing
		// association; links between two input ports are allowed only across a single Makro
		// boundary.
		if (sourceAssoc.client() instanceof PortOut)
			return ((PortOut) sourceAssoc.client()).linkTo == sourceAssoc;
		// else: remains a PortIn
		else if (!(sourceAssoc.client() instanceof PortIn))
			return false;
		PortIn sourcePort = (PortIn) sourceAssoc.client();
		final Block<?> sourceBlock = sourcePort.myBlock();
		final Block<?> targetBlock = this.myBlock();
		// source is the Makro containing our block: start from its inner side
		if (sourceBlock == targetBlock.getMakro())
			return sourcePort.linkTo == sourceAssoc;
		// our block is the Makro containing the source block
		else if (targetBlock == sourceBlock.getMakro())
			return sourcePort.linkFrom == sourceAssoc;
		// blocks on unrelated hierarchy levels
		else
			return false;
	}
	
	
	public static final Insets SENSITIVE_AREA = new Insets(-1, 6 + 2, 1, 1);

	@Override
	public Insets insets(EntityLayout el) {
		return SENSITIVE_AREA;
	}
	
	
	
}
