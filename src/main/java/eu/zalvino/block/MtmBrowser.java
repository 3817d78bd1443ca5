/*
 * Lets the user pick a weather station for an MTM block through three chained combo boxes, and
 * shows that station's location and a monthly climate table. Stations are read once from a binary
 * database file at construction and kept in a list that the continent and country handlers filter.
 * Country codes collected during that read key a lazily filled cache of flag icons rendered from
 * SVG files. Choosing a continent refills the countries, choosing a country refills the cities,
 * and choosing a city writes the station name into the block's sp1 attribute and refreshes the
 * text fields and table. updateFromBlock runs the chain from a stored name, holding back block
 * writes while the upper two boxes are repositioned.
 */
package eu.zalvino.block;

import com.github.weisj.jsvg.SVGDocument;
import com.github.weisj.jsvg.parser.SVGLoader;
import com.github.weisj.jsvg.view.ViewBox;

import de.zalvitro.network.Attribute;
import de.zalvitro.network.NetworkApplication;
import de.zalvitro.network.UserInputs;

import eu.zalvino.zalvitro.InselZalvitro;

import insel_weather.WeatherDatabase;
import insel_weather.WeatherStation;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.IntToDoubleFunction;
import java.util.function.ToDoubleFunction;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * A browser to select an entry from the weather station database.
 */
public class MtmBrowser extends javax.swing.JPanel {

  private static final long serialVersionUID = -8731977923574156743L;

  private static Logger getLogger() {
    return NetworkApplication.getLogger();
  }

  /**
   * The custom editor dialog or panel.
   */
  private final MTM.Browser customEditorTab;

  /**
   * The application INSEL VSE IT.
   */
  private final InselZalvitro application;

  /**
   * Table model with 13 rows and 9 columns: column 0 is a label computed on the fly, and table
   * column c shows dataCells[row][c - 1], so columns 1 to 8 read data columns 0 to 7. Its field
   * initializers call i18n, so it can only be built once customEditorTab is set.
   */
  private class ClimateDataTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 4373983357662190672L;

    /**
     * Month names of the default locale. The array from DateFormatSymbols has a thirteenth entry
     * that is never read, because getValueAt uses it only for rows 0 to 11.
     */
    private final String[] MONTH_NAMES = new java.text.DateFormatSymbols().getMonths();

    /**
     * The index of each header is its table column and must stay aligned with TOOLTIPS, with
     * getColumnClass and with the data column passed to setMonths plus one.
     */
    private final String[] COLUMNS = {
      i18n("MtmBrowser.Column.Month"),
      i18n("MtmBrowser.Column.Irradiance"),
      i18n("MtmBrowser.Column.T_record_low"),
      i18n("MtmBrowser.Column.T_min"),
      i18n("MtmBrowser.Column.T_ambient"),
      i18n("MtmBrowser.Column.T_max"),
      i18n("MtmBrowser.Column.T_record_high"),
      i18n("MtmBrowser.Column.Humidity"),
      i18n("MtmBrowser.Column.Rain")
    };

    // tooltips to COLUMNS
    private final String[] TOOLTIPS = {
      null, // month name has no tooltip
      i18n("MtmBrowser.ToolTip.Irradiance"),
      i18n("MtmBrowser.ToolTip.Record_low_Temperature"),
      i18n("MtmBrowser.ToolTip.Minimum_Temperature"),
      i18n("MtmBrowser.ToolTip.Mean_Temperature"),
      i18n("MtmBrowser.ToolTip.Maximum_Temperature"),
      i18n("MtmBrowser.ToolTip.Record_high_Temperature"),
      i18n("MtmBrowser.ToolTip.Relative_humidity"),
      i18n("MtmBrowser.ToolTip.Pecipitation")
    };

    // holds the values of the selected station to be displayed by this table
    // 12 months and 1 yearly statistics (13th row)
    private final Float[][] dataCells = new Float[13][8];

    @Override
    public int getRowCount() {
      // Always 13, whether or not a station has been selected yet.
      return dataCells.length;
    }

    @Override
    public int getColumnCount() {
      return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
      return COLUMNS[column];
    }

