/*
 * Keeps one view of a Network: a layout for each entity client, held both in a map for lookup and
 * in a list that fixes their z-order, plus the view's name, background color, hidden types and
 * routing policy. Z-order moves treat an entity together with its aggregated components as one
 * contiguous block of that list and move it with sublist rotations. Each change is reported to
 * registered listeners and marks the network as changed. Visibility and policy changes raise a
 * dirty count that a Swing timer watches; once the count stops growing, a background worker
 * recalculates link routes and commits them on the event thread.
 */
package de.zalvitro.network;

import de.zalvitro.network.routing.AssociationPath;
import de.zalvitro.network.routing.Link;
import de.zalvitro.network.routing.RoutingPolicy;
import de.zalvitro.network.routing.RoutingPolicyImpl;
import de.zalvitro.util.SelectingIterables;
import de.zalvitro.util.TransformIterables;

import java.awt.Color;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.EventListenerList;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;


public class NetworkLayout {

    /**
     * Kinds of change reported through Listener.aspectChanged; ROUTING is the only one that does
     * not mark the network as changed.
     */
    public enum Aspect {
        NAME,
        BACKGROUND_COLOR,
        Z_ORDER,
        ROUTING,
        ROUTING_POLICY,
        DISPLAY_MODE,
        AUTOMATIC_DISPLAY_NEW,
        DELETED,
    }

    
    public interface Listener extends EventListener {
        
        public abstract void aspectChanged(Aspect aspect);
        
        public abstract void clientsVisibilityChanged(boolean bNowVisible,
                                                      Iterable<EntityLayout> cltLayouts);
    }
    

    /**
     * Owning network; never null, checked in the constructor.
     */
    private final Network pNet;
    
    private String sName;
    private boolean bShowName = false;
    private Color mpBackgroundColor;
    private boolean bAllowAutomaticDisplayOfNewObjects = true;
    
    /**
     * Lookup from client to its default layout; the current layout of a client is reached through
     * this entry.
     */
    private final HashMap<EntityClient<?>,EntityLayoutDefault> mpLayouts;
    /**
     * Same layouts as the map, ordered for z-order. Lower indices are treated as above: bringing
     * to front moves a block to index 0, and an entity's components above it sit just before it.
     */
    private final ArrayList<EntityLayoutDefault> alLayoutsZOrder;
    
    /**
     * Entity types and association types hidden in this view; a type is hidden exactly while it is
     * in this set.
     */
    private final HashSet<TypesTreeNode> hsHiddenTypes =
        new HashSet<TypesTreeNode>();


    /**
     * Raised by visibility and routing-policy changes; the timer compares it with
     * oldDirtyRoutingCount to see whether changes are still arriving.
     */
    private long dirtyRoutingCount = 0;
    private long oldDirtyRoutingCount = 0;
    private RoutingPolicyImpl routingPolicyImpl;

    private final Timer linkRoutingTimer;
    
    
    NetworkLayout(Network aNet, String name, boolean showName,
            RoutingPolicy routingPolicy, Color backgroundColor, boolean autoDisplayNew) {

        if (aNet == null) {
            throw new IllegalArgumentException("Network must not be null!");
        }

        this.pNet       = aNet;
        this.sName               = name;
        this.bShowName           = showName;
        this.mpBackgroundColor   = backgroundColor;
        bAllowAutomaticDisplayOfNewObjects = autoDisplayNew;
        this.mpLayouts           = new HashMap<EntityClient<?>,EntityLayoutDefault>();
        this.alLayoutsZOrder     = new ArrayList<EntityLayoutDefault>();

        // The policy object builds an implementation bound to this view, so a null routingPolicy
        // fails here with a NullPointerException.
        this.routingPolicyImpl = routingPolicy.createRoutingPolicyImpl(this);

        resetDirtyRoutingCount();

        // Routes are recalculated only once the dirty count has stopped growing
        // between two timer ticks; a running calculation is cancelled on new changes.
        linkRoutingTimer = new Timer(network().application().getLinkRoutingDelay(), (e) -> {
            // Example with successive ticks: three changes raise the count to 3; on the next tick
            // 3 > 0 cancels any running worker and records 3; if no change follows, the next tick
            // sees 3 == 3, starts a new RoutingUpdater and resets both counts to 0.
            if (dirtyRoutingCount > 0) {
                if (dirtyRoutingCount > oldDirtyRoutingCount) {
                    if (routingUpdater != null && !routingUpdater.isDone()) {
                        routingUpdater.cancel(true);
                        routingUpdater = null;
                    }
                    oldDirtyRoutingCount = dirtyRoutingCount;
                } else {
                    routingUpdater = new RoutingUpdater();
                    routingUpdater.execute();
                    resetDirtyRoutingCount();
                }
            }
        });
        linkRoutingTimer.start();
    }


