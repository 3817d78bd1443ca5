package de.zalvitro.network;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * An entity is an individual instance or member of an entity type.
 * 
 * An entity has a set of <b>attributes</b> and a set of <b>associations</b> to other entities.
 * An entity can have different views known as <b>layouts</b>.
 * 
 * Entities can contain other <b>entities</b>. In this case, 
 * the <b>aggregate</b> resp. <b>component</b> entity is part of an <b>aggregation</b>. 
 * 
 * @see EntityType
 */   

public class Entity<T extends EntityClient> implements SlotOwner, Serializable {

    private final T client;                             //client object
    private final EntityType<T> type;                   //features of entities of this type
    private final Slot<?> slots[];                      //attributes and associations
    private ArrayList<Entity> backLinks;                //back links from other entities
    private int incompleteAttrCount;                    //how many attributes incomplete
    private int incompleteAssocCount;                   //how many associations incomplete 
    private NodeStyle nodeStyle;                        //graphics look
    private long internalId;                            //identifier used in XML network files
    
    static final String NODENAME_PREFIX = "_";          //prefix of node names in XML network files
    
    
    /** Construction and initialization **/
    
    Entity(T ec, EntityType<T> t, int id) {
        client = ec;
        // The client is tied to this entity before the type registers it.
        client.setEntity(this);
        type = t;
        type.addClient(client);
        internalId = id;

        backLinks = null;
        incompleteAttrCount = 0;
        incompleteAssocCount = 0;
        
        // Each slot type's slotIndex indexes this array, so the indexes must cover 0..n-1 without
        // gaps or clashes.
        int n = type.attrTypes.length + type.assocTypes.length;
        slots = new Slot[n];
        
        for (AttributeType<?> at: type.attrTypes) {
            slots[at.slotIndex] = at.createSlotFor(this);
        }
        for (AssociationType<? extends EntityClient> at: type.assocTypes) {
            slots[at.slotIndex] = at.createSlotFor(this);
        }
        nodeStyle = null;
    }

    /**
     * Initialize the attributes of this entity with their initial values
     * and add them to the key index where applicable.
     * @param setInitialValues  false -> don't initialize (required for loading an entity from file).
     */
    void initialize(boolean setInitialValues) {
        for (Slot<?> slot: slots) {
            if (slot instanceof Attribute) {
                // Values are set before indexing, and incompleteness is set afterwards, so it also
                // reflects an attribute cleared for a duplicate key.
                Attribute<?> attr = (Attribute) slot;
                if (setInitialValues)
                    attr.initializeValues();
                try {
                    // A duplicate key does not fail the entity: the attribute is cleared instead.
                    attr.addToIndexIfApplies();
                }
                catch (DoubleKeyException ex) {
                    // Duplicate key value: clear the attribute.
                    attr.clearImpl();
                }
            }
            slot.initializeIncompleteness();
        }
    }
    
    
    /** Internal ID, used in XML files. 
    * The name of an entity node is derived from this number, it looks like "_1"; abstract syntax: "_" + int
    * It is also used to reference to the entity from other entities.
    * @param idStr  in the form "_1"
    */

    static int idFromXML(String idStr) {
        // "_12" gives 12. Text without a number after the prefix makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(idStr.substring(NODENAME_PREFIX.length()));
    }

    String idToXML() {
        // Internal ID 12 gives "_12".
        return NODENAME_PREFIX + Long.toString(internalId);
    }

    /** 
     * @param id  ID which is stored into the network file.
     */

    void setInternalID(long id) {
        internalId = id;
    }
    
    /**     
     * Get internal ID
     * @return internal id
     */

    public long getInternalID() {
        return internalId;
    }
    
    private String xmlTypeName() {
        return type.clientClass().getName();
    }
    
    /**
     * Store an entity to an xml file
     * @param writer  the XMLWriter
     */
    
    void storeTo(XMLStreamWriter writer)  throws XMLStreamException {

        // Loading expects the same order: optional node style, then attr/ref elements, then the
        // custom data. Empty slots are not written.
        writer.writeCharacters("\n"); //TODO indent
        writer.writeStartElement("entity");

        writer.writeAttribute("id", idToXML());
        writer.writeAttribute("class", xmlTypeName());
        if (nodeStyle != null)
            nodeStyle.storeTo(writer);
        
        for (Slot<?> slot: slots) {
            if (!slot.isEmpty())
                slot.storeTo(writer);
        }
        writer.writeCharacters("\n"); //TODO indent

        //Store the custom data
        client.storeCustomEntityDataTo(writer);
        
        writer.writeEndElement();
    }
    
    /**
     * Load an entity from an xml file
     * @param reader  the XMLReader; the current node is in the entity element
     * @return an entity surrogate which is used later by the file loader to create links between entities
     */