    /**
     * returns the tooltip for a column header or null.
     *
     * @param column the column number
     * @return tooltip for the column header
     */
    public String getColumnToolTip(int column) {
      // Column 0 yields null, which removes the header tooltip while the mouse is over the month
      // column.
      return TOOLTIPS[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
      // Irradiance, humidity and rain (columns 1, 7 and 8) are reported as Integer so the table's
      // default number renderer shows them whole; the temperature columns stay Float and use
      // FloatRenderer. This must agree with the rounding in getValueAt.
      return column == 0 ? String.class
          : column == 1 || column == 7 || column == 8 ? Integer.class
          : Float.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
      if (column == 0) {
        // Row 12 is the yearly row and gets the average label instead of a month name.
        return row < 12 ? MONTH_NAMES[row] : i18n("MtmBrowser.Month.Average");
      } else {
        Float v = dataCells[row][column - 1];
        // setMonths stores missing data as NaN, and it becomes null here, which both renderers
        // show as an empty cell. Integer columns are rounded half up, e.g. 4.5f becomes 5 and
        // 12.4f becomes 12.
        return (v == null || v.isNaN()) ? null
            : (column == 1 || column == 7 || column == 8)
                ? (Object) Math.round(v)
                : v;
      }
    }

    /**
     * Sets the <code>value</code> to the <code>column</code>-th column of the
     * <code>row</code>-th row. Valid indices are from 0 to 11 for month 1 to
     * 12.
     *
     * @param value the data to set.
     * @param row the row (0-11 or 12 for the summary).
     * @param column the column (0-7).
     */
    public void setData(float value, int row, int column) {
      // Here column is the data index, one less than the table column; row must be 0 to 12 and
      // column 0 to 7 or the array access throws. No event is fired, so the caller must call
      // fireTableDataChanged after a batch, as updateGui does.
      dataCells[row][column] = value;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
      return false;
    }
  }

  /**
   * Right-aligns temperatures and formats them with one decimal, e.g. 21.47 shows as 21.5 and 5 as
   * 5.0; a null value gives an empty cell.
   */
  private static class FloatRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 8195780090904666633L;

    private static final DecimalFormat FLOAT_FORMATTER = new DecimalFormat("####0.0");

