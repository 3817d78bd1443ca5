/*
 * Models a simulation block as a network entity whose input and output port counts start from the
 * class's BlockInfo annotation and drive the creation and deletion of PortIn and PortOut entities.
 * updateSlot keeps the count attributes and the port associations in step, then calls
 * updatePortPositions, which resizes each layout of the block on the GRID_SIZE grid and places the
 * ports along its right and left edges. During stepping, stepInto copies values onto the ports and
 * mark stores a colour that paint draws as a frame; resetSimulation clears both. writeToFile emits
 * a text record made of a block line, one line per linked input port and the bp/sp parameters
 * sorted by kind and index.
 */
package eu.zalvino.block;

import de.zalvitro.network.AbstractEntityClient;
import de.zalvitro.network.Association;
import de.zalvitro.network.Attribute;
import de.zalvitro.network.AttributeOrAssociation;
import de.zalvitro.network.AttributeType;
import de.zalvitro.network.ColorValue;
import de.zalvitro.network.Entity;
import de.zalvitro.network.EntityLayout;
import de.zalvitro.network.EntityNodeCustomizer;
import de.zalvitro.network.EntityNodePainter;
import de.zalvitro.network.ImageFile;
import de.zalvitro.network.NetworkLayout;
import de.zalvitro.network.UserInputs;
import de.zalvitro.network.schema.Aggregate;
import de.zalvitro.network.schema.Component;
import de.zalvitro.network.schema.Contour;
import de.zalvitro.network.schema.ImageFileType;
import de.zalvitro.network.schema.IntegerType;
import de.zalvitro.network.schema.Line;
import de.zalvitro.network.schema.Multiplicity;
import de.zalvitro.network.schema.NoEditing;
import de.zalvitro.network.schema.StringType;
import de.zalvitro.network.shapes.Card;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Atomic blocks for block models.
 *
 * @param <T>
 */
@Contour(shape = Card.class,
         width = Block.DEFAULT_BLOCK_SIZE, height = Block.DEFAULT_BLOCK_SIZE,
         color = "TextField.background",
         border = @Line(color = "Component.borderColor"))
