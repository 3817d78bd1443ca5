/*
 * Extends the generic network with INSEL-specific handling: it tracks one temporary executable
 * INSEL file, adjusts data loaded from older file versions, and embeds generated INSEL code as
 * CDATA in an insel-file element when saving. writeInselCode first renumbers blocks 1..n when
 * their stored numbers are missing or out of sequence, then lets each block write itself.
 * Aggregate changes run in two phases: blocks resolve their links before components move (with
 * cascadeResolvingLinks set) and rewire them afterwards. createMakro uses both phases to wrap
 * selected components in a new Makro.
 */
package eu.zalvino.zalvitro;

import de.zalvitro.network.EntityClient;
import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.Network;
import de.zalvitro.network.NetworkLayout;
import de.zalvitro.network.schema.Contour;

import eu.zalvino.block.Block;
import eu.zalvino.block.CONST;
import eu.zalvino.block.DEFCON;
import eu.zalvino.block.Makro;
import eu.zalvino.block.MakroComponent;
import eu.zalvino.block.PortIn;
import eu.zalvino.block.PortOut;
import eu.zalvino.block.ROOM;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class InselNetwork extends Network {
  private File pathToExecutableInselFile;
  /**
   * Set only while changeOfAggregateStarted calls resolveLinks on the blocks, and exposed through
   * isCascadeResolvingLinks.
   */
  private boolean cascadeResolvingLinks = false;

  public InselNetwork(InselZalvitro netApp) {
    super(netApp, false);
  }

  public boolean isCascadeResolvingLinks() {
    return cascadeResolvingLinks;
  }

  File createTemporaryExecutableInselFile() throws IOException {
    // Any earlier temporary file is deleted first, so the field tracks at most one file;
    // deleteOnExit also removes a file still present when the JVM exits.
    deleteTemporaryExecutableInselFileIfAny();
    pathToExecutableInselFile = File.createTempFile("temp_", ".insel", application().getTmpDir());
    pathToExecutableInselFile.deleteOnExit();
    return pathToExecutableInselFile;
  }

  void deleteTemporaryExecutableInselFileIfAny() {
    if (pathToExecutableInselFile != null) {
      pathToExecutableInselFile.delete();
      pathToExecutableInselFile = null;
    }
  }

  @Override
  protected int currentFileVersion() {
    return 11;
  }

  @Override
  protected InputStream zalvitroFilePreprocessor() throws IOException {
    return InselNetwork.class.getResourceAsStream("zalvitroFilePreprocessor.xsl");
  }

  @Override
  public void loadCustomNetworkDataFrom(List<? extends EntityClient> newClients, XMLStreamReader reader) throws XMLStreamException {
    // for potential adjustments of loaded data to newer data format versions
    if (getFileVersion() < 3) {
      for (EntityClient<?> ec : newClients) {
        if (ec instanceof CONST || ec instanceof DEFCON) {
          Block<?> block = (Block<?>) ec;
          // CONST and DEFCON blocks get the size given by their class's Contour annotation, and
          // their ports are then placed again to fit that size.
          Contour contour = block.getClass().getAnnotation(Contour.class);
          block.e().setSize(new Dimension(contour.width(), contour.height()));
          block.updatePortPositions();
        }
      }
    }
    if (getFileVersion() < 5) {
      for (NetworkLayout nl : networkLayouts()) {
        nl.adjustZOrder();
      }
    }
    if (getFileVersion() < 6) {
      for (ROOM room : allClientsOfClass(ROOM.class)) {
        // The swaps below work on the port lists as they stand after this deletion; the size
        // checks keep short lists from being indexed past their end.
        room.inPorts.get(2).e().delete();
        if (room.inPorts.size() >= 6) {
          // The ports are reordered in a copy, and the block's list is then cleared and refilled
          // from it.
          ArrayList<PortIn> l = new ArrayList<>(room.inPorts);
          Collections.swap(l, 4, 5);
          room.inPorts.clear();
          room.inPorts.addAll(l);
          room.updatePortPositions();
        }
        if (room.outPorts.size() >= 3) {
          ArrayList<PortOut> r = new ArrayList<>(room.outPorts);
          Collections.swap(r, 1, 2);
          room.outPorts.clear();
          room.outPorts.addAll(r);
          room.updatePortPositions();
        }
      }
    }
  }

  @Override
  protected void storeCustomNetworkDataTo(Set<? extends EntityClient> clients, XMLStreamWriter writer) throws XMLStreamException {
    // The base data is written first, then the INSEL code is built in memory, starting with a
    // newline, and written as CDATA; an IOException is only printed, and the save goes on.
    super.storeCustomNetworkDataTo(clients, writer);
    try {
      StringWriter stringWriter = new StringWriter(1000);
      stringWriter.write("\n");
      // Relative paths are kept as they are in the stored copy.
      writeInselCode(new PrintWriter(stringWriter), false);
      stringWriter.close();
      writer.writeStartElement("insel-file");
      writer.writeCData(stringWriter.getBuffer().toString());
      writer.writeCharacters("\n");
      writer.writeEndElement();
      writer.writeCharacters("\n");
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void changeOfAggregateStarted(List<? extends EntityClient> clients) {
    cascadeResolvingLinks = true;
    for (EntityClient<?> ec : clients) {
      if (ec instanceof Block) {
        ((Block<?>) ec).resolveLinks();
      }
    }
    cascadeResolvingLinks = false;
  }

  @Override
  public void changeOfAggregateFinished(List<? extends EntityClient> clients) {
    for (EntityClient<?> ec : clients) {
      if (ec instanceof Block) {
        ((Block<?>) ec).rewireLinks();
      }
    }
  }

  @Override
  protected void shiftingStopped(List<EntityLayout> shiftedLayouts) {
    EntityLayout aggrLayout = null;
    for (EntityLayout el : shiftedLayouts) {
      // The first shifted layout that has an aggregate decides, and only a Makro aggregate is
      // cleaned up.
      if ((aggrLayout = el.aggregate()) != null) break;
    }
    if (aggrLayout != null && (aggrLayout.getClient() instanceof Makro)) {
      // Port layouts are excluded from the cleanup.
      List<EntityLayout> shiftedLayoutsWithoutPorts = shiftedLayouts.stream().filter(el -> el.entity().portOf() == null).collect(Collectors.toList());
      Makro.cleanUp(aggrLayout, shiftedLayoutsWithoutPorts);
    }
  }

  void writeInselCode(PrintWriter exportWriter, boolean resolveRelativePaths) {
    // Example: blocks numbered 1, 2, 4 fail at the third block, so every ID is reset and the
    // blocks are renumbered 1, 2, 3 in the order allClientsOfClass returns them.
    if (blocksNeedNewIDs()) {
      for (Block<?> block : allClientsOfClass(Block.class)) {
        block.resetID();
      }
      int i = 1;
      for (Block<?> block : allClientsOfClass(Block.class)) {
        block.assignID(i++);
      }
    }

    for (Block<?> block : allClientsOfClass(Block.class)) {
      block.writeToFile(exportWriter, resolveRelativePaths);
    }

    // The writer is closed here, so callers must not write to it afterwards.
    exportWriter.flush();
    exportWriter.close();
  }

  private boolean blocksNeedNewIDs() {
    int i = 1;
    for (Block<?> block : allClientsOfClass(Block.class)) {
      // Because of short-circuiting, the counter only advances when the block has a number.
      if (block.userBlockNumber.isEmpty() || block.userBlockNumber.get() != i++) {
        // IDs are not in order of occurrence or do not exist
        return true;
      }
    }
    return false;
  }

  void writeInselFile(File exportFile, boolean resolveRelativePaths) {
    try {
      // The file is written as UTF-8; if it cannot be opened, the exception is printed and nothing
      // is written.
      writeInselCode(new PrintWriter(exportFile, StandardCharsets.UTF_8), resolveRelativePaths);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }


  @Override
  protected InputStream networkDTD() throws IOException {
    return InselNetwork.class.getResourceAsStream("/resources/insel.dtd");
  }

  InselZalvitro inselZalvitroApplication() {
    return (InselZalvitro) application();
  }

  public boolean isRunning() {
    return inselZalvitroApplication().isRunning(this);
  }



  public Makro createMakro(Collection<? extends MakroComponent> comps) throws IllegalArgumentException {
    getUndoManager().saveSnapshot(this, "Create Macro");
    // The first component's aggregate is the reference; an empty collection fails here with
    // NoSuchElementException, after the undo snapshot is already saved.
    EntityClient commonFather = comps.iterator().next().e().aggregate();
    for (MakroComponent comp : comps) {
      EntityClient<?> aggr = comp.e().aggregate();
      // Every component must share that aggregate, and it must be either null (top level) or a
      // Makro.
      if (aggr != commonFather || aggr != null && !(aggr instanceof Makro))
        throw new IllegalArgumentException("Cannot create a Makro around the given blocks, since these are in different Makros!");
    }

    Makro newMakro = new Makro();
    insert(newMakro);
    for (NetworkLayout networkLayout : networkLayouts()) {
      // In each layout, the new Makro is given the bounding box of the components' layouts; a
      // layout where the box is null leaves it unplaced.
      Rectangle boundingBox = Makro.boundingBox(networkLayout.collectLayouts(comps));
      if (boundingBox != null) {
        EntityLayout el = networkLayout.layoutOf(newMakro);
        el.setLocationUnconstrained(boundingBox.x, boundingBox.y);
        el.setSize(boundingBox.width, boundingBox.height);
      }
    }

    if (commonFather != null) {
      commonFather.e().removeComponents((Collection) comps);
    }

    List<MakroComponent> comps1 = new ArrayList<>(comps); // needed because List is invariant
    // Links are resolved before the components join the new Makro; components that
    // tryAddingComponents rejects are dropped before rewiring, so only the moved ones are rewired.
    changeOfAggregateStarted(comps1);
    if (commonFather != null) ((Makro) commonFather).hasSub.add(newMakro);
    List<EntityClient> notAdded = newMakro.e().tryAddingComponents(comps1);
    comps1.removeAll(notAdded);
    changeOfAggregateFinished(comps1);

    newMakro.cleanUpMakroInAllLayouts();
    
    
    return newMakro;
  }
}