    Network.EntitySurrogate loadFrom(XMLStreamReader reader) throws XMLStreamException {
        
        Network.EntitySurrogate entitySurrogate = new Network.EntitySurrogate(this);
        if (Network.isNextStartElement(reader, "node-style"))
            nodeStyle = NodeStyle.loadFrom(reader);
        
        // As used here, the result is 0 for "attr", 1 for "ref", and negative when neither element
        // follows.
        int t = Network.isNextStartElementOneOf(reader, "attr", "ref");
        while (t >= 0) {
            String slotName = reader.getAttributeValue(null, "name");
            switch (t) {
                case 0: //load attribute value
                    reader.next();
                    // Only for preferences is an unloadable attribute logged and skipped to the
                    // end of its element. For other entities the exception propagates.
                    if (!(client instanceof NetAppPreferences))
                        attributeByName(slotName).loadFrom(reader);
                    else {
                        //unloadable preferences are skipped
                        try {
                            attributeByName(slotName).loadFrom(reader);
                        }
                        catch (IllegalArgumentException | XMLStreamException ex) {
                            NetworkApplication.getLogger().warning("Ignoring preference '" + slotName + "': " + ex);
                            Network.skipToNextEndElement(reader, "attr");
                        }
                    }
                    break;
                   
                case 1: //store associated target nodes as a link via the entity surrogate
                    // node references such as <to>_1</to>
                    reader.next();                    
                    AssociationType<? extends EntityClient> assocType = type.assocTypeNamed(slotName);
                    // Only target IDs are collected here. The surrogate builds the links later,
                    // once all entities exist.
                    while (Network.isNextStartElement(reader, "to")) {
                        String refID = reader.getElementText();
                        entitySurrogate.add(assocType, idFromXML(refID));
                        reader.next();
                    }
                    break;
                default:
                    assert false;
            }
            t = Network.isNextStartElementOneOf(reader, "attr", "ref");
        }
        //Load the custom data
        client.loadCustomEntityDataFrom(reader);
        
        return entitySurrogate;
    }

    
    /** Incompleteness */

    public final int incompleteAttrTypesCount() {
        return incompleteAttrCount;
    }

    public final int incompleteAssocTypesCount() {
        return incompleteAssocCount;
    }

    ArrayList<SlotType<?>> incompleteAssocTypes()
    {
        ArrayList<SlotType<?>> result = new ArrayList<>();

        for (Slot<?> s : slots)
            if (s.slotType instanceof AssociationType && s.isIncomplete() )
                result.add(s.slotType);

        return result;
    }

    ArrayList<SlotType<?>> incompleteAttrTypes()
    {
        ArrayList<SlotType<?>> result = new ArrayList<>();

        for (Slot<?> s : slots)
            if (s.slotType instanceof AttributeType && s.isIncomplete() )
                result.add(s.slotType);

        return result;
    }

    public final boolean isIncomplete() {
        return incompleteAssocCount > 0 || incompleteAttrCount > 0;
    }

    final boolean isIncomplete( SlotType<?> slotType ) {
        return slots[slotType.slotIndex].isIncomplete();
    }

    
    /** Associations */
    
    /**
     * @param target
     * @return the assoc type that links to the target entity
     */
    public final AssociationType<? extends EntityClient> assocTypeOfLinkTo(EntityClient target) {
        for (AssociationType<? extends EntityClient> at: type.assocTypes) {
            // The first association type that holds the target wins, and null means no link.
            if (slots[at.slotIndex].contains(target))
                return at;
        }
        return null;
    }
    
    
    public Association[] associationsInLayout() {
        int n = type.assocTypesImportantForLayout.length;
        Association assocs[] = new Association[n];
        
        int i = 0;
        for (AssociationType<? extends EntityClient> at: type.assocTypesImportantForLayout) {
            assocs[i++] = (Association) slots[at.slotIndex];
        }
        return assocs;        
    }
    
    private void releaseBackLinks() {
        // Remove all one-way associations towards this entity
        if (backLinks != null) {
            // A copy is iterated, because the list may change or become null while the
            // associations are removed.
            @SuppressWarnings("unchecked")
            List<Entity<? extends EntityClient>> tempList = (List<Entity<? extends EntityClient>>)backLinks.clone();
            for (Entity<? extends EntityClient> source:tempList)
                source.removeOneWayAssocTo(this);
        }
    }
    
    /**
     * Removes at most one link: the first one-way association that held the target. The assertion
     * fails if none held it.
     */
    private void removeOneWayAssocTo(Entity target) {
        for (AssociationType<? extends EntityClient> at: type.assocTypes) {
            if (at.isOneWay()) {
                Association<? extends EntityClient> assoc = associationFor(at);
                boolean success = assoc.remove(target.client());
                if (success) 
                  return;
            }
        }
        assert false;
    }
    