    /**
     * Stops the routing timer, so no further route recalculation is scheduled for this view.
     */
    void release (){

        linkRoutingTimer.stop();
    }


    final Network network (){

        return this.pNet;
    }
    
    
    /**
     * Copies every layout of another view of the same network, keeping the source's z-order
     * because copies are appended in list order.
     */
    void addEntityLayoutsFrom(NetworkLayout sourceLayout){
        addEntityLayoutsFrom(sourceLayout.alLayoutsZOrder);
    }
    
    void addEntityLayoutsFrom(List<EntityLayoutDefault> layoutsList){
        for (EntityLayoutDefault original : layoutsList) {
            assert this.network()==original.getNetworkLayout().network();
            EntityLayoutDefault copy = new EntityLayoutDefault(this,original);
            
            EntityClient<?> client = original.getClient();

            put(client, copy);
        }
    }
    
    
    /**
     * Writes a "layout" element with the view's attributes, then each entity layout in z-order
     * with origin 0,0, so stored coordinates are absolute.
     */
    void storeTo(XMLStreamWriter writer) throws XMLStreamException {
    
        writer.writeCharacters("\n");
        writer.writeStartElement("layout");

        writer.writeAttribute("name", sName);
        writer.writeAttribute("show-name", Boolean.toString(bShowName));
        writer.writeAttribute("routing-policy",
            routingPolicyImpl().getMyPolicy().getClass().getName());
        writer.writeAttribute("background-color", ColorValue.encode(mpBackgroundColor));
        writer.writeAttribute("auto-display-new", Boolean.toString(bAllowAutomaticDisplayOfNewObjects));
        
        for (EntityLayoutDefault eld: alLayoutsZOrder) {
            eld.storeTo(writer, 0, 0);
        }
    
        writer.writeCharacters("\n");
        writer.writeEndElement();
    }
    


    /**
     * Writes only the given clients, with placeholder name and policy, and coordinates relative to
     * the smallest x and y among them. Example: clients at (40,70) and (100,30) give origin
     * (40,30), so they are stored as (0,40) and (60,0).
     */
    void storeClientsTo(XMLStreamWriter writer, Set<EntityClient> clientsToStore) throws XMLStreamException {

        writer.writeCharacters("\n");
        writer.writeStartElement("layout");

        writer.writeAttribute("name", "any");
        writer.writeAttribute("routing-policy", "any");

        // Starting from Integer.MAX_VALUE lets the first client set each minimum; with an empty
        // set no geometry element is written.
        int originX = Integer.MAX_VALUE;
        int originY = Integer.MAX_VALUE;

        for (EntityClient ec: clientsToStore) {

            EntityLayout el = layoutOf(ec);

            originX = Math.min(originX, el.getX());
            originY = Math.min(originY, el.getY());
        }

        for (EntityLayoutDefault eld: layoutsInZOrder(clientsToStore)) {

            eld.storeTo(writer, originX, originY);
        }
    
        writer.writeCharacters("\n");
        writer.writeEndElement();
    }



    /**
     * Reads consecutive "geom" elements, builds a layout for each named entity shifted by offset,
     * registers it and returns the new layouts in reading order.
     */
    ArrayList<EntityLayoutDefault> loadIntoFrom(XMLStreamReader reader, Network.EntitySurrogate[] tmpEntities,
            int firstIdOfStoredEntities, Point offset) throws XMLStreamException{

        ArrayList<EntityLayoutDefault> newLayouts = new ArrayList<EntityLayoutDefault>(tmpEntities.length);

        while (Network.isNextStartElement(reader, "geom")) {

            int id = Entity.idFromXML(reader.getAttributeValue(null, "node"));


            // Stored ids are mapped to positions in tmpEntities by subtracting the first stored
            // id; with a first id of 17, node 19 maps to index 2.
            int elementIndex = id - firstIdOfStoredEntities;
            Entity e = tmpEntities[elementIndex].getSourceEntity();

            EntityClient cl = e.client();

            EntityLayoutDefault el = new EntityLayoutDefault(this, cl, offset);
            el.loadFrom(reader);

            newLayouts.add(el);

            put(cl, el);
        }

        return newLayouts;

    }



