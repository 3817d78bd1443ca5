/*
 * Hosts one NetworkEditor for a single NetworkLayout inside a scroll pane and serves as that
 * editor's context for actions. Its lookup merges three sources: the network's own lookup, the
 * panel itself and a selection content. updateSelectionLookup refills the selection content with
 * the selected clients plus Deletable, Hideable and Showable callbacks that act on the current
 * selection. The panel listens to the network, the layout and the Savable lookup result, and turns
 * their changes into title updates, repaints, z-order updates or closing. release() must be called
 * when the panel is discarded, because it undoes the three registrations made in the constructor.
 */
package de.zalvitro.network;

import de.zalvitro.network.actions.Deletable;
import de.zalvitro.network.actions.Hideable;
import de.zalvitro.network.actions.NetworkEditorAutoAddToggleAction;
import de.zalvitro.network.actions.Pastable;
import de.zalvitro.network.actions.Savable;
import de.zalvitro.network.actions.Showable;
import de.zalvitro.network.routing.Link;
import de.zalvitro.network.uiservice.PrintUtilities;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerException;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * This is the scrollable panel on which the NetworkEditor is placed.
 * Contains a Lookup, to show whether the Network has changed or not.
 */
public class NetworkEditorPanel extends JScrollPane implements Network.Listener, NetworkLayout.Listener, LookupListener, Lookup.Provider, Pastable {

    private final NetworkEditor editor;
    /**
     * Filled only by updateSelectionLookup. Each call replaces the whole content.
     */
    private final InstanceContent selectionLookupContent;
    /**
     * A ProxyLookup merges the three lookups, so actions see the network's Savable alongside the
     * panel and the selection callbacks.
     */
    private final Lookup lookup;
    /**
     * Kept as a field so release() can remove the listener. A change in Savable presence is what
     * refreshes the change indicator in the title.
     */
    private final Lookup.Result<Savable> lookupResultSavable;
    
    private boolean indicateIncompleteness;
    private boolean autoAddNewEntities;
    private boolean displayHiddenEntities;
    /**
     * Starts with only the types root path. It is replaced by rememberExpansionsAndSelections.
     */
    private ArrayList<TreePath> expandedTypes;
    private TreePath[] selectedTypes;
    private boolean docked;

    /**
     * The editor is created first because network() and networkLayout() delegate to it. The
     * initial auto-add flag mirrors the toggle action's current selected state. The final call
     * makes the layout's visible entities appear in their z-order.
     */
    NetworkEditorPanel(NetworkLayout netLayout) {
        this.editor = new NetworkEditor(netLayout, this);
        netLayout.addNetworkLayoutListener(this);
        network().addNetworkListener(this);
        selectionLookupContent = new InstanceContent();
        lookup = new ProxyLookup(
                new Lookup[] {network().getLookup(),
                        Lookups.singleton(this), // this is the NetworkEditorPanel
                        new AbstractLookup(selectionLookupContent)});
        lookupResultSavable = lookup.lookupResult(Savable.class);
        lookupResultSavable.addLookupListener(this);
        setViewportView(editor);
        expandedTypes = new ArrayList<>(1);
        expandedTypes.add(network().typesRootPath());
        selectedTypes = new TreePath[]{};
        indicateIncompleteness = false;
        autoAddNewEntities = application().getAction(NetworkEditorAutoAddToggleAction.class).isActionSelected();
        displayHiddenEntities = false;
        editor.setVisible(true, networkLayout().layoutsVisibleInZOrder());
    }

    /**
     * Removes the lookup, network and layout listeners added in the constructor. Without this, the
     * network and layout would keep notifying a discarded panel.
     */
    public void release() {
        lookupResultSavable.removeLookupListener(this);
        network().removeNetworkListener(this);
        editor.networkLayout().removeNetworkLayoutListener(this);
    }
    