    void addBackLinkFor(Entity source) {
        if (backLinks == null)
            backLinks = new ArrayList<>(2);
        backLinks.add(source);
    }
    
    void removeBackLinkFor(Entity source) {
        // backLinks must be non-null, that is, a back link was added before. It goes back to null
        // once the last one is removed.
        backLinks.remove(source);
        if (backLinks.isEmpty())
          backLinks = null;
    }

    /** Convenience methods to set the properties of the layout in all network layouts */
    public void setSize(Dimension newSize) {
        setSize(newSize,network().networkLayouts());
    }
    /** Convenience methods to set the properties of the layout in the given network layouts */
    public void setSize(Dimension newSize,NetworkLayout... layouts) {
        for(NetworkLayout layout:layouts)
            layout.layoutOf(client()).setSize(newSize);
    }
    /**
     * Set width in all network layouts
     * @param width width in pixels
     */
    public void setWidth(int width) {
        setWidth(width,network().networkLayouts());
    }
    /**
     * Set width in the given network layouts
     * @param width width in pixels
     */
    public void setWidth(int width, NetworkLayout... layouts) {
        for(NetworkLayout layout:layouts)
            layout.layoutOf(client()).setWidth(width);
    }
    /**
     * Set height in all network layouts
     * @param height height in pixels
     */
    public void setHeight(int height) {
        setHeight(height,network().networkLayouts());
    }
    
    /**
     * Set height in the given network layouts
     * @param height height in pixels
     */
    public void setHeight(int height, NetworkLayout... layouts) {
        for(NetworkLayout layout:layouts)
            layout.layoutOf(client()).setHeight(height);
    }
    
    /** Convenience methods to set the properties of the layout in all network layouts */
    public void setLocation(int x,int y) {
        setLocation(new Point(x, y));
    }

    /** Convenience methods to set the properties of the layout in the given network layouts */
    public void setLocation(int x, int y,NetworkLayout... layouts) {
        setLocation(new Point(x, y),layouts);
    }

    /**
     * Set location in all network layouts
     * @param newLoc location in the form x,y of the top-left of the symbol in pixels
     */
    public void setLocation(Point newLoc){
        setLocation(newLoc,network().networkLayouts());
    }
    
    /**
     * Set location in the given network layouts
     * @param newLoc location in the form x,y of the top-left of the symbol in pixels
     */
    public void setLocation(Point newLoc, NetworkLayout... layouts) {
        for(NetworkLayout layout:layouts)
            layout.layoutOf(client()).setLocation(newLoc);
    }

    /** Convenience methods to set the properties of the layout in all network layouts */
    public void setLayer(int newLayer) {
        setLayer(newLayer,network().networkLayouts());
    }

    /**
     * Set z layer in the given network layouts
     * Nodes with a higher level are drawn above those with a lower level.
     * @param newLayer 0  bottom (default); 1 first layer above
     */
    public void setLayer(int newLayer, NetworkLayout... layouts) {
        for(NetworkLayout layout:layouts)
            layout.layoutOf(client()).setLayer(newLayer);
    }

    /** Convenience methods to set the properties of the layout in all network layouts */
    public void setVisible(boolean show) {
        setVisible(show,network().networkLayouts());
    }

    /**
     * Show or hide the entity in the given network layouts
     * @param show  true -> show, false -> hide
     */
    public void setVisible(boolean show,NetworkLayout... layouts){
        for(NetworkLayout layout:layouts)
        layout.setVisibleRecursively(show, client());
    }

    EntityLayoutDefault defaultLayoutInDefaultNetworkLayout() {
        return entityLayoutInDefaultNetworkLayout().getDefaultLayout();
    }
    public EntityLayout entityLayoutInDefaultNetworkLayout() {
        return network().defaultLayout().layoutOf(client());
    }

    /**
     * Set the offset to the node's main position for a special layout in the
     * default network layout.
     */
    public void setSpecialLayoutOffset(byte id, int offsetX, int offsetY){
        defaultLayoutInDefaultNetworkLayout().specialLayout(id).setOffset(offsetX, offsetY);
    }

    public Stream<EntityLayout> allLayoutsAsStream() {
        return Stream.of(network().networkLayouts())
                     .map(netLayout -> netLayout.layoutOf(client()))
                     .filter(Objects::nonNull);
    }
    
    boolean isNotDeletable() {
        return !type.isDeletable();
    }

    boolean isResizable(){
        return client instanceof EntityClientResizable;
    }