    /**
     * Serializes the clients plus all their descendants, together with this view's geometry, into
     * an in-memory XML byte array; returns null when that set is empty.
     */
    byte[] copyEntitiesWithDescendants(Collection<EntityClient<?> > clients){

        Set<EntityClient> clientsWithDescendants = network().clientsWithDescendants(clients);
        if(clientsWithDescendants.isEmpty()) return null;

        ByteArrayOutputStream underlyingStream = new ByteArrayOutputStream(512);
        try{
            network().storeTo(underlyingStream, null, clientsWithDescendants, this);
        }catch(XMLStreamException ex){

            // An XML failure is reported through the application's error dialog instead of being
            // thrown to the caller.
            network().application().showErrorDialog(null, "ERROR-CopyEntities", ex);
        }

        return underlyingStream.toByteArray();

    }


    /**
     * Switches the client's current layout to the given layout type through its default layout,
     * hides the old one and shows the new one, each step sending its own visibility event.
     */
    public EntityLayout setLayout (EntityClient client, String layoutTypeId) {

        EntityLayout oldLayout = layoutOf(client);
        
        EntityLayout newLayout =
            oldLayout.getDefaultLayout().setCurrentLayout(layoutTypeId);

        setLayoutsVisible(false, Collections.singletonList(oldLayout));


        setLayoutsVisible(true, Collections.singletonList(newLayout));

        return newLayout;
    }
    
    
    public String getName (){
        return this.sName;
    }
    
    /**
     * Name and name visibility both report Aspect.NAME, and only when the value actually changes.
     */
    void setName(String newName){
        if(sName.equals(newName)){
            return;
        }
        sName = newName;
        fireAspectChanged(Aspect.NAME);
    }

    public boolean isNameShowing(){
        return this.bShowName;
    }

    
    void setNameShowing(boolean nameShowing){
        if(nameShowing == this.bShowName){
            return;
        }
        this.bShowName = nameShowing;
        fireAspectChanged(Aspect.NAME);
    }
    
    
    Color getBackgroundColor(){
        return this.mpBackgroundColor;
    }
    
    
    /**
     * Fires even when the color is unchanged.
     */
    void setBackgroundColor(Color backgroundColor){
        this.mpBackgroundColor = backgroundColor;
        fireAspectChanged(Aspect.BACKGROUND_COLOR);
    }
    
    
    boolean isAllowAutomaticDisplayOfNewObjects(){
        return bAllowAutomaticDisplayOfNewObjects;
    }
    
    
    void setAllowAutomaticDisplayOfNewObjects(boolean autoDisplayNew){
        if(autoDisplayNew == bAllowAutomaticDisplayOfNewObjects) return;
        this.bAllowAutomaticDisplayOfNewObjects = autoDisplayNew;
        fireAspectChanged(Aspect.BACKGROUND_COLOR);
    }


    boolean contains(EntityClient client) {
        return mpLayouts.containsKey(client);
    }

    
    
    EntityLayoutDefault defaultLayoutOf(EntityClient client) {
        return mpLayouts.get(client);
    }
    
    
    /**
     * Returns the current layout, which may differ from the default layout stored in the map after
     * setLayout.
     */
    public EntityLayout layoutOf(EntityClient client) {
        
        EntityLayoutDefault eld = mpLayouts.get(client);
        assert eld!=null;
        return eld.getCurrentLayout ();
    }

    
    /**
     * Both iterators walk an unmodifiable view of the live z-order list and hand out each entry's
     * current layout; the second skips layouts that are not visible.
     */
    public Iterable<EntityLayout> layoutsInZOrder () {
        
        return TransformIterables.iterable
            (Collections.unmodifiableList(this.alLayoutsZOrder),
             (eld) -> eld.getCurrentLayout());
    }
   
    public Iterable<EntityLayout> layoutsVisibleInZOrder () {

        return TransformIterables.iterable
           (SelectingIterables.iterable(Collections.unmodifiableList(this.alLayoutsZOrder),
                                        (el) -> el.isVisible()),
            (eld) -> eld.getCurrentLayout());
    }


    
    /**
     * Returns default layouts, not current ones, for the given clients in z-order, regardless of
     * the order of the collection.
     */
    Iterable<EntityLayoutDefault> layoutsInZOrder (Collection<? extends EntityClient> clients) {

        return SelectingIterables.iterable(Collections.unmodifiableList(this.alLayoutsZOrder),
                                           (el) -> clients.contains(el.getClient()));
    }


    
   
