/*
 * Handles mouse interaction with ports. It records the start entity when linking begins, and once
 * the base class finishes a link it rewires the receiving port to its new partner. After a port
 * inside a Makro is shifted, the Makro's port list is sorted top to bottom and the ports are
 * placed again. Aggregation editing is switched off.
 */
package eu.zalvino.zalvitro;

import de.zalvitro.network.Entity;
import de.zalvitro.network.EntityClient;
import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.NetworkLayout;
import de.zalvitro.network.NodeInteractor;

import eu.zalvino.block.Makro;
import eu.zalvino.block.Port;
import eu.zalvino.block.PortIn;
import eu.zalvino.block.PortOut;

import java.util.Comparator;

public class PortInteractor extends NodeInteractor {
  private Entity<?> linkingSource;

  @Override
  protected boolean startLinking(Entity<? extends EntityClient> entity) {
    linkingSource = entity;
    return super.startLinking(entity);
  }

  @Override
  protected EntityLayout stopLinking() {
    // linkingSource, recorded in startLinking, is assumed to be a Port entity and is read before
    // the base class finishes linking.
    Port<?> port1 = (Port<?>) linkingSource.client();
    EntityLayout linkingTarget = super.stopLinking();
    if (linkingTarget == null) return null;

    EntityClient<?> target = linkingTarget.getClient();
    if (target instanceof Port) {
      Port<?> port2 = (Port<?>) target;
      // The base class has already linked the two ports, so the port whose linkFrom is the other
      // one is the receiving end; it is rewired to that partner.
      if (port1.linkFrom.get() == port2) {
        port1.rewire(port2);
      }
      else {
        assert(port2.linkFrom.get() == port1);
        port2.rewire(port1);
      }


    }

    return linkingTarget;
  }

  @Override
  protected void stopShifting() {
    super.stopShifting();

    EntityLayout touchedLayout = touchedNode().getEntityLayout();
    Entity<?> touchedEntity = touchedLayout.entity();
    EntityClient<?> aggr = touchedEntity.aggregate();
    if (aggr instanceof Makro) {
      EntityClient<?> touchedClient = touchedEntity.client();
      Makro makro = (Makro) aggr;
      NetworkLayout netLayout = touchedLayout.getNetworkLayout();
      // Sorts ports by ascending y; signum turns the difference into -1, 0 or 1, so the int cast
      // never truncates it.
      Comparator<Port<?>> yPositionSorter = (port1, port2) -> (int) Math.signum(netLayout.layoutOf(port1).getY() - netLayout.layoutOf(port2).getY());

      if (touchedClient instanceof PortIn) {
        makro.inPorts.sort(yPositionSorter);
      }
      else if (touchedClient instanceof PortOut) {
        makro.outPorts.sort(yPositionSorter);
      }
      makro.updatePortPositions();
    }
  }

  /**
   * These empty overrides stop any aggregation editing through ports.
   */
  @Override
  protected void startAggregationEditing() { }

  @Override
  protected void performAggregationEditing(int x, int y) { }

  @Override
  protected void stopAggregationEditing() { }


}