    /**
     * Order matters. Components are deleted first, depth first. DELETED is fired while the slots
     * are still intact. Back links are released after the slots, and the client is detached last.
     */
    public void delete(){
        //Down in the aggregation hierarchy: Release all components
        for (EntityClient compEntity: components())
            compEntity.e().delete();

        //Inform interested clients, typically layouts and editor.
        fireAspectChanged(Aspect.DELETED);

        //Release all attribute and association slots of the node. 
        //This may cause the removal of some links.
        for (Slot<?> slot: slots) {
            slot.release();
        }
        
        //Release back-links. 
        releaseBackLinks();
        
        //Disconnect all networklayouts. 
        //This makes it possible to remove the entity layouts.
        for(NetworkLayout layout: network().networkLayouts())
            if(layout.contains(client()))
                layout.remove(client());

        // The type counts entities with at least one incomplete slot, so it is decremented only if
        // this entity was counted.
        if (incompleteAssocCount + incompleteAttrCount > 0)
            type.decrIncompleteEntitiesCount();

        type.removeClient(client);
        client.setEntity(null);
        // Listeners are expected to unregister themselves on DELETED.
        assert listenerList == null || listenerList.getListenerCount() == 0;
    }

    
    /** Graphical-Entity Editor functions */

    /**
     * Method to display the entity editor of the current entity. If no
     * editor window already exists, a new one is created. Otherwise the
     * old one is brought to front.
     *
     * @param noCreationIfAlreadyOpen true -> only bring an editor already open for this entity to front.
     * @param location null or the known desired location
     */
    
    public void showEntityEditor(boolean noCreationIfAlreadyOpen, Point location){	
        EntityEditor<T> ee;
        if (noCreationIfAlreadyOpen && (ee = type.fetchUsedEntityEditor(this)) != null) {
            Window win = SwingUtilities.getWindowAncestor(ee);
            assert win != null;
            win.setVisible(true);

            // Bring the window to front
            win.toFront();
        } else {
            EntityEditor<T> editor = type.fetchUnusedEntityEditor();
            editor.showEntityInDialog(this, location);
        }
    }

    /**
     * Creates a string for the title of the editor window.
     * The resulting string is something like *Entity type* -- *key first
     * attr label* : *key first attr value* .
     * @return The string for the title of the editor window.
     */

    public String editorTitle() {
        String titleStr = getType().name();
        
        //Which attribute is used as key
        Attribute<?> [] keys = getKeys();
        // Only the first key is used. A null or empty value leaves the title as the type name, for
        // example "Type -- Label : value".
        if (keys.length > 0) {
            Attribute<?> attribute = keys[0];

            String key = attribute.asString();
            if (key != null && !key.isEmpty())
                titleStr += " -- " + attribute.slotType.label() + " : " + key;
        }
        // Add customized extensions of the standard title
        if (client instanceof EntityNodeCustomizer)
            titleStr = ((EntityNodeCustomizer)client).customizeEditorTitle(titleStr);
        
        return titleStr;
    }
    
    /**
     * Creates an image icon for the editor window, scaled from the node icon.
     * @return window image icon
     */

    public ImageIcon windowIcon() {
        return EntityType.scaleToTypeIcon(nodeIcon());
    }
    
    /**
     * Creates an image icon for the node layout of the entity.
     * @return node image icon
     */

    public ImageIcon nodeIcon() {
        ImageIcon specialIcon = null;
        EntityClient ec = client();
        if (ec instanceof EntityNodeCustomizer) {
            specialIcon = ((EntityNodeCustomizer)ec).specialIcon();
        }
        return specialIcon != null ?
            specialIcon :
            getType().nodeIcon();
    }

    /**
     * Creates a text for the tooltip of the entity layout, listing the
     * incomplete slots if the entity is incomplete.
     * @return The text for the tooltip.
     */
    
    public String toolTipText() {
        StringBuilder ttt = new StringBuilder(Network.simpleClassName(client().getClass()));
        if (isIncomplete()) {
            ttt.insert(0,"<html> ");
            // The counters must match the incomplete slots found. A positive count with an empty
            // list would make get(-1) throw.
            if (incompleteAttrTypesCount() > 0) {
                ttt.append("<br/>Incomplete attributes: ");
                ArrayList<SlotType<?>> l = incompleteAttrTypes();
                int last = l.size() - 1;

                for (int i = 0; i < last; i++) {
                    ttt.append(l.get(i).label());
                    ttt.append(", ");
                }
                ttt.append(l.get(last).label());
            }

            if (incompleteAssocTypesCount() > 0) {
                ttt.append("<br>Incomplete associations: ");
                ArrayList<SlotType<?>> l = incompleteAssocTypes();
                int last = l.size() - 1;

                for (int i = 0; i < last; i++) {
                    ttt.append(l.get(i).label());
                    ttt.append(", ");
                }
                ttt.append(l.get(last).label());
            }
        }

        String toolTipText = ttt.toString();
        //Add customized extensions of the standard tooltip
        if (client instanceof EntityNodeCustomizer) {
            toolTipText = ((EntityNodeCustomizer)client).customizeToolTip(toolTipText);
        }
        return toolTipText;
    }
    