    /**
     * New layouts are appended, so they start at the back of the z-order; the client gets a chance
     * to initialize the layout after it is registered.
     */
    public EntityLayout add(EntityClient client, int x, int y, int layer) {
        EntityLayoutDefault el = new EntityLayoutDefault(this, client, x, y, layer);

        put(client, el);
        
        client.initializeLayout(el);

        el.shift(new Point(0,0));

        return el;
    }
  
    
    /**
     * Keeps map and z-order list in step; every registration of a layout goes through here.
     */
    private void put(EntityClient client, EntityLayoutDefault entityLayout) {
        
        mpLayouts.put(client, entityLayout);
        alLayoutsZOrder.add(entityLayout);
    }

    /**
     * Hides the client and its components first, while the map entry still exists, because
     * setVisibleRecursively looks layouts up through layoutOf; only the client's own layout is
     * then unregistered.
     */
    void remove(EntityClient client) {
        setVisibleRecursively(false, client);
        
        EntityLayoutDefault el = mpLayouts.remove(client);
        
        if (el!=null)  {
            alLayoutsZOrder.remove(el);
        }
    }



 
    /**
     * Moves the entity with its components to the front, but within its aggregate's block when it
     * has an aggregate, so a component never leaves its aggregate's range.
     */
    public void bringToFront (EntityLayout el) {
        toFront(el.getDefaultLayout(), rangeOfAggregateOf(el));
        fireAspectChanged(Aspect.Z_ORDER);
    } 
    
    
    
    public void sendToBack (EntityLayout el) {
        toBack(el.getDefaultLayout(), rangeOfAggregateOf(el));
        fireAspectChanged(Aspect.Z_ORDER);
    }

    
    /**
     * The aggregate range is computed once from the first client and reused for all clients.
     * Walking the sorted snapshot from its last entry to its first leaves the clients in their
     * previous relative order at the front.
     */
    public void bringToFront (Collection<? extends EntityClient> clients) {

        assert !clients.isEmpty();
        
        int[] aggregateRange = rangeOfAggregateOf(layoutOf(clients.iterator().next()));

        EntityLayoutDefault[] elds = layoutsInZOrderCopy(clients);
        for (int i=elds.length-1; i>=0; --i)
            toFront(elds[i], aggregateRange);
        fireAspectChanged(Aspect.Z_ORDER);
    }

    
    /**
     * Walking forward and dropping each block to the same destination keeps the relative order:
     * with [X,a,b,Y] and destination 3, a gives [X,b,Y,a] and then b gives [X,Y,a,b].
     */
    public void sendToBack (Collection<? extends EntityClient> clients) {
        
        assert !clients.isEmpty();
        
        int[] aggregateRange = rangeOfAggregateOf(layoutOf(clients.iterator().next()));

        EntityLayoutDefault[] elds = layoutsInZOrderCopy(clients);
        
        for (EntityLayoutDefault eld : elds) {
            toBack(eld, aggregateRange);
        }
        
        fireAspectChanged(Aspect.Z_ORDER);
    }

    
    
    /**
     * Returns null for an entity without an aggregate, which toFront and toBack read as moving
     * across the whole list.
     */
    private int[] rangeOfAggregateOf (EntityLayout el) {
        
        EntityLayout aggrLayout = el.aggregate();
        
        return (aggrLayout==null)
            ?  null
            : aggregationZOrderRange(aggrLayout.getDefaultLayout());
    }

    

    /**
     * Inside an aggregate, a component below goes just after the aggregate itself, and one above
     * goes to the top of the aggregate's block.
     */
    private void toFront (EntityLayoutDefault eld, int[] rangeOfAggregate) {

        if (rangeOfAggregate==null) {

            pushAbove(0, eld);
        }
        else {
            Entity.Aggregation aggregation = eld.entity().aggregation().get();
            int aggrTopIdx = rangeOfAggregate[0];
            int aggrIdx    = rangeOfAggregate[1];
            int dest = aggregation.isComponentBelow()
                ? aggrIdx+1
                : aggrTopIdx;
            pushAbove(dest, eld);
        }
    }

    
    /**
     * Mirror of toFront: a component below goes to the bottom of the aggregate's block, one above
     * goes just before the aggregate.
     */
    private void toBack (EntityLayoutDefault eld, int[] rangeOfAggregate) {

        if (rangeOfAggregate==null) {

            dropBelow(this.alLayoutsZOrder.size()-1, eld);
        }
        else {
            Entity.Aggregation aggregation = eld.entity().aggregation().get() ;
            int aggrIdx       = rangeOfAggregate[1];
            int aggrBottomIdx = rangeOfAggregate[2];
            int dest = aggregation.isComponentBelow()
                ? aggrBottomIdx
                : aggrIdx-1;
            dropBelow(dest, eld);
        }
    }

   
    /**
     * Moves the entity's whole aggregation block, not only its own entry, so its components stay
     * attached.
     */
    private void pushAbove (int index, EntityLayoutDefault eld) {

        int[] range = aggregationZOrderRange(eld);
        shiftRangeUp(range[0], range[2], index);
    }
    
    
    private void dropBelow (int index, EntityLayoutDefault eld) {
        
        int[] range = aggregationZOrderRange(eld);
        shiftRangeDown(range[0], range[2], index);
    }

    
    