    @Override
    public void resultChanged(LookupEvent ev) {
        application().getUIProvider().updateNetworkTitleTooltipAndChangeIndicator(this);
    }
    
    public void detach() {
    }

    void rememberExpansionsAndSelections(TypesTree tree) {
        selectedTypes = tree.getSelectionPaths();
        // getExpandedDescendants returns null when the root is not expanded. That case is stored
        // as an empty list, so a later restore leaves everything collapsed.
        Enumeration<TreePath> expanded = tree.getExpandedDescendants(network().typesRootPath());
        expandedTypes = expanded == null ? new ArrayList<>(0) : Collections.list(expanded);
    }
    
    void restoreExpansionsAndSelections(TypesTree tree) {
        // The root is collapsed first, so only the remembered paths are expanded again. Selection
        // is applied last, after the paths exist in expanded form.
        tree.collapsePath(network().typesRootPath());
        for (TreePath treePath : expandedTypes) {
            tree.expandPath(treePath);
        }
        tree.setSelectionPaths(selectedTypes);
    }
    
    @Override
    public Lookup getLookup() {
        return lookup;
    }

    public void setAutoShowNewEntities(boolean autoShowNewEntities) {
        this.autoAddNewEntities = autoShowNewEntities;
    }

    public boolean isAutoShowNewEntities() {
        return autoAddNewEntities;
    }

    /**
     * Both the types palette and the editor render the incompleteness indication, so both are
     * repainted.
     */
    public void setIndicateIncompleteness(boolean indicateIncompleteness) {
        this.indicateIncompleteness = indicateIncompleteness;
        application().getTypesPalettePanel().repaint();
        editor.repaint();
    }

    public boolean isIndicateIncompleteness() {
        return indicateIncompleteness;
    }
    
    NetworkEditor networkEditor() { return editor; }
    public Network network() { return editor.network(); }
    public NetworkLayout networkLayout() { return editor.networkLayout(); }
    public NetworkApplication application() { return network().application(); }

    /**
     * Accepts every selection unconditionally, whatever entities are passed.
     */
    boolean acceptAndProceed(Collection<Entity<?>> selectedEntities) {
        return true;
    }
    
    public boolean isDocked() {
        return docked;
    }
    
    public void setDocked(boolean docked) {
        this.docked = docked;
    }
    
    /**
     * Returns the currently visible area of this network editor in logical coordinates
     * @return Rectangle representing the bounding box of the current view.
     */
    public Rectangle visibleLogicalBounds() {
        return editor.visibleLogicalBounds();
    }
    
    /**
     * Static, so a single position is shared by every panel. paste() consumes it once and then
     * sets it back to null.
     */
    static Point ContextMenuPos = null; // set by storeContextMenuPos and consumed by paste, so that pasting takes place at the context menu position
    
    public void storeContextMenuPos(JPopupMenu popup) {
        // The popup's top-left corner, point (0,0), is converted into the editor's logical
        // coordinates.
        ContextMenuPos = networkEditor().convertComponentToLogicalCoords(popup, new Point(0,0));
    }
    
    public void showAllEntities() {
        networkLayout().showAll();
    }

    public boolean isDisplayHiddenEntities() {
        return displayHiddenEntities;
    }

    public void setDisplayHiddenEntities(boolean selected) {
        displayHiddenEntities = selected;
        // Firing DISPLAY_MODE reaches this panel's own layout listener, which repaints.
        networkLayout().fireAspectChanged(NetworkLayout.Aspect.DISPLAY_MODE);
    }
    
    public void selectAllEntities() {
        editor.selectAll();
    }
    
    public void deselectAllEntities() {
        editor.changeSelection(Collections.emptyList(), false, false);
    }
    
    // SELECTION
    
