package de.zalvitro.network;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTabbedPane;

/** A custom tab that can be added to {@link EntityEditor EntityEditors}.
 * Subclasses create the tab's component and transfer data between it and the
 * client.
 * @param <T> The client type to which this tab belongs */
public abstract class CustomEditorTab<T extends EntityClient> {
  private EntityEditor<T> myEntityEditor;
  private T client;
  private Component customComponent;
  /** @see #markError */
  private boolean isError;
  /** @see #markEdited */
  private boolean isEdited = false;

  /**
   * Protected, so only subclasses can create tabs.
   */
  protected CustomEditorTab() {}
  
  /** Remembers the editor using this tab and creates the custom component.
   * @param entityEditor the editor using it */
  void initializeCustomComponent(EntityEditor<T> entityEditor) {
    // The editor is stored before the component is created, so createCustomComponent() can already
    // use getEntityEditor().
    this.myEntityEditor = entityEditor;
    customComponent = createCustomComponent();
  }
  
  /** The editor in which this tab is being used.
   * @return the entity editor showing this tab */
  public EntityEditor<T> getEntityEditor() { return myEntityEditor; }
  
  /** Creates the user interface of this tab. Called on initialisation.
   * @return the component of this tab */
  protected abstract Component createCustomComponent();
  
  /** Updates the user interface of this tab from {@link #getClient()}. */
  protected abstract void updateUI();
  
  /** Transfers the content of the user interface to the client.
   * @return whether the new values were accepted by the client */
  protected abstract boolean accept();
  
  /** Called by {@link #setModel(de.zalvitro.network.Entity)} after the client is
   * set. Possible use is to register own listeners. By default, empty
   * implementation. */
  protected void clientSet() {}
  
  /** Called by {@link #release()} before the client is released. Possible use
   * is to remove the listeners of your custom code. By default, empty
   * implementation. */
  protected void clientRelease() {}
  
  /** The client whose attributes shall currently be edited. */
  public final T getClient() { return client; }
  
  /** Called if this tab is initialized with a new entity. Saves its client, so
   * that it is available through {@link #getClient()}, then calls
   * {@link #clientSet}. */
  void setModel(Entity<T> entity) {
    // The client is assigned before the hook runs, so clientSet() can use getClient().
    client = entity.client();
    clientSet();
  }
  
  /** Called if this tab is released by the entity editor. Calls
   * {@link #clientRelease}, then drops the client. */
  void release() {
    // The hook runs while getClient() still returns the client, so listeners can be removed from
    // it.
    clientRelease();
    client = null;
  }
  
  /** Encloses the tab title in "--" if the error flag was set and
   * {@code isErrorNew} is false.
   * @param isErrorNew the new error state */
  protected void markError(boolean isErrorNew) {
    if (this.isError && !isErrorNew) {
      int i = tabIndex();
      JTabbedPane tabPane = tabPane();
      String t = tabPane.getTitleAt(i);
      tabPane.setTitleAt(i, "--" + t + "--");
    }
  }
  
  /** Hook for marking this tab as edited; currently without visible effect.
   * @param isEditedNew the new edited state */
  protected void markEdited(boolean isEditedNew) {
    if (isEdited || isEditedNew) {}
  }
  
  /** The component containing the user interface of this custom tab, as
   * created by {@link #createCustomComponent()}. */
  protected Component customComponent() { return customComponent; }
  
  /** Returns only a fixed HTML prefix for error titles. */
  private String errorTitle() {
    return "<html><";
  }
  
  /** Returns the tab pane containing the custom component, or null if its
   * parent is not a tab pane. */
  private JTabbedPane tabPane() {
    Container par = customComponent().getParent();
    // Returns null while the component is not inside a tab pane.
    if (par instanceof JTabbedPane) {
      return (JTabbedPane) par;
    } else return null;
  }
  
  /** Returns the index of this tab, or -1 if it is not added to a tab pane. */
  private int tabIndex() {
    JTabbedPane tp = tabPane();
    if (tp == null) {
      return -1;
    } else return tp.indexOfComponent(customComponent);
  }
  
}