    /**
     * Moves the block first..last so it starts at dest, only when dest lies before the block.
     * Example: [A,B,C,D,E] with first 2, last 3, dest 0 rotates [A,B,C,D] by 2 and gives
     * [C,D,A,B,E].
     */
    void shiftRangeUp (int first, int last, int dest) {

        assert first>=0 && last >= first && last < alLayoutsZOrder.size();
        assert dest >= 0;
        
        int s = last-first+1;
        if (dest < first) {
            List<EntityLayoutDefault> subList =
                alLayoutsZOrder.subList(dest, last+1);
            Collections.rotate(subList, s);
        }
    }

    
    

    /**
     * Moves the block first..last so it ends at dest, only when dest lies after the block.
     * Example: [A,B,C,D,E] with first 1, last 2, dest 4 rotates [B,C,D,E] by -2 and gives
     * [A,D,E,B,C].
     */
    void shiftRangeDown (int first, int last, int dest) {

        assert first>=0 && last >= first && last < alLayoutsZOrder.size();
        assert dest < alLayoutsZOrder.size();
        
        int s = last-first+1;
        if (dest>last) {
            List<EntityLayoutDefault> subList =
                alLayoutsZOrder.subList(first, dest+1);
            
            Collections.rotate(subList, -s);
        }
    }

    

    /**
     * Places the new components next to their aggregate; components above are then moved to the
     * top of the aggregate's block. Listeners receive Z_ORDER from bringToFront as well as here
     * when isBelow is false.
     */
    void componentsAdded (EntityClient<?> aggr, Collection<? extends EntityClient> clients, 
                                                                        boolean isBelow) {

        shiftAboveOrBelow (defaultLayoutOf(aggr),
                                     clients, isBelow);

        if(!isBelow) bringToFront(clients);


        fireAspectChanged(Aspect.Z_ORDER);
    }


    /**
     * Moves the removed components to the front using whatever aggregate the first of them now
     * reports; with none, they go to index 0.
     */
    void componentsRemoved (EntityClient<?> aggr, Collection<? extends EntityClient> clients) {
        bringToFront(clients);

        fireAspectChanged(Aspect.Z_ORDER);
    }

    
    



    /**
     * Places the clients' blocks one after another directly before the fixed layout, or directly
     * after it when below is true, keeping their z-order. Each call returns the destination for
     * the next block.
     */
    void shiftAboveOrBelow (EntityLayout fixed, Collection<? extends EntityClient> clients, 
                                                        boolean below) {
        assert !clients.isEmpty() && !clients.contains(fixed.getClient());

        int dest = zOrder(fixed.getDefaultLayout());
        EntityLayoutDefault[] elds = layoutsInZOrderCopy(clients);

        for (EntityLayoutDefault eld : elds) {
            
            int[] range = aggregationZOrderRange(eld);
            dest = shiftRangeAboveOrBelow(range[0], range[2], dest, below);
        }
        
    }


    /**
     * Returns the index the next block should be placed against. Example, above: [F,y,c] with dest
     * 0 and block (2,2) gives [c,F,y] and returns 1, F's new index. Example, below: [c,F,y] with
     * dest 1 and block (0,0) gives [F,c,y] and returns 1, now c's index, so the next block goes
     * after c.
     */
    private int shiftRangeAboveOrBelow (int first, int last, int dest, boolean below) {
        assert first>=0 && last >= first && last < alLayoutsZOrder.size();
        assert dest >= 0 && dest < alLayoutsZOrder.size();

        int s = last-first+1;
        int destIndex = below
            ? dest+1
            : dest;
        if (dest < first) {
            List<EntityLayoutDefault> subList =
                alLayoutsZOrder.subList(destIndex, last+1);
            
            Collections.rotate(subList, s);
            // When the block was inserted in front of the destination, everything from there on
            // moved down by the block size.
            dest += s;

        } 
        else if (dest > last) {
            List<EntityLayoutDefault> subList =
                alLayoutsZOrder.subList(first, destIndex);
            
            Collections.rotate(subList, -s);
            
        } 
        
        return dest;
        
    }


