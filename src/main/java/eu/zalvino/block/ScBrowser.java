/*
 * Lets the user configure an SCETA block's collector in one of two modes: by picking a catalogue
 * product, or by typing the block parameters directly. Two radio buttons switch between the modes.
 * Picking a manufacturer fills the product list from a catalogue accessor shared by all instances.
 * Picking a product shows its data sheet, writes its six-digit id into sp1 and writes its values
 * into bp1..bp5 of the editor's user inputs. updateGUI rebuilds the panel from the block's saved
 * sp1, and accept refuses to close in catalogue mode while no product is selected.
 */
package eu.zalvino.block;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.EntityEditor;
import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.UserInputs;

import eu.zalvino.block.ProductAccessor.Manufacturer;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Custom editor panel for the {@link SCETA} block.
 * <p>
 * This panel shows solar collector choices in a list box. The choices are specified in the
 * fixed-record catalogue {@index "data/st/solar_collectors.dat"} (read by {@link ProductAccessor}).
 * When a collector is chosen, the string parameter (sp1) is set to its six-digit product id and
 * the block parameters bp1..bp5 are set to its data.
 * <p>
 * Alternatively, collector parameters can be specified in the bpn parameters. If so, then the
 * string parameter (sp1) is set to 000000 and the chosen parameters are set to it as block
 * parameters.
 */
public class ScBrowser extends javax.swing.JPanel {

  private static final long serialVersionUID = 4418021760339581251L;

  /** Catalogue path, relative to the INSEL core folder. */
  private static final String CATALOGUE = "data/st/solar_collectors.dat";

  /**
   * Field offsets in a catalogue record: manufacturer, product name, product id, then the
   * block parameters bp1..bp5 (optical efficiency, total efficiency, a1, a2, capacity factor).
   * The first two records are headers. Records end with a single line feed.
   */
  private static final int[] RECORD_OFFSETS = {0, 32, 64, 72, 82, 92, 102, 112, 122};

  /**
   * Creates the accessor only on the first construction, then reuses it for every later panel. It
   * must run before initComponents, because initComponents reads the manufacturer list from
   * CATALOGUE_ACCESSOR.
   */
  private static void initSharedCatalogue(NetworkApplication app) {
    if (CATALOGUE_ACCESSOR == null) { // init first time
      CATALOGUE_ACCESSOR = new ProductAccessor(app, CATALOGUE, 1, new String[0], RECORD_OFFSETS);
    }
  }

  /**
   * The tab supplies both the SCETA block being edited (getClient) and the entity editor whose
   * user inputs this panel writes to.
   */
  private final SCETA.Browser customEditorTab; // this tab

  /** Constructor */
  public ScBrowser(final SCETA.Browser custEditorTab) { // root is the editor tab
    customEditorTab = custEditorTab;
    // Must come before initComponents, which would otherwise dereference a null CATALOGUE_ACCESSOR
    // while filling the manufacturer list.
    initSharedCatalogue(custEditorTab.getEntityEditor().application());
    setPreferredSize(new Dimension(700, 500)); // size preferred
    initComponents();
    // The hint appears only in customize mode; updateEditableState later sets its visibility from
    // the selected mode.
    editingHint.setVisible(false);
  }

  /**
   * Writes sp1 into the editor's user inputs, not into the block itself, and validates the new
   * value at once. It is called with a real product id or with one of the SCETA markers
   * PRODUCT_UNDEFINED or CUSTOM_PARAMETERS.
   */
  private void setProductIdInEditor(String prodId) {
    SCETA sc = customEditorTab.getClient();
    UserInputs<SCETA> userInputs = customEditorTab.getEntityEditor().getUserInputs();
    Attribute<String> userInputProdId = userInputs.attribute(sc.sp1);
    userInputProdId.set(prodId);
    userInputs.checkValue(userInputProdId);
  }

  /**
   * A ButtonGroup allows at most one selected radio button, so any state other than "provide
   * parameters" counts as catalogue mode.
   */
  boolean inCustomizeMode() {
    return provideParamsRB.isSelected();
  }