    /** Convenience queries */
    
    /**
     * @return the client object of the entity, of the type T
     */
    
    public final T client() {
        return client;
    }
    
    final EntityType<T> getType() {
        return type;
    }
    
    /**
     * @return the network which contains the entity
     */
    public final Network network() {
        return type.network();
    }
    
    /**
     * @return the application to which the entity's network belongs
     */
    public final NetworkApplication application() {
        return type.application();
    }
    
    /**
     * @param key
     * @return the internationalized string for key
     */
    public String i18n(String key) {
        return application().i18n(key);
    }
    
    /**
     * @param key
     * @param stringParams
     * @return a parameterized internationalized string for key
     */
    public String i18n(String key, Object... stringParams) {
        return application().i18n(key, stringParams);
    }
    
    /**
     * Key model: 
     * 1) If an entity provides a key attribute(s), this
     * serves as look-up value and is used to prevent duplicates 
     * (double keys) in an application.
     * 2) It's not required that a key is determined for an entity. 
    *     
     * @return The attributes used in the entity as key, possibly the empty array.
     */
    
    public Attribute[] getKeys() {
        AttributeType[] keyATs = type.keyAttrTypes;
        Attribute[] keys = new Attribute[keyATs.length];
        for (int i = 0; i < keyATs.length; i++) {
            keys[i] = attributeFor(keyATs[i]);
        }
        return keys;
    }
    
    public Attribute<?> attributeByName(String attributeName) {
        return attributeFor(type.attrTypeNamed(attributeName));
    }
    
    public Association<?> associationByName(String associationName) {
        return associationFor(type.assocTypeNamed(associationName));
    }
    
    /**
    * @return my own node style, or the one of my entity type
    */
    
    NodeStyle nodeStyle() {
        // The entity has its own style only after it was changed. Until then the type's style is
        // shared.
        return nodeStyle == null ? type.nodeStyle() : nodeStyle;
    }

    private NodeStyle createOrGetMyNodeStyle() {
        if (nodeStyle == null)
            nodeStyle = type.nodeStyle().clone();
        return nodeStyle;        
    }

    public void resetNodeStyle() {
        nodeStyle = null;
        fireAspectChanged(Entity.Aspect.LOOK);
    }
    
    public void setBorderColor(Color color) {
        Color oldColor = getBorderColor();
        // Null-aware comparison: the style is copied and LOOK fired only on a real change.
        if ( (color == null && oldColor != null)  || (color != null && !color.equals(oldColor))) {
            createOrGetMyNodeStyle().setBorderColor(color);
            fireAspectChanged(Aspect.LOOK);
        }
    }
    
    public Color getBorderColor() {
        return nodeStyle().getBorderColor();
    }
    
    public void setBorderWidth(float width) {
        if (width != getBorderWidth()) {
            createOrGetMyNodeStyle().setBorderWidth(width);
            for(NetworkLayout layout:network().networkLayouts()) {
                // A new border width can change the form or size, so every layout is told
                // FORM_OR_SIZE instead of LOOK.
                layout.layoutOf(client()).fireAspectChanged(EntityLayout.Aspect.FORM_OR_SIZE);                
            }
        }
    }
    
    public float getBorderWidth() {
        return nodeStyle().getBorderWidth();
    }
    
    public void setBorderStyle(float... dash) {
        float oldStyle[] = getBorderStyle();
        // Arrays.equals also treats two null arrays as equal.
        if (!Arrays.equals(dash, oldStyle)) {
            createOrGetMyNodeStyle().setBorderStyle(dash);
            fireAspectChanged(Aspect.LOOK);
        }
    }
    
    public float[] getBorderStyle() {
        return nodeStyle().getBorderStyle();
    }
    
    public void setInnerColor(Color color) {
        Color oldColor = getInnerColor();
        if ( (color == null && oldColor != null)  || (color != null && !color.equals(oldColor))) {
            createOrGetMyNodeStyle().setInnerColor(color);
            fireAspectChanged(Aspect.LOOK);
        }
    }
    
    public Color getInnerColor() {
        return nodeStyle().getInnerColor();
    }
    
    /** Handling of changed slots */
  
    @Override
    public void changedSlot(AttributeOrAssociation slot) { 
        //Inform client (mainly concerning auto-saving, dependencies)
        client.updateSlot(slot);
        
        //Inform application
        network().setNetworkChanged(true);
    }
    
    @Override
    public void changedSlotConditionally(AttributeOrAssociation slot) {
        //Inform internal listeners (i.e. layouts)
        if (slot instanceof Attribute)
            fireAttributeChanged((Attribute<?>) slot);
        else fireAssociationChanged((Association<? extends EntityClient>) slot);
    }

