/*
 * Output port of a block, attached through portOf and listed in the block's outPorts. Its
 * predecessor() decides where the carried value comes from. An ordinary block's output is its own
 * source, a Makro boundary output follows its incoming link, and a Splitter output maps to the
 * Splicer input with the same index. resolveOutgoing collapses chains through transient Makro
 * ports into direct links. A transient output that loses its incoming link is deleted while the
 * network is cascade-resolving links.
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
import java.util.List;

@FavoursLinking
@Contour(shape=Pin.class, height=6, width=2, border= @Line(width=1, color="Actions.Blue"), color="Actions.Blue")
public class PortOut extends Port<PortOut>{
	@Component(mult=@Multiplicity(min=1, max=1), otherEnd="outPorts", tie=3)
	public Association<Block> portOf;

	@Override
	public Block<?> myBlock() {
		return portOf.get();
	}
	
	@Override
	int portIndex(){
		return myBlock().outPorts.indexOf(this);
	}
	
	@Override
	public void updateSlot(AttributeOrAssociation slot) {
		super.updateSlot(slot);
		if (slot == linkFrom
				&& this.isTransient() && linkFrom.isEmpty()
				&& ((InselNetwork) e().network()).isCascadeResolvingLinks())
			// a transient port without incoming link is deleted
			e().delete();
	}
	
	/**
	 * Returning this for an ordinary block is what ends the predecessor walk in PortIn.dataSource.
	 */
	@Override
	Port<?> predecessor(){
		Block<?> myBlock = myBlock();
		if(myBlock instanceof Splitter){
			final PortIn splitterIn = myBlock.inPorts.get(0);
			final Port<?> terminalPort = splitterIn.terminalSourcePort();
			if (splitterIn == terminalPort)
				// the splitter input is not connected
				return null;
			
			// A Splitter fed from a Makro port yields no predecessor, and one fed from anything
			// other than a Splicer or a Makro is treated as an inconsistent network.
			final Block<?> terminalBlock = terminalPort.myBlock();
			if (terminalBlock instanceof Makro)
				return null;	
			else if (terminalBlock instanceof Splicer)
			{
				// the splicer input with the same index as this output, or null if there is none
				return terminalBlock.inPorts.get(this.portIndex(), null);
			} else
				throw new IllegalStateException("Splitter input not connected with Splicer output");
		}
		else if(myBlock instanceof Makro){
			return super.predecessor();
		}else{
			return this;
		}
	}

	/** links this port directly to its terminal target ports */
	void resolveOutgoing(){
		// The targets are gathered before linkTo is cleared, because terminalTargetPorts reads
		// linkTo. Each target's old link from a transient port is cleared so that its single
		// incoming link can point here. Example: this port links to Makro input M, which links to
		// B and C; afterwards this port links to B and C, and M has no links left.
		List<Port> terminalTargetPorts = terminalTargetPorts();
		this.linkTo.clear();
		for (Port<?> target : terminalTargetPorts) {
			target.linkFrom.clear();
			this.linkTo.add(target);
		}
	}
	
	@Override
	public Association<?>[] forbiddenAssocsForLinkingStart() {
		return isTransient() ? EntityNodeCustomizer.NO_ASSOCIATIONS : new Association[]{this.linkFrom};
	}

	@Override
	public boolean acceptAssocStartingAt(Association<?> sourceAssoc) {
		if (!super.acceptAssocStartingAt(sourceAssoc))
			return false;

		// An input port may start a link to this port only from its incoming association.
		if (sourceAssoc.client() instanceof PortIn)
			return ((PortIn) sourceAssoc.client()).linkFrom == sourceAssoc;
		// else: remains a PortOut
		else if (!(sourceAssoc.client() instanceof PortOut))
			return false;
		PortOut sourcePort = (PortOut) sourceAssoc.client();
		final Block<?> sourceBlock = sourcePort.myBlock();
		final Block<?> targetBlock = this.myBlock();
		// source is the Makro containing our block: start from its inner side
		if (sourceBlock == targetBlock.getMakro())
			return sourcePort.linkFrom == sourceAssoc;
		// our block is the Makro containing the source block
		else if (targetBlock == sourceBlock.getMakro())
			return sourcePort.linkTo == sourceAssoc;
		else
			return false;
	}
	
	public static final Insets SENSITIVE_AREA = new Insets(-1, 1, 1, 6 + 2);

	@Override
	public Insets insets(EntityLayout el) {
		return SENSITIVE_AREA;
	}
	
}