    // Returns the z-order indices of the topmost component, the entity itself
    // and the bottommost component of the entity's aggregation.
    private int[] aggregationZOrderRange(EntityLayoutDefault eld) {

        int compsAboveCount = 0;
        int compsBelowCount = 0;
        
        Entity<?> entity = eld.entity();

        // Each component counts with all of its own nested components, so the range covers the
        // whole nested block on each side.
        for (ASAggregate<? extends EntityClient> agg: entity.getType().aggregateTypes){

            for (EntityClient comp: entity.associationFor(agg)){

                int s = comp.e().componentsAllAndMeCount();

                if (agg.getTargetAssociationType().isBelow())
                    compsBelowCount += s;
                else
                    compsAboveCount += s;
            }
        }
        
        int i = zOrder(eld);
        
        return new int[] { i - compsAboveCount, i, i + compsBelowCount };
    }
    
    
    /**
     * A snapshot is needed because the moves that follow reorder the same list the filtered view
     * walks.
     */
    private EntityLayoutDefault[] layoutsInZOrderCopy (Collection<? extends EntityClient> clients) {
        
        EntityLayoutDefault[] elds = new EntityLayoutDefault[clients.size()];
        
        int i=0;
        for (EntityLayoutDefault eld : layoutsInZOrder(clients)) {
            
            elds[i++] = eld;
        }
        
        return elds;
    }

    
    /**
     * Entities without an aggregate, in z-order; these are the roots for adjustZOrder and showAll.
     */
    private ArrayList<EntityLayoutDefault> topLevelNodes() {

        ArrayList<EntityLayoutDefault> topLevelNodes = new ArrayList<EntityLayoutDefault>();

        for (EntityLayoutDefault eld : alLayoutsZOrder) {

            if (eld.entity().aggregate()==null)
                topLevelNodes.add(eld);
        }
        return topLevelNodes;
    }

    

    
    /**
     * Linear search; returns -1 for a layout not in the list.
     */
    private int zOrder (EntityLayoutDefault eld) {

        return this.alLayoutsZOrder.indexOf(eld);
    }

    
    /**
     * Removing first and only then reading the fixed index keeps the insert position right when
     * toBeMoved was in front of fixed.
     */
    private void setAfter(EntityLayoutDefault fixed, EntityLayoutDefault toBeMoved){
        boolean success =
            this.alLayoutsZOrder.remove(toBeMoved);
        
        int fixedIndex = zOrder(fixed);
        assert success && fixedIndex>=0;
        alLayoutsZOrder.add((fixedIndex+1), toBeMoved);
    }


    private void setBefore(EntityLayoutDefault fixed, EntityLayoutDefault toBeMoved){
        boolean success =
            this.alLayoutsZOrder.remove(toBeMoved);

        int fixedIndex = zOrder(fixed);
        assert success && fixedIndex>=0;
        alLayoutsZOrder.add(fixedIndex, toBeMoved);
    }


    /**
     * Places the layout directly after its aggregate when it is a component below, or directly
     * before it otherwise, then does the same for its own components so every nested block forms
     * around its parent's new position.
     */
    private void adjustZOrder(EntityLayoutDefault eld){
        
        Entity.Aggregation aggregation = eld.entity().aggregation().get() ;
        
        EntityClient aggregate = aggregation.getAggregate();
        
        EntityLayoutDefault aggrLayout = defaultLayoutOf(aggregate);
        
        if(aggrLayout!=null){
    
            if(aggregation.isComponentBelow()){
                setAfter(aggrLayout, eld);
            }else{
                setBefore(aggrLayout, eld);
            }
        }
        for (EntityClient comp: eld.entity().components()) {
            adjustZOrder(defaultLayoutOf(comp));
        }
    }


    /**
     * Rebuilds the aggregation blocks under every top-level entity; top-level entities keep their
     * places, only their components move.
     */
    public void adjustZOrder (){

        for(EntityLayoutDefault eld : topLevelNodes()){

            for(EntityClient comp : eld.entity().components()){

                adjustZOrder(defaultLayoutOf(comp));
            }

        }
    }

    

    public void setDisplayModeRecursively (EntityLayout.DisplayMode displayMode, EntityClient<?> client) {
        setDisplayModeRecursively(displayMode, Collections.singleton(client));
        
    }