    @Override
    public final void decrIncompleteCount( SlotType<?> slotType )
    {
        // The type counter changes only on transitions. When the entity's total falls from 1 to 0
        // it is decremented, and when it rises from 0 to 1 it is incremented. Attribute count 1
        // and association count 0 followed by one decrement gives 0 and decrements the type.
        slotType.decrIncompleteEntitiesCount();

        if (slotType instanceof AttributeType)
            incompleteAttrCount--;
        else
            incompleteAssocCount--;

        fireAspectChanged(Aspect.INCOMPLETENESS);

        if ( incompleteAttrCount + incompleteAssocCount == 0 )
            type.decrIncompleteEntitiesCount();
    }

    @Override
    public final void incrIncompleteCount( SlotType<?> slotType )
    {
        slotType.incrIncompleteEntitiesCount();

        if (slotType instanceof AttributeType)
            incompleteAttrCount++;
        else
            incompleteAssocCount++;

        fireAspectChanged(Aspect.INCOMPLETENESS);

        if ( incompleteAttrCount + incompleteAssocCount == 1 )
            type.incrIncompleteEntitiesCount();
    }

    
    /** General slot and attribute types */

    public ArrayList<AttributeType<?>> attributeTypesOfGroup(String groupId){
        ArrayList<AttributeType<?>> result = new ArrayList<>();
        for (AttributeType<?> at:getType().attrTypes){
            if (at.group().equals(groupId))
                result.add(at);
        }
        return result;
    }
    
    public List<? extends AttributeType> attributeTypes(){
        return Collections.unmodifiableList(Arrays.asList(getType().attrTypes));
    }
    
    public final <T extends EntityClient> Association<T> associationFor(AssociationType<T> at) {
        // The cast is unchecked. The assertion requires the type to belong to this entity's type
        // or an ancestor.
        assert type.isNodeAncestor(at.entityType);
        return (Association<T>) slots[at.slotIndex];
    }
    
    public final <E> Attribute<E> attributeFor(AttributeType<E> at) {
        assert type.isNodeAncestor(at.entityType);
        return (Attribute<E>) slots[at.slotIndex];
    }

    ArrayList<AssociationType<? extends EntityClient>> assocTypesForNewLink() {
        //Collect association types not concerning aggregation used in link-dialog
        ArrayList<AssociationType<? extends EntityClient>> assocTypesForLinking = new ArrayList<>();
        for (AssociationType<? extends EntityClient> at: type.assocTypes)  {
            if (allowsCreation(at) && !at.isPartOfAggregation())
                assocTypesForLinking.add(at);
        }
        return assocTypesForLinking;
    }
    
    ArrayList<ASAggregate<?>> aggregationTypesFor(Entity<?> potentialAggregate) {
        ArrayList<ASAggregate<?>> potentialAggrTypes = new ArrayList<>();
        for (ASComponent<?> at: type.componentTypes)  {
            if (allowsCreation(at)) {
                @SuppressWarnings("unchecked")
                ASAggregate<?> aggrType = (ASAggregate<? extends EntityClient>) at.getTargetAssociationType();
                if (potentialAggregate.allowsCreation(aggrType))
                    potentialAggrTypes.add(aggrType);
            }
        }
        return potentialAggrTypes;
    }
    
    private boolean potentialComponentUnder(ASAggregate<?> aggrType) {
        for (ASComponent<?> compType: type.componentTypes)
           if (compType.getTargetAssociationType() == aggrType)
               return true;
        return false;
    }
    
    
    private boolean allowsCreation(AssociationType<?> at) {
        // Creation needs room for at least one more link under the multiplicity, and an editable
        // type.
        return at.multiplicity.allowsCreation(slots[at.slotIndex].size()) > 0 && at.isEditable();
    }
    
    /** Entity listener mechanism */
    
    private EventListenerList listenerList = null;

    public void addEntityListener(Listener l) {
        if (listenerList == null)
            listenerList = new EventListenerList();
        listenerList.add(Listener.class, l);
    }

    public void removeEntityListener(Listener l) {
        if (listenerList == null)
            return;
        listenerList.remove(Listener.class, l);
        if (listenerList.getListenerCount() == 0)
            listenerList = null;
    }

    public void fireAspectChanged(Aspect aspect) {
        if (listenerList == null)
            return;
        // getListeners returns a new array, so a listener may remove itself during the callback.
        for (Listener l: listenerList.getListeners(Listener.class))
            l.aspectChanged(aspect);
    }

    public void fireAttributeChanged(Attribute<?> attr) {
        if (listenerList == null)
            return;
        for (Listener l: listenerList.getListeners(Listener.class))
            l.attributeChanged(attr);
    }

    public void fireAssociationChanged(Association<?> assoc) {
        if (listenerList == null)
            return;
        for (Listener l: listenerList.getListeners(Listener.class))
            l.associationChanged(assoc);
    }