    @Override
    public void setValue(Object value) {
      setHorizontalAlignment(SwingConstants.RIGHT);
      setText(value == null ? "" : FLOAT_FORMATTER.format(value));
    }
  }

  /**
   * Contents of the continent combo box.
   */
  private enum Continent {
    /**
     * Constant order matters: continentOf indexes values() with the number stored for each
     * station, so reordering or inserting constants would file stations under the wrong continent.
     */
    Africa, Asia, Europe, North_America, South_America, Oceania;

    @Override
    public String toString() {
      // Labels come straight from the resource bundle, not from the application's i18n used
      // elsewhere in the panel; a missing key makes getString throw MissingResourceException.
      ResourceBundle bundle = ResourceBundle.getBundle("eu.zalvino.zalvitro.i18n");
      return bundle.getString("MtmBrowser.Continent." + name());
    }
  }

  /**
   * Contents of the city combo box.
   */
  private class City {

    /**
     * The wrapped station. toString returns its name, which the city box displays, which is
     * written to the block, and which cityByName and getCitySelected compare against.
     */
    private final WeatherStation station;

    private City(WeatherStation station) {
      this.station = station;
    }

    /**
     * Renders the meteorological data for this city into the GUI elements
     * passed as parameters.
     */
    private void updateGui(JTextField latitudeTextField,
        JTextField longitudeTextField, JTextField timeZoneTextField,
        JTextField sourceTextField, ClimateDataTableModel tableModel) {
      float latitude = station.latitude();
      float longitude = station.longitude();
      float timeZone = station.utcTimezone();
      // Whole-hour offsets are shown without decimals and others with one, e.g. 1.0 shows "+1",
      // 5.5 shows "+5.5" and -3.5 shows "-3.5".
      timeZoneTextField.setText(timeZone == Math.round(timeZone)
          ? String.format("%+d", Math.round(timeZone))
          : String.format("%+.1f", timeZone));

      // The sign picks the hemisphere label and the absolute value is printed, so longitude -3.7
      // shows as 3.70° with the west label; zero counts as east, and a latitude of zero as north.
      String sym = longitude < 0 ? "MtmBrowser.Label.West" : "MtmBrowser.Label.East";
      longitudeTextField.setText(String.format("%1$6.2f° %2$-6s%n", Math.abs(longitude), i18n(sym)));
      sym = latitude < 0 ? "MtmBrowser.Label.South" : "MtmBrowser.Label.North";
      latitudeTextField.setText(String.format("%1$6.2f° %2$-6s%n", Math.abs(latitude), i18n(sym)));

      // Shows the data source followed by the first and last year the data covers.
      sourceTextField.setText(String.format("%s (%d–%d)",
          station.dataSource(), station.startYear(), station.endYear()));
      ToDoubleFunction<DoubleSummaryStatistics> mean
          = DoubleSummaryStatistics::getAverage;
      // Each call fills one data column, shown under table column n + 1. The last argument decides
      // the yearly row: the mean for irradiance, mean temperatures and humidity, the lowest record
      // low, the highest record high, and the annual sum for precipitation.
      setMonths(tableModel, 0, station.irradiancesLength(), station::irradiances, mean);
      setMonths(tableModel, 1, station.recordMinimumAmbientTemperaturesLength(),
          station::recordMinimumAmbientTemperatures, DoubleSummaryStatistics::getMin);
      setMonths(tableModel, 2, station.meanDailyMinimumAmbientTemperaturesLength(),
          station::meanDailyMinimumAmbientTemperatures, mean);
      setMonths(tableModel, 3, station.ambientTemperaturesLength(),
          station::ambientTemperatures, mean);
      setMonths(tableModel, 4, station.meanDailyMaximumAmbientTemperaturesLength(),
          station::meanDailyMaximumAmbientTemperatures, mean);
      setMonths(tableModel, 5, station.recordMaximumAmbientTemperaturesLength(),
          station::recordMaximumAmbientTemperatures, DoubleSummaryStatistics::getMax);
      setMonths(tableModel, 6, station.humiditiesLength(),
          station::humidities, mean);
      setMonths(tableModel, 7, station.precipitationsLength(),
          station::precipitations, DoubleSummaryStatistics::getSum);
      // A single change event after all eight columns are set makes the table repaint once with
      // the new values.
      tableModel.fireTableDataChanged();
    }

    /**
     * Copies the given 12 float values into one column of the table data. It
     * will be followed by the yearly value computed from the given values and
     * set in the last row (row 13).
     *
     * @param tableModel the table model to set
     * @param column the column to set 0-based
     * @param length length of the data, the values are only used if it is 12
     * @param value a method that takes the zero based month and returns the
     * value.
     * @param yearly takes the summary statistics of all monthly values and
     * returns the yearly value.
     */
    private void setMonths(ClimateDataTableModel tableModel, int column,
        int length, IntToDoubleFunction value,
        ToDoubleFunction<DoubleSummaryStatistics> yearly) {
      // A series whose length is not exactly 12 becomes twelve NaN values, so a station without
      // monthly data for a quantity shows blanks instead of reading a missing index.
      double[] months = IntStream.range(0, 12).mapToDouble(month
          -> length == 12 ? value.applyAsDouble(month) : Double.NaN).toArray();
      for (int month = 0; month < 12; month++) {
        tableModel.setData((float) months[month], month, column);
      }
      // The yearly row is computed from the same array. One NaN makes the average, min, max and
      // sum NaN, so an absent series also leaves the yearly cell blank. Twelve monthly rain values
      // of 50 give 600 here, and twelve mean temperatures of 10 give 10.
      tableModel.setData((float) yearly.applyAsDouble(DoubleStream.of(months)
          .summaryStatistics()), 12, column);
    }

    @Override
    public String toString() {
      return station.name();
    }
  }

  // suppresses updates of the block while the combo boxes are being filled
  private boolean cityCBUpdateDisabled = false;

  /**
   * All stations in database order, loaded once. It is empty if the database file cannot be read,
   * and then the country and city boxes never get items.
   */
  private final List<WeatherStation> stations;

  /**
   * Map from country name to country code.
   */
  private final Map<String, String> countryCodes = new HashMap<>();

  /**
   * Map from country code to country flag.
   */
  private final Map<String, Icon> flags = new HashMap<>();

  /**
   * Pixel size of the flag icons shown in the country list.
   */
  private static final int FLAG_WIDTH = 24, FLAG_HEIGHT = 18;

  /**
   * Which city.
   */
  private javax.swing.JComboBox cityCB;

  /**
   * The climate data table.
   */
  private javax.swing.JTable climateTable;

  /**
   * Which continent.
   */
  private javax.swing.JComboBox continentCB;

  /**
   * Which country.
   */
  private javax.swing.JComboBox countryCB;

  private javax.swing.JPanel dataPanel;

  /**
   * The latitude of the place.
   */
  private javax.swing.JTextField latitudeTF;

  /**
   * The location of the place.
   */
  private javax.swing.JPanel locationPanel;

  /**
   * The longitude of the place.
   */
  private javax.swing.JTextField longitudeTF;

  /**
   * The timezone of the place.
   */
  private javax.swing.JTextField timezoneTF;

  /**
   * The data source of the place.
   */
  private javax.swing.JTextField sourceTF;

  /**
   * Constructor for MtmBrowser
   *
   * @param customTab the custom editor tab of the MTM block
   */
  public MtmBrowser(MTM.Browser customTab) {
    // The order matters: application must be set before loadStations reads resources through it,
    // customEditorTab before initComponents because the labels and table model call i18n, and the
    // renderer can only be registered once initComponents has created climateTable.
    this.customEditorTab = customTab;
    this.application = (InselZalvitro) customEditorTab.getEntityEditor().application();
    stations = loadStations();
    initComponents();
    climateTable.setDefaultRenderer(Float.class, new FloatRenderer());
  }

  private List<WeatherStation> loadStations() {
    List<WeatherStation> result = new ArrayList<>();
    try {
      // The whole file is read into memory. On IOException the error is logged and the empty list
      // is returned, because only this read can throw it.
      byte[] bytes = Files.readAllBytes(
          application.getInselResourcesFile("data/mtm/weather_stations.fb.bin"));
      WeatherDatabase db = WeatherDatabase.getRootAsWeatherDatabase(ByteBuffer.wrap(bytes));
      for (int i = 0; i < db.stationsLength(); i++) {
        WeatherStation station = db.stations(i);
        result.add(station);
        if (station.countryCode() != null) {
          // The first code seen for each country name wins. Stations without a code add nothing,
          // so their country is later listed without a flag.
          countryCodes.putIfAbsent(station.country(), station.countryCode());
        }
      }
    } catch (IOException ex) {
      getLogger().log(Level.SEVERE, "Cannot read weather_stations.fb.bin!", ex);
    }
    return result;
  }

  private Icon flag(String country) {
    String code = countryCodes.get(country);
    // Resolves the country name to a code, then the code to an icon. A successfully loaded icon is
    // kept in flags and reused for every later row with that code.
    return code == null ? null : flags.computeIfAbsent(code, this::loadFlag);
  }

  private Icon loadFlag(String code) {
    // Flag files are looked up by the lower-cased code, e.g. code "DE" maps to
    // data/mtm/flags/de.svg.
    Path svg = application.getInselResourcesFile("data/mtm/flags/"
        + code.toLowerCase() + ".svg");
    try {
      SVGDocument document = Files.exists(svg)
          ? new SVGLoader().load(svg.toUri().toURL())
          : null;
      // A missing file, or a loader result of null, means no icon; the country row then shows only
      // its name.
      if (document == null) {
        getLogger().log(Level.INFO, "Could not find flag " + svg);
        return null;
      }
      BufferedImage image = new BufferedImage(FLAG_WIDTH, FLAG_HEIGHT, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = image.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      // The SVG is drawn into a view box of the icon's size on a transparent ARGB image, and the
      // graphics context is released before the image is wrapped as an icon.
      document.render((Component) null, g, new ViewBox(0, 0, FLAG_WIDTH, FLAG_HEIGHT));
      g.dispose();
      return new ImageIcon(image);
    } catch (IOException ex) {
      // A read error is logged and also yields no icon, so the country is still listed.
      getLogger().log(Level.WARNING, "Could not read flag " + svg, ex);
      return null;
    }
  }

  /**
   * Renders a list line containing the country name and the national flag.
   */
  private class CountryRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 3440928198713757868L;

    @Override
    public Component getListCellRendererComponent(
        JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      // The superclass call sets the text, colours and selection look; the icon is then replaced,
      // and set to null for non-string values so a reused renderer does not keep the flag of a
      // previous row.
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      setIcon(value instanceof String ? flag((String) value) : null);
      return this;
    }
  }

  private Continent continentOf(WeatherStation station) {
    // Ordinal lookup: station.continent() must lie between 0 and 5 or the array index throws.
    return Continent.values()[station.continent()];
  }

  /**
   * @return the name of the selected city
   */
  public String getCitySelected() {
    Object sel = cityCB.getSelectedItem();
    // The station name of the current city, or null when the city box is empty.
    return sel == null ? null : sel.toString();
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  private void initComponents() {

    locationPanel = new javax.swing.JPanel();
    javax.swing.JLabel continentLabel = new javax.swing.JLabel();
    continentCB = new javax.swing.JComboBox<>();
    javax.swing.JLabel countryLabel = new javax.swing.JLabel();
    countryCB = new javax.swing.JComboBox<>();
    javax.swing.JLabel cityLabel = new javax.swing.JLabel();
    cityCB = new javax.swing.JComboBox<>();
    javax.swing.JLabel latitudeLabel = new javax.swing.JLabel();
    latitudeTF = new javax.swing.JTextField();
    javax.swing.JLabel longitudeLabel = new javax.swing.JLabel();
    longitudeTF = new javax.swing.JTextField();
    javax.swing.JLabel timezoneLabel = new javax.swing.JLabel();
    timezoneTF = new javax.swing.JTextField();
    javax.swing.JLabel sourceLabel = new javax.swing.JLabel();
    sourceTF = new javax.swing.JTextField();
    dataPanel = new javax.swing.JPanel();
    javax.swing.JScrollPane climateScroller = new javax.swing.JScrollPane();
    climateTable = new javax.swing.JTable();

    setLayout(new java.awt.BorderLayout(0, 12));

    locationPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(i18n("MtmBrowser.Location")
));
    locationPanel.setToolTipText(i18n("MtmBrowser.ToolTip.Location")
);

    continentLabel.setText(i18n("MtmBrowser.Continent")
);

    // The model preselects the first continent, but the listener is added only afterwards, so no
    // event fires here. The country and city boxes stay empty until a continent is selected by
    // updateFromBlock or the user.
    continentCB.setModel(new javax.swing.DefaultComboBoxModel<>(Continent.values()));
    continentCB.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        continentCBActionPerformed(evt);
      }
    });

    countryLabel.setText(i18n("MtmBrowser.Country")
);

    // The country list shows up to 16 rows before it scrolls.
    countryCB.setMaximumRowCount(16);
    // Flags appear through this renderer, so a flag file is read only when a row with that country
    // is first painted.
    countryCB.setRenderer(new CountryRenderer());
    countryCB.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        countryCBActionPerformed(evt);
      }
    });

    cityLabel.setText(i18n("MtmBrowser.City")
);

    cityCB.setMaximumRowCount(16);
    cityCB.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cityCBActionPerformed(evt);
      }
    });

    latitudeLabel.setText(i18n("MtmBrowser.Label.Latitude")
);

    // The four fields are read-only output, filled by City.updateGui and cleared by
    // cityCBActionPerformed.
    latitudeTF.setEditable(false);

    longitudeLabel.setText(i18n("MtmBrowser.Label.Longitude")
);

    longitudeTF.setEditable(false);

    timezoneLabel.setText(i18n("MtmBrowser.Label.Time_zone")
);

    timezoneTF.setEditable(false);

    sourceLabel.setText(i18n("MtmBrowser.Label.Source")
);

    sourceTF.setEditable(false);

    // Labels and combo boxes form the first two columns; after a 50 pixel gap the read-only fields
    // form the next two. The vertical groups line these up in four baseline-aligned rows.
    javax.swing.GroupLayout locationPanelLayout = new javax.swing.GroupLayout(locationPanel);
    locationPanel.setLayout(locationPanelLayout);
    locationPanelLayout.setHorizontalGroup(
      locationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(locationPanelLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(locationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(cityLabel)
          .addComponent(countryLabel)
          .addComponent(continentLabel))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(locationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
          .addComponent(cityCB, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addComponent(countryCB, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addComponent(continentCB, javax.swing.GroupLayout.PREFERRED_SIZE, 170, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addGap(50, 50, 50)
        .addGroup(locationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(latitudeLabel)
          .addComponent(longitudeLabel)
          .addComponent(timezoneLabel)
          .addComponent(sourceLabel))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(locationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
          .addComponent(timezoneTF)
          .addComponent(longitudeTF)
          .addComponent(sourceTF)
          .addComponent(latitudeTF, javax.swing.GroupLayout.DEFAULT_SIZE, 125, Short.MAX_VALUE))
        .addContainerGap())
    );
    locationPanelLayout.setVerticalGroup(
      locationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(locationPanelLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(locationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(continentCB, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(continentLabel)
          .addComponent(latitudeLabel)
          .addComponent(latitudeTF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(locationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(countryCB, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(countryLabel)
          .addComponent(longitudeTF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(longitudeLabel))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(locationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(cityCB, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(cityLabel)
          .addComponent(timezoneTF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(timezoneLabel))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(locationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(sourceTF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(sourceLabel))
        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );

    add(locationPanel, java.awt.BorderLayout.NORTH);

    dataPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(i18n("MtmBrowser.Weather_data")
));
    dataPanel.setToolTipText(i18n("MtmBrowser.ToolTip.INSEL_weather_browser")
);

    // The model is created here, after customEditorTab is set, because its header and tooltip
    // arrays are built through i18n.
    climateTable.setModel(new ClimateDataTableModel());
    // Width 900 together with the table's own preferred height, which covers all 13 rows at this
    // point.
    climateTable.setPreferredScrollableViewportSize(
      new Dimension(900, climateTable.getPreferredSize().height));
    climateScroller.setViewportView(climateTable);
    JTableHeader header = climateTable.getTableHeader();
    // the column order is fixed
    header.setReorderingAllowed(false);
    // The view column from columnAtPoint is used directly as a model index for the tooltip lookup,
    // which is correct only because reordering is disabled just above.
    header.addMouseMotionListener(new MouseMotionAdapter() {
      @Override
      public void mouseMoved(MouseEvent e) {
        // shows the tooltip of the column header under the mouse
        int column = header.columnAtPoint(e.getPoint());
        // Outside any column, columnAtPoint gives -1 and the tooltip is removed.
        header.setToolTipText(column < 0 ? null
            : ((ClimateDataTableModel)climateTable.getModel()).getColumnToolTip(column));
      }
    });

    javax.swing.GroupLayout dataPanelLayout = new javax.swing.GroupLayout(dataPanel);
    dataPanel.setLayout(dataPanelLayout);
    // The scroller keeps its preferred size, with a right and bottom gap that may grow when the
    // panel is larger.
    dataPanelLayout.setHorizontalGroup(
      dataPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(dataPanelLayout.createSequentialGroup()
        .addContainerGap()
        .addComponent(climateScroller, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addContainerGap(8, Short.MAX_VALUE))
    );
    dataPanelLayout.setVerticalGroup(
      dataPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(dataPanelLayout.createSequentialGroup()
        .addContainerGap()
        .addComponent(climateScroller, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addContainerGap(8, Short.MAX_VALUE))
    );

    add(dataPanel, java.awt.BorderLayout.CENTER);
  }

  /**
   * I18n this dialog. Gets the internationalization from the application of
   * the entity editor.
   *
   * @param key the key in the i18n file
   * @return the value for the key in the i18n file
   */
  private String i18n(String key) {
    // Resolved through the entity editor on each call, so customEditorTab must already be set; the
    // table model's field initializers depend on this.
    return customEditorTab.getEntityEditor().application().i18n(key);
  }

  private void continentCBActionPerformed(ActionEvent evt) {
    // Clearing and refilling fire the country box's own action events, and adding the first
    // country to the empty box selects it, which refills the city box in turn.
    countryCB.removeAllItems();
    Continent continent = (Continent)continentCB.getSelectedItem();
    // Countries are distinct names in natural String order, which is case sensitive.
    stations.stream().filter(s -> continentOf(s) == continent)
        .map(WeatherStation::country).distinct().sorted()
        .forEach(country -> countryCB.addItem(country));
  }

  private void countryCBActionPerformed(ActionEvent evt) {
    cityCB.removeAllItems();
    // The continent is checked again because the same country name may have stations filed under
    // different continents.
    Continent continent = (Continent)continentCB.getSelectedItem();
    String country = (String)countryCB.getSelectedItem();
    // A null country, as after the box was just cleared, leaves the city box empty. Otherwise
    // cities keep database order, and the first one added becomes selected and runs
    // cityCBActionPerformed.
    if (country != null) {
      stations.stream()
          .filter(s -> continentOf(s) == continent && s.country().equals(country))
          .forEach(s -> cityCB.addItem(new City(s)));
    }
  }

  private void cityCBActionPerformed(ActionEvent evt) {    // City menu item selected or startup
    // Besides user choices, this also runs for the clear and first-add events caused by the boxes
    // above, and for every setSelectedItem call on the city box.
    if (cityCBUpdateDisabled) {
      return;
    }
    MTM mtm = customEditorTab.getClient();
    UserInputs<MTM> userInputs = customEditorTab.getEntityEditor().getUserInputs();
    City place = (City)cityCB.getSelectedItem();
    Attribute<String> placeAttr = userInputs.attribute(mtm.sp1);
    // An empty city box clears the block attribute and the location fields; the climate table
    // keeps its previous contents.
    if (place == null) {
      placeAttr.clear();
      userInputs.checkValue(placeAttr);
      latitudeTF.setText("");
      longitudeTF.setText("");
      timezoneTF.setText("");
      sourceTF.setText("");
    } else {
      // The station name is stored rather than an index, and findStation maps it back to the first
      // station with that name.
      placeAttr.set(place.toString());
      userInputs.checkValue(placeAttr);
      place.updateGui(latitudeTF, longitudeTF, timezoneTF, sourceTF,
          (ClimateDataTableModel)climateTable.getModel());
    }
  }

  /**
   * Sets the index of the continent, country and city combo boxes to values of
   * the passed city.
   *
   * @param mtmBlock Weather Block
   */
  void updateFromBlock(MTM mtmBlock) {
    // There are three cases. No stored name selects Europe and runs the full cascade with updates
    // enabled. A name equal to the current city changes nothing. Otherwise the stored station's
    // continent and country are selected, and then its city.
    String cityName = mtmBlock.sp1.get();
    if (cityName == null) {
      continentCB.setSelectedItem(Continent.Europe);
    } else if (!cityName.equals(getCitySelected())) {
      Optional<WeatherStation> station = findStation(cityName);
      // Each refill selects the first city listed and would otherwise overwrite sp1 with that
      // city's name before the stored one is chosen.
      if (station.isPresent()) {
        cityCBUpdateDisabled = true; // updating the combo boxes updates the block!!
        continentCB.setSelectedItem(continentOf(station.get()));
        countryCB.setSelectedItem(station.get().country());
        cityCBUpdateDisabled = false;
        // Updates are enabled again first, so this last selection writes the name back and fills
        // the fields and table for the stored station. If cityByName finds no match, null is
        // selected and the attribute is cleared.
        cityCB.setSelectedItem(cityByName(cityName));
      } else {
        // Selecting Europe runs the cascade with updates enabled, so the block ends up with the
        // first city listed for Europe, if there is one.
        continentCB.setSelectedItem(Continent.Europe); // fallback
      }
    }
  }

  /**
   * Returns the city in the city combo box with a specific name.
   *
   * @param cityName the name of the city
   * @return the City or null
   */
  private City cityByName(String cityName) {
    // Linear scan over the items currently in the city box, comparing station names; the first
    // match wins.
    int n = cityCB.getItemCount();
    for (int i = 0; i < n; i++) {
      City c = (City)cityCB.getItemAt(i);
      if (cityName.equals(c.toString())) {
        return c;
      }
    }
    return null;
  }

  /**
   * Returns the first station in the station list with a specific name.
   *
   * @param cityName the name of the city
   * @return the station or an empty Optional
   */
  private Optional<WeatherStation> findStation(String cityName) {
    // The first match in database order; later stations with the same name are never reached.
    return stations.stream().filter(s -> s.name().equals(cityName)).
        findFirst();
  }
}