    /**
     * Applies the mode to each client and, through the nested call, to all its descendants.
     * DISPLAY_MODE is fired once per call, so nested calls fire it as well.
     */
    public void setDisplayModeRecursively (EntityLayout.DisplayMode displayMode, Collection<? extends EntityClient> clients) {
        
        
        for (EntityClient<?> client : clients) {
            
            EntityLayout el = layoutOf(client);
            
            if (el!=null) {
                el.setDisplayMode(displayMode);
                
                ArrayList<EntityClient<?>> components = client.e().components();
                setDisplayModeRecursively(displayMode, components);
            }
        }
        
        fireAspectChanged(Aspect.DISPLAY_MODE);

    }
    
    

    public void setVisibleRecursively (boolean show, EntityClient<?> client) {
        setVisibleRecursively(show, Collections.singleton(client));
        
    }

    /**
     * Components are handled by the nested call before their parent's layouts are changed, so
     * their visibility events come first; an empty component list is skipped to avoid sending an
     * event for nothing.
     */
    public void setVisibleRecursively (boolean show, Collection<? extends EntityClient> clients) {
        
        ArrayList<EntityLayout> lts = new ArrayList<>(clients.size());
        
        for (EntityClient<?> client : clients) {
            EntityLayout el = layoutOf(client);
            
            if (el!=null) {
                lts.add(el);
            
                ArrayList<EntityClient<?>> components = client.e().components();

                if (!components.isEmpty()) {
                    setVisibleRecursively(show, components);
                }
            }
        }
        
        setLayoutsVisible(show, lts);
    }
    
    
    /**
     * Sets each layout's flag, then reports the same set of layouts to listeners in one event.
     */
    void setLayoutsVisible (boolean show, Iterable<EntityLayout> lts) {
        
        for (EntityLayout el : lts) {
            el.setVisible(show);
        }

        fireClientsVisibilityChanged(show, lts);
    }


    /**
     * A client without a layout in this view ends in a NullPointerException when its layer is set.
     */
    public void setLayer (int layer, EntityClient... someClients)
    throws IllegalArgumentException, NullPointerException {
        
        
        for (EntityClient ec : someClients) {
            EntityLayoutDefault eld = this.mpLayouts.get(ec);
            eld.setLayer(layer);
        }
    }
  
    
    @Override
    public String toString(){
        return sName;
    }
    
    void incrementDirtyRoutingCount() {

        ++dirtyRoutingCount;
    }


    /**
     * Clearing both counts lets the timer treat the next change as a fresh burst.
     */
    void resetDirtyRoutingCount() {

        dirtyRoutingCount = oldDirtyRoutingCount = 0;
    }


    /**
     * Each top-level layout adds itself and whatever its show call collects to the list, so the
     * whole network is shown with a single visibility event.
     */
    public void showAll() {

        ArrayList<EntityLayout> nodesToShow = new ArrayList<EntityLayout>();
   
        for (EntityLayoutDefault eld : topLevelNodes()) {

            eld.getCurrentLayout ().show(nodesToShow);
        }

        setLayoutsVisible(true, nodesToShow);
    }

    
    /**
     * Fails an assertion for a client without a layout in this view.
     */
    public List<EntityLayout> collectLayouts(Collection<? extends EntityClient> clients) {
        
        ArrayList<EntityLayout> result = new ArrayList<EntityLayout>();
        
        for (EntityClient client: clients) {
            result.add(layoutOf(client));
        }
        
        return result;
    }
    
    
    public static List<EntityClient<?>> collectClients(Collection<? extends EntityLayout> layouts) {
        
        ArrayList<EntityClient<?>> result = new ArrayList<EntityClient<?>>();
        
        for (EntityLayout layout: layouts) {
            result.add(layout.getClient());
        }
        
        return result;
    }
    
    
    
    <T extends EntityClient> void setHidden (EntityType<T> type, boolean hidden) {
        setHiddenType(type, hidden);
    }
    
    /**
     * Looks up the entity type registered for the client class in the network, then checks it
     * against the hidden set.
     */
    public <T extends EntityClient> boolean isHidden (Class<T> clientClass) {
        return isHidden(network().<T>typeOf(clientClass));
    }
    
    <T extends EntityClient> boolean isHidden (EntityType<T> type) {
        return hsHiddenTypes.contains(type);
    }
    
    
    