    /**
     * Defines an interface for classes that allow the user to edit or change 
     * values of entities, edges (Association) and attributes to get 
     * notified when these changes occur.
     * 
     */
    
    public static interface Listener extends EventListener {
        public void attributeChanged(Attribute<?> a);
        
        public void associationChanged(Association<? extends EntityClient> a);
        
        public void aspectChanged(Entity.Aspect aspect);
    }
    
    /**
     * Defines different aspects, which can be of interest for the update or
     * refresh purposes under detection of these aspects by the listener of
     * such a change.
     */

    public static enum Aspect {
        /**
         * If an entity is in an incomplete state or no longer in that state.
         */

        INCOMPLETENESS,
        /**
         * If an entity layout is selected most times it must be redrawn 
         * differently to show that it is selected or unselected.
         */

        SPECIAL_PAINTING,
        /**
         * If the appeareance of an entity is changed by the user most times the
         * entity editor's layout or the whole layout must be redrawn or updated.
         */

        LOOK,
        /**
         * If the main key of an entity is changed also the title of the entity
         * editor must be changed.
         */

        EDITORTITLE,
        /**
         * If the main type of an entity is changed also the icon of the type
         */

        ICON,
        /**
         * If the special property accepted is changed most times it is needed
         * to show if the entity is accepted of not.
         */

        ACCEPTED,
        /**
         * An entity has been deleted.
         * Listeners like the network layouts or the entity editor
         * of the entity need this information to handle this event.
         */

        DELETED
    }


    /** Complex queries and operations on aggregations */

    /**
     * Removes the given components from all aggregate associations of this entity.
     */
    
    public void removeComponents(Collection<EntityClient<?>> toBeRemoved) {
        for (ASAggregate<?> aggrType: getType().aggregateTypes)
           associationFor(aggrType).removeAll(toBeRemoved);
    }
    
    /**
     * Each candidate goes to the first aggregate type it fits. Per type it is all or nothing: a
     * group that would overflow is returned whole. The result is empty when everything was added.
     */
    public List<EntityClient> tryAddingComponents(
            Collection<? extends EntityClient> potentialComps) {
        
        ASAggregate<?> aggrTypes[] = type.aggregateTypes;
        ArrayList<ArrayList<EntityClient<?>>> roles = new ArrayList<>(aggrTypes.length);  
        for (int i = 0; i < aggrTypes.length; i++) {
            roles.add(new ArrayList<>());
        }
        List<EntityClient> notAdded = new ArrayList<>();   //components that could not be added
        for (EntityClient<?> potentialComp: potentialComps) {
            // Candidates must not already have an aggregate.
            assert potentialComp.e().aggregate() == null;
            
            //Determine aggregate-role the new component is put in
            boolean ok = false;
            for (int i = 0; i < aggrTypes.length; i++) {
                if (potentialComp.e().potentialComponentUnder(aggrTypes[i])) {
                    roles.get(i).add(potentialComp);
                    ok = true;
                    break;
                }
            }
            if (!ok)
                notAdded.add(potentialComp);
        }
        
        //Add the components to each role of the aggregation
        for (int i = 0; i < aggrTypes.length; i++) {
            Association aggr = associationFor(aggrTypes[i]);
            ArrayList<EntityClient<?>> role = roles.get(i);
            if (!role.isEmpty()) {
                if (aggr.wouldOverflow(role.size()))
                    notAdded.addAll(role);
                else
                  aggr.addAll(role);
            }
        }
        return notAdded;
    }
    
    /**
     * Informs all network layouts that components have been added to this entity.
     */

    void componentsAdded(Collection<? extends EntityClient> components, boolean below) {
        if (!components.isEmpty()) {
            for (NetworkLayout netLayout:network().networkLayouts())
                netLayout.componentsAdded(client(), components, below);
        }
    }
    
    void componentsRemoved(Collection<? extends EntityClient> components) {
        if (!components.isEmpty()) {
            for (NetworkLayout netLayout:network().networkLayouts())
                netLayout.componentsRemoved(client(), components);
        }
    }

    public ArrayList<EntityClient<?>> components() {
        ArrayList<EntityClient<?>> comps = new ArrayList<>();
        for (ASAggregate<? extends EntityClient> aggType: type.aggregateTypes) {
            for (EntityClient comp: associationFor(aggType))
                comps.add(comp);
        }
        return comps;
    }
    
    public int componentsCount() {
        int count = 0;
        for (ASAggregate<? extends EntityClient> aggType: type.aggregateTypes) {
            count += associationFor(aggType).size();
        }
        return count;
    }

    public int componentsAllAndMeCount() {
        return meAndAllDescendants().size();
    }
    