public abstract class Block<T extends Block<T>> extends AbstractEntityClient<T> implements EntityNodeCustomizer, EntityNodePainter,
                                                                                           MakroComponent<T> {

  /**
   * Contour width and height; because updatePortPositions never makes a block shorter than the
   * Contour height, 34 pixels already fit three ports at 9-pixel spacing (27), and only a fourth
   * port (36) makes the block grow.
   */
  static final int DEFAULT_BLOCK_SIZE = 34;

  /**
   * Graphical width of a port.
   */
  static final int PORT_WIDTH = 3;

  /**
   * Graphical height of a port.
   */
  static final int PORT_HEIGHT = 7;

  /**
   * Distance between ports and the edge of the block.
   */
  static final int PORT_DISTANCE = 2;

  /**
   * Size of the underlying grid
   */
  public static final int GRID_SIZE = 9;

  /**
   * Colour that stepInto passes to mark, so the block being stepped shows a frame in this colour.
   */
  private static final Color TRACE_COLOR = ColorValue.decode("Actions.Green");
  /**
   * Line width used by paint for the marking frame.
   */
  private static final Stroke SOLID_2_PIXEL_STROKE = new BasicStroke(2f);

  /**
   * Static scratch rectangle shared by all blocks; paint fills it from the layout before each use.
   */
  private static final Rectangle tmpRect = new Rectangle();

  /**
   * Color of marking during stepping or special error marking.
   */
  private Color markingColor = null;

  /**
   * Cached icon loaded from specialIconFile; reset when the file changes.
   */
  private ImageIcon specialIcon;

  /*
   * Attributes
   */

  @Component(otherEnd = "hasSub", tie = -128)
  public Association<Makro> hasSuper;

  /**
   * Input ports in list order; stepInto copies inArr values by this order, and portIndex gives a
   * 0-based position.
   */
  @Aggregate(otherEnd = "portOf", expandable = false)
  public Association<PortIn> inPorts;

  /**
   * Output ports in list order; input link lines written by other blocks refer to a port's
   * position here plus one.
   */
  @Aggregate(otherEnd = "portOf", expandable = false)
  public Association<PortOut> outPorts;

  /**
   * Set to the simple class name in initializeEntity and not editable by the user.
   */
  @StringType(group = "block", edit = @NoEditing)
  public Attribute<String> blockName;

  /**
   * Key number printed on the block line and in the link lines of blocks fed by this one; it may
   * be empty, and assignID and resetID set and clear it.
   */
  @IntegerType(group = "block", isKey = true, mult = @Multiplicity(min = 0, max = 1), edit = @NoEditing)
  public Attribute<Integer> userBlockNumber;

  /**
   * Optional title; when set it replaces the type title in the editor and is written as a %
   * comment after the block line.
   */
  @StringType(group = "block", mult = @Multiplicity(min = 0, max = 1))
  public Attribute<String> editorTitle;

  /**
   * Changing this file makes updateSlot drop the cached specialIcon.
   */
  @ImageFileType(group = "block", mult = @Multiplicity(min = 0, max = 1))
  public Attribute<ImageFile> specialIconFile;

  /*
   * Port counts editable by the user; kept in sync with inPorts and outPorts.
   */

  @IntegerType(group = "block", init = 0)
  public Attribute<Integer> inputPortsCount;

  /**
   * Both counts start at 0 here and are set from BlockInfo inIni and outIni in initializeEntity;
   * updateSlot turns count changes into port insertions or deletions.
   */
  @IntegerType(group = "block", init = 0)
  public Attribute<Integer> outputPortsCount;

  /**
   * Calls super first, then sets the name and the initial counts from BlockInfo, e.g. 1 input and
   * 1 output for CABLE.
   */
  @Override
  public void initializeEntity() {
    super.initializeEntity();
    blockName.set(getClass().getSimpleName());
    inputPortsCount.set(blockTypeDescriptor().inIni());
    outputPortsCount.set(blockTypeDescriptor().outIni());
  }

  /**
   * Sizes the new layout and places the ports once the base initialisation has set it up.
   */
  @Override
  public void initializeLayout(EntityLayout el) {
    super.initializeLayout(el);
    updatePortPositions(el);
  }

  /**
   * Snaps by integer division, which truncates toward zero: x=23 becomes 18, but x=-5 becomes 0
   * rather than -9. The requested point is changed in place and returned.
   */
  @Override
  public Point constrainLocation(EntityLayout myLayout, Point requestedLocation) {
    /* Snap position down to a multiple of GRID_SIZE */
    requestedLocation.x = (requestedLocation.x / GRID_SIZE) * GRID_SIZE;
    requestedLocation.y = (requestedLocation.y / GRID_SIZE) * GRID_SIZE;
    return requestedLocation;
  }

  /**
   * Checks the counts proposed in inputs, not the entity's current ones, against BlockInfo minimum
   * and maximum; an out-of-range value gets a localized error carrying the bound. CABLE has
   * inMin=inMax=1, so 0 and 2 are both rejected.
   */
  @Override
  public void acceptEntity(UserInputs<T> inputs) {
    super.acceptEntity(inputs);
    Attribute<Integer> portCount = inputs.attribute(inputPortsCount);
    if (portCount.get() < this.blockTypeDescriptor().inMin()) {
      inputs.markError(portCount, e().i18n("ERROR-MinInputs", this.blockTypeDescriptor().inMin()));
    } else if (portCount.get() > this.blockTypeDescriptor().inMax()) {
      inputs.markError(portCount, e().i18n("ERROR-MaxInputs", this.blockTypeDescriptor().inMax()));
    }
    portCount = inputs.attribute(outputPortsCount);
    if (portCount.get() < this.blockTypeDescriptor().outMin()) {
      inputs.markError(portCount, e().i18n("ERROR-MinOutputs", this.blockTypeDescriptor().outMin()));
    } else if (portCount.get() > this.blockTypeDescriptor().outMax()) {
      inputs.markError(portCount, e().i18n("ERROR-MaxOutputs", this.blockTypeDescriptor().outMax()));
    }
  }

  private BlockInfo blockTypeDescriptor() {
    return getClass().getAnnotation(BlockInfo.class);
  }

  /**
   * Count changes add or delete ports to match, and changes to a port list write its size back
   * into the count, so an edit on either side leaves both agreeing.
   */
  @Override
  public void updateSlot(AttributeOrAssociation slot) {
    super.updateSlot(slot);
    if (slot == this.editorTitle) {
      e().fireAspectChanged(Entity.Aspect.EDITORTITLE);
    } else if (slot == this.inputPortsCount) {
      // Difference between wanted and existing ports: a count of 3 with 1 port gives x=2, so two
      // new PortIn are inserted into the network and appended; x=-2 deletes two.
      int x = inputPortsCount.get() - inPorts.size();
      if (x > 0) {
        for (int i = 0; i < x; i++) {
          PortIn p = new PortIn();
          e().network().insert(p);
          inPorts.add(p);
        }
      } else {
        for (int i = 0; i < -x; i++) {
          // Each pass takes the current last port, so the most recently added ports are removed
          // first.
          inPorts.get(inPorts.size() - 1).e().delete();
        }
      }
      // The port count changed, so height and port positions are redone in every layout.
      updatePortPositions();
    } else if (slot == this.outputPortsCount) {
      int x = outputPortsCount.get() - outPorts.size();
      if (x > 0) {
        for (int i = 0; i < x; i++) {
          PortOut p = new PortOut();
          e().network().insert(p);
          outPorts.add(p);
        }
      } else {
        for (int i = 0; i < -x; i++) {
          outPorts.get(outPorts.size() - 1).e().delete();
        }
      }
      updatePortPositions();
    } else if (slot == this.inPorts) {
      // Sets the count from the association; if this reaches the count branch above, x is 0 and
      // its loops do nothing.
      inputPortsCount.set(inPorts.size());
    } else if (slot == this.outPorts) {
      outputPortsCount.set(outPorts.size());
    } else if (slot == this.specialIconFile) {
      // Drops the cached icon so the next specialIcon call loads the new file, then tells views
      // the icon changed.
      specialIcon = null;
      e().fireAspectChanged(Entity.Aspect.ICON);
    }
  }

  /**
   * Output indices in the file are 1-based: the first output port yields 1, and a port not in the
   * list yields 0.
   */
  private int portIndex(PortOut port) {
    return outPorts.indexOf(port) + 1;
  }

  /**
   * 0-based position in inPorts, -1 when the port is absent.
   */
  private int portIndex(PortIn port) {
    return inPorts.indexOf(port);
  }

  /**
   * Updates block height depending on the number of ports; updates location of the ports
   */
  public void updatePortPositions() {
    // Runs the per-layout update for each layout in which this block appears.
    e().allLayoutsAsStream().forEach(this::updatePortPositions);
  }

  /**
   * Updates block height depending on the number of ports; updates location of the ports
   *
   * @param blockLayout
   */
  public void updatePortPositions(EntityLayout blockLayout) {
    // Height is the larger of the Contour height and one grid cell per port on the busier side: 5
    // inputs and 2 outputs with height 34 give max(34, 45) = 45.
    int desiredHeight = getClass().getAnnotation(Contour.class).height();
    int portsCount = Math.max(inPorts.size(), outPorts.size());
    int blockHeight = Math.max(desiredHeight, portsCount * GRID_SIZE);
    // Slots are recomputed from the final height, so with height 34 and 1 port there are 34/9 = 3
    // slots and a single port can be centred.
    portsCount = blockHeight / GRID_SIZE;

    blockLayout.setHeight(blockHeight);

    /** assuming a 3 pixel access need at each side for the port rectangle */
    int x = blockLayout.getX() + blockLayout.getWidth() + 1;
    // Output ports start one pixel right of the block's right edge.
    layoutPorts(blockLayout, outPorts, portsCount, x);

    // Input ports end at the block's left edge, starting PORT_WIDTH pixels to its left.
    x = blockLayout.getX() - PORT_WIDTH;
    layoutPorts(blockLayout, inPorts, portsCount, x);
  }

  /**
   * One port is centred, two are spread around the centre, and three or more run down from the top
   * one grid cell apart. With portsMax 3, a single port sits at y+9 and two ports at y+0 and y+18,
   * where y is one pixel below the block top.
   */
  protected void layoutPorts(EntityLayout blockLayout, Association<? extends Port<?>> ports, int portsMax, int x) {
    NetworkLayout netLayout = blockLayout.getNetworkLayout();
    int y = blockLayout.getY() + 1;
    if (ports.size() == 1) {
      setPortLocation(netLayout, ports.get(0), x, y + ((portsMax - 1) / 2) * GRID_SIZE);
    } else if (ports.size() == 2) {
      setPortLocation(netLayout, ports.get(0), x, y + ((portsMax - 3) / 2) * GRID_SIZE);
      setPortLocation(netLayout, ports.get(1), x, y + (portsMax / 2) * GRID_SIZE + GRID_SIZE);
    } else {
      for (Port<?> p : ports) {
        setPortLocation(netLayout, p, x, y);
        y += GRID_SIZE;
      }
    }
  }

  /**
   * Ports without a layout in this network layout are skipped.
   */
  void setPortLocation(NetworkLayout netLayout, Port<?> p, int x, int y) {
    EntityLayout portLayout = netLayout.layoutOf(p);
    if (portLayout != null) {
      portLayout.setLocationUnconstrained(x, y);
    }
  }

  /*******************************
   * Presentation
   *******************************/

  @Override
  public String customizeEditorTitle(String titleFromType) {
    // An empty editorTitle falls back to the title the type supplies.
    return editorTitle.isEmpty() ? titleFromType : editorTitle.get();
  }

  @Override
  public String customizeToolTip(String toolTipFromType) {
    // The tooltip is the entity's editor title and ignores the type's tooltip; CLOCK appends its
    // time step to it.
    return e().editorTitle();
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public void customizeEntityNode(JComponent panel, EntityLayout el) {
    panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
  }

  public void updateInOut(int ins, double[] inArr, int outs, double[] outArr) {
  }

  @Override
  public Association<?>[] forbiddenAssocsForLinkingStart() {
    return NO_ASSOCIATIONS;
  }

  @Override
  public boolean acceptAssocStartingAt(Association<?> sourceAssoc) {
    return true;
  }

  /**
   * Loads the icon lazily and keeps it until updateSlot clears it; with no file set it returns
   * null and tries again on the next call.
   */
  @Override
  public ImageIcon specialIcon() {
    if (specialIcon != null)
      return specialIcon;
    ImageFile imgVal = this.specialIconFile.get();
    if (imgVal != null) {
      specialIcon = new ImageIcon(imgVal.image());
    }
    return specialIcon;
  }

  /*******************************
   * Simulation
   *******************************/

  public void mark(Color color) {
    /*
     * Only repaint if the marking actually changes
     */
    if ((markingColor == null) && (color != null) || ((markingColor != null) && !markingColor.equals(color))) {
      // Reached only on a real change: null to a colour, or a colour to a different colour or to
      // null; marking null when already null does nothing.
      markingColor = color;
      e().fireAspectChanged(Entity.Aspect.SPECIAL_PAINTING);
    }
  }

  /**
   * Copies values onto ports pairwise in list order and stops at whichever runs out first, so 3
   * ports with a 2-value array leave the third unchanged; ins and outs only decide whether copying
   * happens, not how many values are copied.
   */
  public void stepInto(int ins, double[] inArr, int outs, double[] outArr) {
    // copy simulated values from inArr/outArr to the ports
    if (ins > 0) {
      int n = inArr.length;
      int i = 0;
      for (PortIn port : this.inPorts) {
        if (i >= n)
          break;
        port.setSimulationValue(inArr[i]);
        i++;
      }
    }
    if (outs > 0) {
      int n = outArr.length;
      int i = 0;
      for (PortOut port : this.outPorts) {
        if (i >= n)
          break;
        port.setSimulationValue(outArr[i]);
        i++;
      }
    }
    mark(TRACE_COLOR);
  }

  /**
   * Removes the trace marking.
   */
  public void stepOut() {
    // mark(null) clears the frame and repaints only if the block was marked.
    mark(null);
  }

  /**
   * Draws the marking frame around the block.
   *
   * @param gd
   * @param layout
   */
  @Override
  public void paint(Graphics2D gd, EntityLayout layout) {
    // Unmarked blocks draw nothing; a marked one gets a 2-pixel frame around the bounds with
    // border, grown by 3 pixels on each side.
    if (markingColor != null) {
      layout.getBoundsWithBorder(tmpRect);
      gd.setStroke(SOLID_2_PIXEL_STROKE);
      gd.setColor(markingColor);
      layout.getBoundsWithBorder(tmpRect); // contour size
      tmpRect.grow(3, 3);
      gd.draw(tmpRect);
    }
  }

  /**
   * Resets every port and fires a repaint regardless of marking, because mark(null) alone fires
   * nothing for an unmarked block whose port values still changed.
   */
  public void resetSimulation() {
    for (PortIn port : this.inPorts) {
      port.resetSimulation();
    }
    for (PortOut port : this.outPorts) {
      port.resetSimulation();
    }
    e().fireAspectChanged(Entity.Aspect.SPECIAL_PAINTING);
    mark(null);
  }

  /*******************************
   * Writing to File
   *******************************/

  @Override
  public String toString() {
    return super.toString();
  }

  /**
   * Clears the number that writeToFile prints and that other blocks' input lines refer to.
   */
  public void resetID() {
    userBlockNumber.clear();
  }

  public void assignID(int i) {
    userBlockNumber.set(i);
  }

  public Makro getMakro() {
    return hasSuper.get();
  }

  /**
   * For each input with a source, rewires from that source; for each output, rewires every target
   * from it.
   */
  public void rewireLinks() {
    for (PortIn target : inPorts) {
      Port<?> source = target.linkFrom.get();
      if (source != null) {
        target.rewire(source);
      }
    }
    for (PortOut source : outPorts) {
      // The targets are copied first so the loop does not iterate source.linkTo while rewire may
      // change it.
      ArrayList<Port> targets = new ArrayList<>(source.linkTo);
      for (Port<?> target : targets) {
        target.rewire(source);
      }
    }
  }

  /**
   * Resolves incoming links on all inputs, then outgoing links on all outputs.
   */
  public void resolveLinks() {
    for (PortIn target : inPorts) {
      target.resolveIncoming();
    }
    for (PortOut outPort : outPorts) {
      outPort.resolveOutgoing();
    }
  }

  /**
   * Writes the line 'B <number> <class>', adding the editor title as a % comment with the class
   * name padded to 15 characters when a title is set. Input link lines follow, then either a blank
   * line or a 'P <number>' line with one line per non-empty bp/sp parameter and a closing blank
   * line.
   */
  public void writeToFile(PrintWriter writer, boolean resolveRelativePaths) {
    String blockComment = this.editorTitle.get();
    if (blockComment == null) {
      writer.printf("B %d %s%n", this.userBlockNumber.get(), getClass().getSimpleName());
    } else
      writer.printf("B %d %-15s %% %s%n", this.userBlockNumber.get(), getClass().getSimpleName(), blockComment);

    /*
     * Inputs
     */
    writeInputLinksToFile(writer);

    // Keeps only attributes whose whole field name is bp or sp followed by digits and that hold a
    // value.
    List<AttributeType<? extends Comparable<?>>> parameterList = new ArrayList<>();
    for (AttributeType<? extends Comparable<?>> at : e().attributeTypes()) {
      String attrName = at.slotFieldName();
      if (BLOCK_OR_STRING_PARAMETER.matcher(attrName).matches() && !e().attributeFor(at).isEmpty()) {
        parameterList.add(at);
      }
    }
    if (parameterList.isEmpty())
      writer.println();
    else {
      // Sorts by prefix, then by number, so bp1, bp2, bp10, sp1 come out in that order, whereas
      // plain string order would put bp10 before bp2.
      Collections.sort(parameterList, ATTRIBUTE_NAME_COMPARATOR);
      writer.println("P " + String.valueOf(this.userBlockNumber.get()));
      for (AttributeType<?> at : parameterList) {
        Attribute<?> attr = e().attributeFor(at);
        Object value = parameterValue(attr);
        // Enums become their ordinal and booleans 1 or 0. Files become a quoted path with forward
        // slashes, resolved against the network first when requested and relative. Values of sp
        // fields are quoted, and anything else prints as is.
        if (value instanceof Enum<?>) {
          value = ((Enum<?>) value).ordinal();
        } else if (value instanceof Boolean) {
          Boolean b = (Boolean) value;
          value = b ? "1" : "0";
        } else if (value instanceof File) {
          File f = (File) value;
          if (resolveRelativePaths && !f.isAbsolute()) {
            f = e().network().resolveRelativeFile(f);
          }
          value = "'" + f.toString().replace('\\', '/') + "'";
        } else if (STRING_PARAMETER.matcher(attr.field().getName()).matches()) {
          value = "'" + value + "'";
        }
        // The value is padded to 15 characters after a four-space indent, e.g. '    4
        // % label'.
        writer.printf(INSEL_PARAMETERLINE_FORMAT, value, at.label());
      }
      writer.println();
    }
  }

  /**
   * Override to write a value other than the stored one.
   */
  protected Object parameterValue(Attribute<?> attr) {
    return attr.get();
  }

  /**
   * Each linked input port writes its source block's number and the 1-based output index, e.g. '
   * 7.2' for the second output of block 7. A source port without a block shows an error dialog and
   * writes no line for that input.
   */
  protected void writeInputLinksToFile(PrintWriter writer) {
    for (PortIn inPort : this.inPorts) {
      PortOut source = inPort.dataSource();
      if (source != null) {
        Block<?> b = source.myBlock();
        if (b == null) {
          JOptionPane.showMessageDialog(null,
                    "Source-Port without Block detected while saving Block " + this.userBlockNumber.get() + " ("
                        + getClass().getSimpleName()
                        + ")!\nThe model cannot be executed, but may be repaired.\nPlease send the model file to support@vendor.example",
                    "Port-Error detected!", JOptionPane.ERROR_MESSAGE);
        } else {
          writer.printf("%5d.%d%n", b.userBlockNumber.get(), b.portIndex(source));
        }
      }
    }
  }

  /* ------------------ */
  /* Static Stuff */
  /* ------------------ */

  private static final Pattern BLOCK_OR_STRING_PARAMETER = Pattern.compile("(sp|bp)\\d+\\z");
  /**
   * Matches names of sp fields, which writeToFile wraps in quotes.
   */
  private static final Pattern STRING_PARAMETER = Pattern.compile("sp\\d+\\z");

  private static final AttributeNameComparable ATTRIBUTE_NAME_COMPARATOR = new AttributeNameComparable();

  /**
   * Expects a two-letter prefix followed by digits, as guaranteed by the filter in writeToFile;
   * Integer.valueOf would throw on any other name.
   */
  private static class AttributeNameComparable implements Comparator<AttributeType<? extends Comparable<?>>> {
    @Override
    public int compare(AttributeType<? extends Comparable<?>> o1, AttributeType<? extends Comparable<?>> o2) {
      String name1 = o1.slotFieldName();
      Integer index1 = Integer.valueOf(name1.substring(2));
      String name2 = o2.slotFieldName();
      Integer index2 = Integer.valueOf(name2.substring(2));
      int result = name1.substring(0, 2).compareTo(name2.substring(0, 2));
      if (result == 0)
        result = index1.compareTo(index2);
      return result;
    }
  }

  /**
   * Parameter line: the value left-aligned in 15 characters, then a % and the attribute label.
   */
  protected static final String INSEL_PARAMETERLINE_FORMAT = "    %-15s %% %s%n";
}