    void updateSelectionLookup() {
        // Three cases are handled. When entities are selected, all three callbacks are offered
        // regardless of their current display mode. When only a link is selected, a delete
        // callback plus either hide or show is offered, depending on the link target's mode. When
        // nothing is selected, the content stays empty.
        List<EntityClient<?>> selected = networkEditor().selectedClients();
        selectionLookupContent.set(selected, null);
        if (selected.isEmpty()) {
            Link selectedLink = networkEditor().getSelectedLink();
            if (selectedLink != null) {
                selectionLookupContent.add((Deletable)this::deleteSelectedAssociation);
                // Only a notHidden target offers hiding. Any other mode, including
                // linksHiddenOnly, offers showing.
                if (selectedLink.getTo().getDisplayMode() == EntityLayout.DisplayMode.notHidden)
                    selectionLookupContent.add((Hideable) this::hideSelectedAssociation);
                else
                    selectionLookupContent.add((Showable) this::showSelectedAssociation);
            }
        } else {
            selectionLookupContent.add((Deletable)this::deleteSelectedEntities);
            selectionLookupContent.add((Hideable)this::hideSelectedEntities);
            selectionLookupContent.add((Showable)this::showSelectedEntities);
        }
    }
    
    // COPY & PASTE
    
    byte[] copyEntities(Collection<EntityClient<?>> clients) {
        return networkLayout().copyEntitiesWithDescendants(clients);
    }    
    
    List<EntityClient> pasteEntities(byte[] buffer, Point pastePos) {
        ByteArrayInputStream underlyingStream = new ByteArrayInputStream(buffer);
        try {
            // Entities are loaded into this network and layout at pastePos.
            return network().loadIntoFrom(underlyingStream, pastePos, networkLayout());
        } catch (IOException | ClassNotFoundException | IllegalAccessException | InstantiationException | XMLStreamException | TransformerException ex) {
            // On any load failure the user sees an error dialog and an empty list is returned, so
            // paste() proceeds with no entities.
            application().showErrorDialog(this, "ERROR-PasteEntities", ex);
            return Collections.emptyList();
        }
    }  
    
    public void copy(Collection<EntityClient<?>> selected) {
        application().setCopyBuffer(copyEntities(selected));
    }

    /**
     * Without a copy buffer, paste returns early and no undo snapshot is taken. The snapshot is
     * saved before loading so that undo removes the pasted entities. The position is chosen in
     * order: the stored context-menu position, which is consumed; the mouse position over the
     * editor; and finally panel point (120,120) converted to logical coordinates.
     */
    @Override
    public void paste() {
        if (application().getCopyBuffer() == null)
            return;
        network().getUndoManager().saveSnapshot(network(), "Paste");
        Point pastePos;
        if (ContextMenuPos == null) { // no context menu position defined
            // getMousePosition yields null when the pointer is outside the editor, as when pasting
            // through a keyboard shortcut.
            pastePos = networkEditor().getMousePosition();
            if (pastePos == null) {
                pastePos = new Point(120,120);
                pastePos = networkEditor().convertComponentToLogicalCoords(this, pastePos);
            }
        } else { // take and clear context menu position
            pastePos = ContextMenuPos;
            ContextMenuPos = null;
        }
        List<EntityClient> pastedEntities = pasteEntities(application().getCopyBuffer(), pastePos);
        networkEditor().emulateShift(pastedEntities, new Point(0,0), true);
    }
    
    // POSSIBLE ACTIONS
    
    private void deleteSelectedEntities() {
        assert networkEditor().getSelectedLink() == null; // make sure that changes are done to only one type of display
        Collection<Entity<?>> entities = networkEditor().selectedEntities();
        // Either check returning false aborts before the snapshot, so a cancelled deletion leaves
        // no undo entry.
        if (!network().checkIfDeletionIsOK(entities))
            return; // user does not want the deletion to proceed
        if (!network().checkIncompletenessForDeletion(entities))
            return; // user does not want the deletion to proceed
        network().getUndoManager().saveSnapshot(network(), "Delete");
        ArrayList<Entity> toBeDeleted = new ArrayList<>(entities); // avoid CME
        toBeDeleted.forEach(Entity::delete);
    }