    public ArrayList<EntityClient<?>> componentsExpandable() {
        ArrayList<EntityClient<?>> comps = new ArrayList<>();
        for (ASAggregate<? extends EntityClient> aggType: type.aggregateTypesExpandable) {
            for (EntityClient comp: associationFor(aggType))
                comps.add(comp);
        }
        return comps;
    }
    
    public ArrayList<EntityClient<?>> componentsObligatory() {
        ArrayList<EntityClient<?>> comps = new ArrayList<>();
        for (ASAggregate<? extends EntityClient> aggType: type.aggregateTypesObligatory) {
            for (EntityClient comp: associationFor(aggType))
                comps.add(comp);
        }
        return comps;
    }
    
    /**
     * Preorder, self first. An entity with two components that each have one component gives five.
     */
    public ArrayList<EntityClient<?>> meAndAllDescendants() {
       ArrayList<EntityClient<?>> meAndAllDesc = new ArrayList<>();
       meAndAllDesc.add(client());
       for (EntityClient<?> ec: components()) {
           meAndAllDesc.addAll(ec.e().meAndAllDescendants());
       }
       return meAndAllDesc;
    }

    
    /**
     * The first filled component association gives the aggregate, and null means a top-level
     * entity.
     */
    public EntityClient aggregate() {
        for (ASComponent<? extends EntityClient> compType: type.componentTypes) {
            EntityClient aggr = associationFor(compType).get();
            if (aggr != null)
                return aggr;
        }
        return null;
    }
    
    //TODO document;
    public boolean isAncestorOf(Entity<? extends EntityClient> e) {
        // Strict: the walk starts at e's aggregate, so no entity is its own ancestor.
        EntityClient aggr = e.aggregate();
        while (aggr != null) {
            if (aggr.e() == this)
                return true;
            aggr = aggr.e().aggregate();
        }
        return false;
    }
        
    public int aggregationDepth() {
        // 0 for a top-level entity.
        int depth = 0;
        EntityClient aggr = aggregate();
        while (aggr != null) {
            depth++;
            aggr = aggr.e().aggregate();
        }
        return depth;
    }

    public EntityClient portOf() {
        for (ASComponent<? extends EntityClient> compType: type.componentTypes) {
            EntityClient aggr = associationFor(compType).get();
            if (aggr != null) {
                // Only the first filled component type is looked at, and its tie decides: not a
                // connector gives null.
                return compType.isConnector() ? aggr : null;
            }
        }
        return null;
    }
    
    //TODO document;
    //Could be calculated more efficiently.
    
    public EntityClient leastCommonAncestor(Entity that) {
        // Only the aggregates count, not the two entities themselves. If that is a component of
        // this, the result is this entity's aggregate, not this entity. The result is null when
        // either has no aggregate.
        EntityClient aggr1 = aggregate();
        EntityClient aggr2 = that.aggregate();
        if (aggr1 == null || aggr2 == null)
            return null;
        if (aggr1 == aggr2)
            return aggr1;
        ArrayList<EntityClient> ancestors1 = new ArrayList<>();
        do {
            ancestors1.add(aggr1);
            aggr1 = aggr1.e().aggregate();
        } while (aggr1 != null);
        while (aggr2 != null) {
            if (ancestors1.contains(aggr2)) 
                return aggr2;
            aggr2 = aggr2.e().aggregate();
        }
        return null;
    }

    /**
     * @return The aggregate of this entity and the type of component,
     * or empty if the entity has no aggregate.
     */

    Optional<Aggregation> aggregation(){
        for (ASComponent<? extends EntityClient> compType: type.componentTypes) {
            EntityClient aggr = associationFor(compType).get();
            if (aggr != null)
                return Optional.of(new Aggregation(aggr, compType));
        }
        return Optional.empty();
    }
        
    /**
     * Method to get the association of the first component type of this
     * entity, whether it is filled with an aggregate or not.
     * @return The aggregate-association for this entity.
     */
    
    Optional<? extends Association<? extends EntityClient>> assocToAggregate() {
        // Empty when the type has no component types, whether or not the association is filled.
        return Stream.of(type.componentTypes)
               .map(this::associationFor)
               .findFirst();
    }
    
    /**
     * The toString() method is overridden to make that you see exactly the same name in
     * statement print outs than in the Network application GUI.
     */
    @Override
    public String toString(){
        return client.toString();
    }

    static class Aggregation {
        private final EntityClient aggregate;
        private final ASComponent<? extends EntityClient> componentType;

        Aggregation(EntityClient aggr, ASComponent<? extends EntityClient> compType) {
            aggregate = aggr;
            componentType = compType;
        }

        EntityClient getAggregate() {
            return aggregate;
        }

        byte getComponentTie() {
            return componentType.getTie();
        }

        boolean isComponentBelow() {
            return componentType.isBelow();
        }
    }


}
