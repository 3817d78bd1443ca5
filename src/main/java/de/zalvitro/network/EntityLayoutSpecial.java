/*
 * Holds a type-specific layout whose location is an offset from a shared default layout, so moving
 * the default moves this layout with it. The size is kept through the superclass's setSize,
 * getWidth and getHeight. The layout reads and writes its dx, dy, w and h values in that fixed
 * order inside a "special" element that carries the type id as an attribute.
 */
package de.zalvitro.network;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
  Layout Info such as Location and Size for an {@link EntityType}
  which is independent of the loaded Layout.
**/
class EntityLayoutSpecial extends EntityLayout {
  private final EntityLayoutDefault defaultLayout;
  private final byte typeId;
  // Offset is measured from the location of the default layout
  private int offsetX;
  private int offsetY;

 /** Creates from Default with zero offset.
  */
  EntityLayoutSpecial(EntityLayoutDefault defaultLayout, byte typeId) {
    this(defaultLayout, typeId, 0, 0);
  }
        
  EntityLayoutSpecial(EntityLayoutDefault defaultLayout, byte typeId, int offsetX, int offsetY) {
    this.defaultLayout = defaultLayout;
    this.typeId = typeId;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }
      
  /**
   * The reader must sit just before the dx, dy, w and h elements, in that order. Each next() steps
   * past the element just read before the next one is searched. If a later value is not an
   * integer, the offsets read before it are already overwritten.
   */
  void loadFrom(XMLStreamReader specialElement) throws XMLStreamException, NumberFormatException {
    offsetX = Integer.parseInt(Network.charDataOfNextElement(specialElement, "dx"));
    specialElement.next();
    offsetY = Integer.parseInt(Network.charDataOfNextElement(specialElement, "dy"));
    specialElement.next();
    int w = Integer.parseInt(Network.charDataOfNextElement(specialElement, "w"));
    specialElement.next();
    int h = Integer.parseInt(Network.charDataOfNextElement(specialElement, "h"));
    specialElement.next();
    setSize(w, h);
  }
        
  /**
   * The newline character data before and after the element puts each special element on its own
   * line.
   */
  void storeTo(XMLStreamWriter writer) throws XMLStreamException {
    writer.writeCharacters("\n");
    writer.writeStartElement("special");
    writer.writeAttribute("type-id", Byte.toString(typeId));
    Network.writeCharDataElement(writer, "dx", Integer.toString(offsetX));
    Network.writeCharDataElement(writer, "dy", Integer.toString(offsetY));
    Network.writeCharDataElement(writer, "w", Integer.toString(getWidth()));
    Network.writeCharDataElement(writer, "h", Integer.toString(getHeight()));
    writer.writeEndElement();
    writer.writeCharacters("\n");
  }

  Byte getTypeId() {
    return typeId;
  }        
              
  public boolean isExpanded() {
    return false;
  }
    
  //------------------------------ Location and size ---------------------------------------
    
  int getOffsetX() {
    return offsetX;
  }
  
  int getOffsetY() {
    return offsetY;
  }
  
  void setOffset(int offsetX, int offsetY) {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }
  
  EntityLayoutDefault getDefaultLayout() {
    return defaultLayout;
  }
    
  public int getX() {
    // For example, a default x of 100 with offsetX -20 gives 80.
    return defaultLayout.getX() + offsetX;
  }
  
  public int getY() {
    return defaultLayout.getY() + offsetY;
  }
}
