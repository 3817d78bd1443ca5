/*
 * Holds the values of one attribute slot, typed by an AttributeType, and moves them to and from
 * XML. storeTo writes an "attr" element named after the slot field, with one child element per
 * value under the type's domain tag. loadFrom reads those children back through addImpl.
 * File-typed attributes keep each value in an xlink:href attribute; all others keep it as element
 * text. Attributes order lexicographically by value, then by count.
 */
package de.zalvitro.network;

import java.util.Arrays;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public abstract class Attribute<E> extends Slot<E> implements Comparable<Attribute<E>> {

  // ------------------------------- Constructor ---------------------------

  Attribute(SlotOwner owner, SlotType<E> type) {
    super(owner, type);
  }

  // -------------------------- for persistence support --------------------

  @Override
  void storeTo(XMLStreamWriter writer) throws XMLStreamException {
    writer.writeCharacters("\n");
    writer.writeStartElement("attr");
    writer.writeAttribute("name", slotType.slotFieldName());
    // Only non-empty attributes are expected here; with assertions disabled, an empty one still
    // writes an attr element with no children.
    assert !isEmpty();
    String domainTag = getAttributeType().xmlDomainTag();
    // For file types, the converted value goes into the href attribute of an empty child element
    // instead of into its text.
    if (ATFile.class.isInstance(slotType)) {
      for (E val : this) {
        writer.writeStartElement(domainTag);
        String xmlString = getAttributeType().convertToXML(val);
        writer.writeAttribute("xlink:href", xmlString);
        writer.writeEndElement();
      }
    } else {
      for (E val : this) {
        String valTxt = getAttributeType().convertToXML(val);
        Network.writeCharDataElement(writer, domainTag, valTxt);
      }
    }
    writer.writeEndElement();
  }

  /**
   * Adds one value per consecutive child element carrying the domain tag, and stops at the first
   * event that Network.isNextStartElement rejects.
   */
  void loadFrom(XMLStreamReader reader) throws XMLStreamException {
    AttributeType<E> at = getAttributeType();
    String domainTag = at.xmlDomainTag();
    if (ATFile.class.isInstance(at)) {
      while (Network.isNextStartElement(reader, domainTag)) {
        String valStr =
          reader.getAttributeValue("http://www.w3.org/1999/xlink", "href");
        addImpl(at.convertFromXML(valStr));
        reader.next();
      }
    } else {
      while (Network.isNextStartElement(reader, domainTag)) {
        String valStr = reader.getElementText();
        addImpl(at.convertFromXML(valStr));
        reader.next();
      }
    }
  }

  /**
   * Multi-valued types receive every initial value. Single-valued types receive only the first
   * one. An empty array adds nothing.
   */
  void initializeValues() {
    AttributeType<E> at = (AttributeType<E>) slotType;
    E[] initValues = at.initialValues;
    if (initValues.length > 0) {
      if (at.multiplicity.isMultiple())
        addAllImpl(Arrays.asList(initValues));
      else
        addImpl(initValues[0]);
    }
  }

  void addToIndexIfApplies() {
    AttributeType<E> at = (AttributeType<E>) slotType;
    at.addToIndexAttributeIfApplies(this);
  }

  @Override
  void release() {
    ((AttributeType<E>) slotType).releaseAttribute(this);
  }

  Attribute<E> deepCopy() {
    // The copy's concrete class follows the multiplicity. fillFromImpl then copies the type and
    // the values.
    Attribute<E> result = slotType.multiplicity.isMultiple() ? new AttributeList(slotOwner, slotType)
      : new AttributeUnary(slotOwner, slotType);
    result.fillFromImpl(this);
    return result;
  }

  // --------------------------- Basic Accessors ---------------------------

  public AttributeType<E> getAttributeType() {
    return (AttributeType<E>) this.slotType;
  }

  public int getAttributeIndex() {
    return getAttributeType().attributeIndex;
  }

  @Override
  public int compareTo(Attribute<E> obj) {
    // Compares values pairwise and returns at the first difference. If all shared positions match,
    // the shorter attribute sorts first. For example, [1,2] against [1,2,3] gives -1, and [1,5]
    // against [2] gives -1 because 1 < 2.
    int thisN = this.size();
    int thatN = obj.size();
    int n = Math.min(thisN, thatN);
    for (int i = 0; i < n; i++) {
      int c = compareSingleValues(this.get(i), obj.get(i));
      if (c != 0)
        return c;
    }
    return thisN == thatN ? 0 : thisN > thatN ? 1 : -1;
  }

  /**
   * Applies the same ordering as compareTo(Attribute), but against the given values.
   */
  @SafeVarargs
  public final int compareTo(E... vals) {
    int thisN = this.size();
    int thatN = vals.length;
    int n = Math.min(thisN, thatN);
    for (int i = 0; i < n; i++) {
      int c = compareSingleValues(this.get(i), vals[i]);
      if (c != 0)
        return c;
    }
    return thisN == thatN ? 0 : thisN > thatN ? 1 : -1;
  }

  private int compareSingleValues(E thisValue, E thatValue) {
    // A null value sorts before any non-null one. Non-null values must implement Comparable.
    if (thisValue == null)
      return thatValue == null ? 0 : -1;
    assert Comparable.class.isAssignableFrom(thisValue.getClass());
    return thatValue == null ? 1 : ((Comparable)thisValue).compareTo(thatValue);
  }

  public String asString() {
    return ((AttributeType<E>) this.slotType).asString(this);
  }

  /**
   * Like {@link #asString()}, but returns the given string if the attribute
   * has no values.
   *
   * @param nullString String returned if the attribute is empty.
   */
  public String asStringNullExplicit(final String nullString) {
    return isEmpty() ? nullString : asString();
  }

  /**
   * Returns the slot type followed by the value string, or "&lt;empty&gt;"
   * if there are no values.
   */
  @Override
  public String toString() {
    return slotType.toString() + ": " + asStringNullExplicit("<empty>");
  }

}