  private void initComponents() {
    // Builds every component and wires the listeners. modeChanged, manufacturerChanged and
    // productChanged are the only routes by which user actions reach the block's attributes.
    modeButtonGroup = new ButtonGroup();
    modePanel = new javax.swing.JPanel();
    innerModePanel = new javax.swing.JPanel();
    chooseTypeRB = new javax.swing.JRadioButton();
    provideParamsRB = new javax.swing.JRadioButton();
    manufacturerPanel = new javax.swing.JPanel();
    final javax.swing.JScrollPane manufacturerScrollPane = new javax.swing.JScrollPane();
    manufacturerList = new javax.swing.JList();
    productPanel = new javax.swing.JPanel();
    final javax.swing.JScrollPane productScrollPane = new javax.swing.JScrollPane();
    productList = new javax.swing.JList();
    productLabel = new javax.swing.JLabel();
    manufacturerLabel = new javax.swing.JLabel();
    dataSheetPanel = new javax.swing.JPanel();
    featuresPanel = new javax.swing.JPanel();
    final javax.swing.JLabel etaOptLabel = new javax.swing.JLabel();
    etaOptFTF = new javax.swing.JFormattedTextField();
    final javax.swing.JLabel eta0Label = new javax.swing.JLabel();
    eta0FTF = new javax.swing.JFormattedTextField();
    final javax.swing.JLabel a1Label = new javax.swing.JLabel();
    a1FTF = new javax.swing.JFormattedTextField();
    final javax.swing.JLabel a2Label = new javax.swing.JLabel();
    a2FTF = new javax.swing.JFormattedTextField();
    final javax.swing.JLabel capacityLabel = new javax.swing.JLabel();
    capacityFTF = new javax.swing.JFormattedTextField();
    final javax.swing.JLabel productIdLabel = new javax.swing.JLabel();
    productIdTF = new javax.swing.JTextField();
    editingHint = new javax.swing.JLabel();

    innerModePanel.setLayout(new javax.swing.BoxLayout(innerModePanel, javax.swing.BoxLayout.Y_AXIS));

    // Both radio buttons share one ButtonGroup, so choosing one deselects the other. Each switch
    // therefore fires a SELECTED event on one button and a DESELECTED event on the other.
    modeButtonGroup.add(chooseTypeRB);
    chooseTypeRB.setText(i18n("ProductBrowser.Label.ChooseType"));
    chooseTypeRB.addItemListener(new java.awt.event.ItemListener() {
      @Override
      public void itemStateChanged(final java.awt.event.ItemEvent evt) {
        modeChanged(evt);
      }
    });
    innerModePanel.add(chooseTypeRB);

    modeButtonGroup.add(provideParamsRB);
    provideParamsRB.setText(i18n("ProductBrowser.Label.EditParam"));
    provideParamsRB.addItemListener(new java.awt.event.ItemListener() {
      @Override
      public void itemStateChanged(final java.awt.event.ItemEvent evt) {
        modeChanged(evt);
      }
    });
    innerModePanel.add(provideParamsRB);

    modePanel.add(innerModePanel);

    manufacturerPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(i18n("ProductBrowser.Title.Manufacturer")));
    // Caps the manufacturer panel's height at 230 while letting it grow freely in width.
    manufacturerPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, 230));
    // Copies the entries into a model owned by this panel, so the list never holds the
    // DefaultListModel object returned by the shared accessor.
    final DefaultListModel manufacturers = new DefaultListModel();
    final DefaultListModel catalogueManufacturers = CATALOGUE_ACCESSOR.getManufacturerList();
    for (int i = 0; i < catalogueManufacturers.size(); i++) {
      manufacturers.addElement(catalogueManufacturers.get(i));
    }
    manufacturerList.setModel(manufacturers);
    manufacturerList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    manufacturerList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
      @Override
      public void valueChanged(final javax.swing.event.ListSelectionEvent evt) {
        manufacturerChanged(evt);
      }
    });
    manufacturerScrollPane.setViewportView(manufacturerList);

    final javax.swing.GroupLayout manufacturerPanelLayout = new javax.swing.GroupLayout(manufacturerPanel);
    manufacturerPanel.setLayout(manufacturerPanelLayout);
    manufacturerPanelLayout.setHorizontalGroup(manufacturerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(manufacturerPanelLayout.createSequentialGroup().addContainerGap().addComponent(manufacturerScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 234, Short.MAX_VALUE).addContainerGap()));
    manufacturerPanelLayout.setVerticalGroup(manufacturerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(manufacturerPanelLayout.createSequentialGroup().addComponent(manufacturerScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 107, Short.MAX_VALUE).addContainerGap()));

    productPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(i18n("ProductBrowser.Title.Product")));
    // Starts empty. manufacturerChanged refills this same DefaultListModel through the accessor,
    // which is why that method casts the model back to DefaultListModel.
    productList.setModel(new DefaultListModel());
    productList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    productList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
      @Override
      public void valueChanged(final javax.swing.event.ListSelectionEvent evt) {
        productChanged(evt);
      }
    });
    productScrollPane.setViewportView(productList);

    final javax.swing.GroupLayout productPanelLayout = new javax.swing.GroupLayout(productPanel);
    productPanel.setLayout(productPanelLayout);
    productPanelLayout.setHorizontalGroup(productPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(productPanelLayout.createSequentialGroup().addContainerGap().addComponent(productScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 234, Short.MAX_VALUE).addContainerGap()));
    productPanelLayout.setVerticalGroup(productPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, productPanelLayout.createSequentialGroup().addComponent(productScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 107, Short.MAX_VALUE).addContainerGap()));

    productLabel.setFont(productLabel.getFont().deriveFont(20f));
    // A single space instead of empty text keeps the label's text height in the layout before any
    // product is shown.
    productLabel.setText(" ");

    manufacturerLabel.setText(" ");

    dataSheetPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(i18n("ProductBrowser.Title.Datasheet")));

    etaOptLabel.setText(i18n("ScBrowser.Label.EtaOpt"));

    etaOptFTF.setColumns(7);
    etaOptFTF.setEditable(false);
    // Three decimals are always shown, for example 0.8 displays as "0.800". The field is read-only
    // because its value comes from the catalogue.
    etaOptFTF.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.000"))));
    etaOptFTF.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

    eta0Label.setText(i18n("ScBrowser.Label.Eta0"));

    eta0FTF.setEditable(false);
    eta0FTF.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.000"))));
    eta0FTF.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

    a1Label.setText(i18n("ScBrowser.Label.a1"));

    a1FTF.setEditable(false);
    a1FTF.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.000"))));
    a1FTF.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

    a2Label.setText(i18n("ScBrowser.Label.a2"));

    a2FTF.setEditable(false);
    // a2 gets four decimals, so a small coefficient such as 0.0123 displays as "0.0123" rather
    // than being rounded to "0.012".
    a2FTF.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.0000"))));
    a2FTF.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

    capacityLabel.setText(i18n("ScBrowser.Label.Capacity"));

    capacityFTF.setColumns(7);
    capacityFTF.setEditable(false);
    // The "#0" pattern shows no decimals, so a capacity of 7.46 displays as "7".
    capacityFTF.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
    capacityFTF.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

    productIdLabel.setText(i18n("ScBrowser.Label.ProductId"));

    // A plain text field is used because the product id is a string whose leading zeros must be
    // kept.
    productIdTF.setEditable(false);
    productIdTF.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

    final javax.swing.GroupLayout dataSheetPanelLayout = new javax.swing.GroupLayout(dataSheetPanel);
    dataSheetPanel.setLayout(dataSheetPanelLayout);
    dataSheetPanelLayout.setHorizontalGroup(dataSheetPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(dataSheetPanelLayout.createSequentialGroup().addContainerGap().addGroup(dataSheetPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(etaOptLabel).addComponent(eta0Label).addComponent(a1Label).addComponent(a2Label)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(dataSheetPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false).addComponent(etaOptFTF, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(eta0FTF, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(a1FTF, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(a2FTF, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

    // Gives the four data-sheet fields one common width. Only etaOptFTF sets a column count (7),
    // so that count decides the width of the whole group.
    dataSheetPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {a1FTF, a2FTF, etaOptFTF, eta0FTF});

    dataSheetPanelLayout.setVerticalGroup(dataSheetPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(dataSheetPanelLayout.createSequentialGroup().addContainerGap().addGroup(dataSheetPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(etaOptLabel).addComponent(etaOptFTF, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(dataSheetPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(eta0Label).addComponent(eta0FTF, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(dataSheetPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(a1Label).addComponent(a1FTF, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(dataSheetPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(a2Label).addComponent(a2FTF, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

    featuresPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(i18n("ProductBrowser.Title.Features")));

    final javax.swing.GroupLayout featuresPanelLayout = new javax.swing.GroupLayout(featuresPanel);
    featuresPanel.setLayout(featuresPanelLayout);
    featuresPanelLayout.setHorizontalGroup(featuresPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(featuresPanelLayout.createSequentialGroup().addContainerGap().addGroup(featuresPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(capacityLabel).addComponent(productIdLabel)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(featuresPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false).addComponent(capacityFTF, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(productIdTF, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

    // Same linking for the features panel: capacityFTF's 7 columns fix the width of productIdTF
    // too.
    featuresPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {capacityFTF, productIdTF});

    featuresPanelLayout.setVerticalGroup(featuresPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(featuresPanelLayout.createSequentialGroup().addContainerGap().addGroup(featuresPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(capacityLabel).addComponent(capacityFTF, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(featuresPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(productIdLabel).addComponent(productIdTF, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

    editingHint.setFont(editingHint.getFont().deriveFont(20f));
    editingHint.setForeground(new java.awt.Color(153, 153, 153));
    editingHint.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    editingHint.setText(i18n("ProductBrowser.Label.EditParameterHint"));

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
    this.setLayout(layout);
    // Stacks, from top to bottom, the mode buttons, then the manufacturer and product lists side
    // by side, then the editing hint, then the product and manufacturer names, and finally the
    // data-sheet and features panels side by side.
    layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(modePanel, javax.swing.GroupLayout.DEFAULT_SIZE, 534, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addGap(17, 17, 17).addComponent(productLabel, 0, 0, Short.MAX_VALUE).addGap(18, 18, 18).addComponent(manufacturerLabel, 0, 0, Short.MAX_VALUE).addContainerGap()).addComponent(editingHint, javax.swing.GroupLayout.DEFAULT_SIZE, 534, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(dataSheetPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(manufacturerPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(featuresPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(productPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
    layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(modePanel, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(productPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(manufacturerPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addGap(7, 7, 7).addComponent(editingHint, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(productLabel).addComponent(manufacturerLabel)).addGap(18, 18, 18).addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false).addComponent(dataSheetPanel, javax.swing.GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(featuresPanel, javax.swing.GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
  }

  private String i18n(final String key) {
    // Looks up the text through the editor's application on every call, so it works only once
    // customEditorTab has been set.
    return customEditorTab.getEntityEditor().application().i18n(key);
  }

  /**
   * @return product id of catalogue data read by {@link ProductAccessor#readProductData},
   * six digits like {@code 000123}.
   */
  private static String productId(float[] data) {
    // Math.round on a float gives an int, so 122.6f becomes 123 and formats as "000123". Ids
    // longer than six digits keep all their digits and are not cut.
    return String.format("%06d", Math.round(data[0]));
  }

  private void productChanged(javax.swing.event.ListSelectionEvent evt) {
    // Ignores the intermediate events fired while a selection is still changing, so the catalogue
    // is read only once the selection settles.
    if (!evt.getValueIsAdjusting()) {
      int selectedIndex = productList.getSelectedIndex();
      Manufacturer manufacturer = (Manufacturer) manufacturerList.getSelectedValue();
      // Data stays null when no product row or no manufacturer is selected, for example right
      // after a clearSelection.
      float[] data = selectedIndex >= 0 && manufacturer != null
              ? CATALOGUE_ACCESSOR.readProductData(selectedIndex, manufacturer) : null;
      showDatasheet(manufacturer, data);
      // With no product, sp1 falls back to PRODUCT_UNDEFINED.
      setProductIdInEditor(data != null ? productId(data) : SCETA.PRODUCT_UNDEFINED); // set block string
                                                                                       // parameter
      updateParameters(data);
    }
  }

  /**
   * Shows the catalogue {@code data} of a product of {@code manufacturer}
   * or, if {@code data} is {@code null}, empties the data sheet.
   */
  private void showDatasheet(Manufacturer manufacturer, float[] data) {
    // Resets every label and field, so nothing from the previously chosen product stays visible.
    if (data == null) {
      manufacturerLabel.setText(" ");
      productLabel.setText(" ");
      manufacturerLabel.setToolTipText(null);
      productLabel.setToolTipText(null);
      etaOptFTF.setValue(null);
      eta0FTF.setValue(null);
      a1FTF.setValue(null);
      a2FTF.setValue(null);
      capacityFTF.setValue(null);
      productIdTF.setText("");
      return;
    }
    // The product name is taken from the accessor's most recent readProductData, not from data.
    // This method must therefore run right after reading the same product, as productChanged does.
    String product = CATALOGUE_ACCESSOR.getProductReadFromFile();
    manufacturerLabel.setText(manufacturer.toString());
    productLabel.setText(product);
    manufacturerLabel.setToolTipText(manufacturer.toString());
    productLabel.setToolTipText(product);
    // Indexes 1..5 of data hold the values in bp1..bp5 order; index 0 is the product id shown
    // below.
    etaOptFTF.setValue(data[1]);
    eta0FTF.setValue(data[2]);
    a1FTF.setValue(data[3]);
    a2FTF.setValue(data[4]);
    capacityFTF.setValue(data[5]);
    productIdTF.setText(productId(data));
  }

  private void manufacturerChanged(final javax.swing.event.ListSelectionEvent evt) {
    if (!evt.getValueIsAdjusting()) {
      // The selection is null after clearSelection; it is passed to the accessor as is.
      final Manufacturer manufacturer = (Manufacturer) manufacturerList.getSelectedValue();
      // Refills the visible product list in place. Any previous product selection is lost with the
      // old entries.
      CATALOGUE_ACCESSOR.updateProductList((DefaultListModel) productList.getModel(), manufacturer);
    }
  }

  private void modeChanged(ItemEvent evt) {
    // Reacts only to SELECTED, because the ButtonGroup also fires DESELECTED on the other button;
    // without this check each switch would be handled twice.
    if (evt.getStateChange() == ItemEvent.SELECTED) {
      if (inCustomizeMode()) { // allow editing block parameters
        // Marks sp1 so the block uses the typed bp values instead of a catalogue entry.
        setProductIdInEditor(SCETA.CUSTOM_PARAMETERS); // collector data is set as block params
      } else {
        setProductIdInEditor(SCETA.PRODUCT_UNDEFINED); // no collector selected
        // Clearing the selections fires productChanged with no selection, which sets sp1 to
        // PRODUCT_UNDEFINED again and leaves bp1..bp5 unchanged.
        productList.clearSelection();
        manufacturerList.clearSelection();
      }
      updateEditableState();
    }
  }

  private void updateEditableState() {
    boolean customize = inCustomizeMode();
    // In customize mode every catalogue widget is hidden and only the hint is shown; in catalogue
    // mode it is the other way round.
    manufacturerPanel.setVisible(!customize);
    productPanel.setVisible(!customize);
    manufacturerLabel.setVisible(!customize);
    productLabel.setVisible(!customize);
    dataSheetPanel.setVisible(!customize);
    featuresPanel.setVisible(!customize);
    editingHint.setVisible(customize);
    // *** customizable parameters must be enabled
    SCETA sc = customEditorTab.getClient();
    UserInputs<SCETA> userInputs = customEditorTab.getEntityEditor().getUserInputs();
    // bp1..bp5 are editable only in customize mode. In catalogue mode they are read-only and
    // change only through updateParameters.
    userInputs.setEditable(sc.bp1, customize);
    userInputs.setEditable(sc.bp2, customize);
    userInputs.setEditable(sc.bp3, customize);
    userInputs.setEditable(sc.bp4, customize);
    userInputs.setEditable(sc.bp5, customize);
  }

  /** Sets bp1..bp5 to the catalogue {@code data} of the chosen collector. */
  private void updateParameters(final float[] data) {
    // With no product there is nothing to copy, so the editor keeps its current bp values.
    if (data == null) {
      return;
    }
    SCETA sc = customEditorTab.getClient();
    EntityEditor<SCETA> entityEditor = customEditorTab.getEntityEditor();
    UserInputs<SCETA> userInputs = entityEditor.getUserInputs();
    // Set block parameter inputs
    List<Attribute<String>> attributes = List.of(sc.bp1, sc.bp2, sc.bp3, sc.bp4, sc.bp5);
    // Copies data[1..5] into bp1..bp5 as text. For example, data {123, 0.8, 0.75, 3.5, 0.015,
    // 7000} sets bp1 to "0.8" and bp5 to "7000.0".
    for (int i = 0; i < attributes.size(); i++) {
      userInputs.attribute(attributes.get(i)).set(String.valueOf(data[i + 1]));
    }
    // Validates all five inputs together, after every one has been set.
    entityEditor.checkValues();
  }

  /**
   * Selects the collector with the id {@code prodId} in the manufacturer and product lists.
   *
   * @return whether the catalogue holds that collector.
   */
  private boolean selectProduct(String prodId) {
    // Searches manufacturers in list order and stops at the first product whose id matches. Every
    // product of every manufacturer may be read before a match is found.
    DefaultListModel manufacturers = (DefaultListModel) manufacturerList.getModel();
    // A scratch model, so the search does not disturb the product list the user sees.
    DefaultListModel productNames = new DefaultListModel();
    for (int m = 0; m < manufacturers.size(); m++) {
      Manufacturer manufacturer = (Manufacturer) manufacturers.get(m);
      CATALOGUE_ACCESSOR.updateProductList(productNames, manufacturer);
      for (int index = 0; index < productNames.size(); index++) {
        if (productId(CATALOGUE_ACCESSOR.readProductData(index, manufacturer)).equals(prodId)) {
          // The manufacturer is selected first, because its listener refills productList and makes
          // the index valid there. Selecting the index then fires productChanged, which writes sp1
          // and bp1..bp5.
          manufacturerList.setSelectedValue(manufacturer, true);
          productList.setSelectedIndex(index);
          productList.ensureIndexIsVisible(index);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Customize mode always passes. Catalogue mode passes only when a product row is selected.
   */
  boolean accept() {
    if (!inCustomizeMode() && productList.getSelectedIndex() < 0) {
      // Show info that a product is not selected
      customEditorTab.getClient().e().network().application().showInfoDialog(this, "ProductBrowser.Info.PleaseChoose");
      return false;
    }
    return true;
  }

  void updateGUI() {
    // Reads the sp1 value saved in the block, not the editor's user input. Calls below may
    // overwrite the editor's user input.
    String origProdId = customEditorTab.getClient().sp1.get();
    if (origProdId.equals(SCETA.CUSTOM_PARAMETERS)) { // user customizable parameters
      // Selecting a radio button fires modeChanged only when the selection actually changes. If
      // the button was already selected, nothing is fired.
      provideParamsRB.setSelected(true);
    } else {
      chooseTypeRB.setSelected(true);
      // An undefined id and an id missing from the catalogue both leave the panel empty, with no
      // product chosen.
      if (origProdId.equals(SCETA.PRODUCT_UNDEFINED) || !selectProduct(origProdId)) {
        productList.clearSelection();
        manufacturerList.clearSelection();
        showDatasheet(null, null);
      }
    }
    // Runs in every case, so visibility and editability match the mode even when no radio event
    // was fired.
    updateEditableState();
  }

  // *** catalogue ***************************************************************

  private static ProductAccessor CATALOGUE_ACCESSOR; // shared catalogue among ScBrowser instances

  // *** UI components

  private javax.swing.JRadioButton chooseTypeRB;

  private javax.swing.JPanel dataSheetPanel;

  private javax.swing.JPanel featuresPanel;

  /**
   * A large grey label shown in place of the catalogue panels while in customize mode.
   */
  private javax.swing.JLabel editingHint;

  private javax.swing.JPanel innerModePanel;

  private javax.swing.JLabel manufacturerLabel;

  /**
   * Holds the catalogue's Manufacturer objects, copied once in initComponents; its selection
   * drives the content of productList.
   */
  private javax.swing.JList manufacturerList;

  private javax.swing.JPanel manufacturerPanel;

  private javax.swing.JFormattedTextField etaOptFTF;

  private javax.swing.JFormattedTextField eta0FTF;

  private javax.swing.JFormattedTextField a1FTF;

  private javax.swing.JFormattedTextField a2FTF;

  private javax.swing.JFormattedTextField capacityFTF;

  private javax.swing.JTextField productIdTF;

  /**
   * Groups the two mode radio buttons.
   */
  private javax.swing.ButtonGroup modeButtonGroup;

  private javax.swing.JPanel modePanel;

  private javax.swing.JLabel productLabel;

  /**
   * Its DefaultListModel is refilled for each manufacturer. A row's index is what productChanged
   * and selectProduct pass to readProductData.
   */
  private javax.swing.JList productList;

  private javax.swing.JPanel productPanel;

  private javax.swing.JRadioButton provideParamsRB;

}