    public void setHidden (AssociationType<? extends EntityClient> assoc, boolean hidden) {
        setHiddenType(assoc, hidden);
    }
    
    
    /**
     * Set.add and Set.remove report whether the set changed, so DISPLAY_MODE fires only on a real
     * change; hiding an already hidden type does nothing.
     */
    private void setHiddenType (TypesTreeNode type, boolean hidden) {
        if (hidden ? hsHiddenTypes.add(type) : hsHiddenTypes.remove(type)) {
            fireAspectChanged(Aspect.DISPLAY_MODE);
        }
    }
    
    
    public boolean isHidden (AssociationType<? extends EntityClient> assoc) {
        return hsHiddenTypes.contains(assoc);
    }

    
    /**
     * Passing the policy that is already in use does nothing. Otherwise the old implementation is
     * released before a new one bound to this view replaces it, and the routes are marked dirty
     * for the timer.
     */
    public void setRoutingPolicy(RoutingPolicy newRoutingPolicy) {
        if (newRoutingPolicy==null
                || newRoutingPolicy==this.routingPolicyImpl.getMyPolicy()) return;
        if (this.routingPolicyImpl!=null) {
            this.routingPolicyImpl.release();
        }
        this.routingPolicyImpl = newRoutingPolicy.createRoutingPolicyImpl (this);
        incrementDirtyRoutingCount();
        fireAspectChanged(Aspect.ROUTING_POLICY);
    }

    
    public RoutingPolicyImpl routingPolicyImpl() {
        return this.routingPolicyImpl;
    }


    /**
     * Route queries are answered by the current policy implementation, so their results change
     * after setRoutingPolicy.
     */
    AssociationPath getPath(Link l) {
        return routingPolicyImpl().getPath(l);
    }
    
    
    AssociationPath getPath(EntityLayout from, EntityLayout to, Association<? extends EntityClient> a) {
        return getPath(new Link(from, to, a));
    }
    
    
    AssociationPath getPath(EntityLayout from, Point endPos) {
        return routingPolicyImpl().getPath(from, endPos);
    }
    

    Link findLinkUnder (Point logicalCoord) {
        return routingPolicyImpl().findLinkUnder(logicalCoord);
    }

    
    
    /**
     * Created on the first registration and dropped again when the last listener is removed, which
     * is why both fire methods check for null.
     */
    private EventListenerList listenerList = null;
    
    public void addNetworkLayoutListener(Listener l) {
        if(listenerList==null) listenerList = new EventListenerList();
        listenerList.add(Listener.class, l);
    }
    

    public void removeNetworkLayoutListener(Listener l) {
        if(listenerList==null) return;
        listenerList.remove(Listener.class, l);
        if(listenerList.getListenerCount()==0) listenerList=null;
    }

    
    public void fireAspectChanged(Aspect aspect) {

        // Route recalculations report ROUTING, so they do not mark the network as modified.
        if (aspect!=Aspect.ROUTING) {
            network().setNetworkChanged(true);
        }
        
        if(listenerList==null) return;
        
        Object[] listeners = listenerList.getListeners(Listener.class);
        
        for(int i=0, s=listeners.length;  i<s;  i++){
            ((Listener)listeners[i]).aspectChanged(aspect);
        }
        
    }

    
    public void fireClientsVisibilityChanged(boolean isVisible, Iterable<EntityLayout> lts) {

        network().setNetworkChanged(true);

        if (listenerList==null) return;

        Object[] listeners = listenerList.getListeners(Listener.class);

        for (int i=0, s=listeners.length;  i<s;  i++){
            ((Listener)listeners[i]).clientsVisibilityChanged(isVisible, lts);
        }

        // After notifying listeners the dirty count is raised, so the timer schedules a route
        // recalculation for the new visibility.
        incrementDirtyRoutingCount();
    }

    
    /**
     * Runs the route calculation on a worker thread; done runs on the Swing event thread, where
     * the timer that starts and cancels it also runs.
     */
    private class RoutingUpdater extends SwingWorker<Object,Object> {
        
        @Override
        protected Object doInBackground() throws Exception {
            NetworkLayout.this.routingPolicyImpl.calculateRoutes();
            return null;
        }

        @Override
        protected void done() {
            // get rethrows a cancellation or a failure of the calculation; in either case the
            // results are not committed and no ROUTING event is sent.
            try {
                get();
            } catch (CancellationException | InterruptedException | ExecutionException e) {
                return;
            }
            NetworkLayout.this.routingPolicyImpl().commitCalculateRoutes();
            NetworkLayout.this.fireAspectChanged(NetworkLayout.Aspect.ROUTING);
        }
    }

    /**
     * Set and cleared only by the timer callback; it holds the worker that may still be running so
     * a new burst of changes can cancel it.
     */
    private RoutingUpdater routingUpdater;    


}