    private void hideSelectedEntities() {
        networkLayout().setDisplayModeRecursively(EntityLayout.DisplayMode.hidden, networkEditor().selectedClients());
    }

    private void showSelectedEntities() {
        networkLayout().setDisplayModeRecursively(EntityLayout.DisplayMode.notHidden, networkEditor().selectedClients());
    }

    /**
     * Acts only when no entity is selected. It removes the link's target client from the link's
     * association and then clears the link selection.
     */
    private void deleteSelectedAssociation() {
        Collection<Entity<?>> entities = networkEditor().selectedEntities();
        if (entities.isEmpty()) { // assoc selected
            Link selLink = networkEditor().getSelectedLink();
            if (selLink != null) {
               network().getUndoManager().saveSnapshot(network(), "Delete Link");
               selLink.getAssoc().remove(selLink.getTo().getClient());
               networkEditor().setSelectedLink(null);
            }
        }
    }
    
    private void hideSelectedAssociation() {
        Link selLink = networkEditor().getSelectedLink();
        if (selLink != null) {
            EntityLayout target = selLink.getTo();
            // Only a notHidden target is switched, to linksHiddenOnly. The link selection is
            // cleared in every case.
            if (target.getDisplayMode() == EntityLayout.DisplayMode.notHidden)
                networkLayout().setDisplayModeRecursively(EntityLayout.DisplayMode.linksHiddenOnly, target.getClient());
            networkEditor().setSelectedLink(null);
        }
    }

    private void showSelectedAssociation() {
        Link selLink = networkEditor().getSelectedLink();
        if (selLink != null) {
            EntityLayout target = selLink.getTo();
            // Sets the target and, through the recursive call, its descendants back to notHidden.
            networkLayout().setDisplayModeRecursively(EntityLayout.DisplayMode.notHidden, target.getClient());
            networkEditor().setSelectedLink(null);
        }
    }
    
    public void cloneMe() {
        // The new editor shares this panel's layout object, so layout changes show in both
        // editors.
        network().createNetworkEditor(editor.networkLayout());
    }
    
    public void printEditor() {
        PrintUtilities.printComponent(editor);
    }
    
    public void closeMe(boolean confirmIfLastEditorOnChangedNetwork) {
        // The flag asks the UI provider to confirm when this is the last editor on a changed
        // network. A deleted layout closes with false.
        application().getUIProvider().closeNetworkEditor(this, confirmIfLastEditorOnChangedNetwork);
    }
    
    public void dockOrUndock() {
        application().getUIProvider().dockingNetworkEditor(this);
    }

    @Override
    public void aspectChanged(Network.Aspect aspect) {
        // Only FILE_CHANGED is handled. Other network aspects are ignored.
        switch(aspect) {
            case FILE_CHANGED ->
                application().getUIProvider().updateNetworkTitleTooltipAndChangeIndicator(this);
        }
    }

    @Override
    public void aspectChanged(NetworkLayout.Aspect aspect) {
        // Routing and display-mode changes only need a repaint. A deleted layout closes this panel
        // without any confirmation.
        switch(aspect) {
            case NAME ->
                application().getUIProvider().updateNetworkTitleTooltipAndChangeIndicator(this);
            case BACKGROUND_COLOR ->
                editor.setBackground(networkLayout().getBackgroundColor());
            case Z_ORDER ->
                editor.updateZOrder();
            case ROUTING ->
                repaint();
            case ROUTING_POLICY ->
                repaint();
            case DISPLAY_MODE ->
                repaint();
            case DELETED ->
                closeMe(false);
        }
    }

    @Override
    public void clientsVisibilityChanged(boolean show, Iterable<EntityLayout> layouts) {
        // Forwards shown or hidden layouts so the editor adds or removes their components.
        editor.setVisible(show, layouts);
    }
}
