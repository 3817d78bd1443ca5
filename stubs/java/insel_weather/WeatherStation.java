/*
 * Stand-in for insel_weather.WeatherStation, a table of INSEL's FlatBuffers
 * weather station library, which cannot be had. Only the members that
 * eu.zalvino.block.MtmBrowser calls; read by WeatherDatabase from a "station"
 * line and the monthly table lines after it (format described there).
 */
package insel_weather;

import java.util.List;

/**
 * A weather station: where it is and its monthly climate data.
 */
public final class WeatherStation {

  /** Names of the continents, in the order of their numbers. */
  private static final List<String> CONTINENTS = List.of(
      "Africa", "Asia", "Europe", "North_America", "South_America", "Oceania");

  /** Names of the monthly tables, in the order of {@link #tables}. */
  private static final List<String> TABLES = List.of(
      "irradiances",
      "recordMinimumAmbientTemperatures",
      "meanDailyMinimumAmbientTemperatures",
      "ambientTemperatures",
      "meanDailyMaximumAmbientTemperatures",
      "recordMaximumAmbientTemperatures",
      "humidities",
      "precipitations");

  private final String name, country, countryCode, dataSource;
  private final int continent, startYear, endYear;
  private final float latitude, longitude, utcTimezone;
  private final float[][] tables = new float[TABLES.size()][0];

  /** @param f the tab-separated fields of a "station" line */
  WeatherStation(String[] f) {
    name = text(f, 1);
    continent = CONTINENTS.indexOf(text(f, 2));
    if (continent < 0) {
      throw new IllegalArgumentException("Unknown continent of " + name + ": " + text(f, 2));
    }
    country = text(f, 3);
    countryCode = text(f, 4);
    latitude = (float) number(f, 5);
    longitude = (float) number(f, 6);
    utcTimezone = (float) number(f, 7);
    dataSource = text(f, 8);
    startYear = (int) number(f, 9);
    endYear = (int) number(f, 10);
  }

  private static String text(String[] f, int i) {
    return i < f.length && !f[i].isEmpty() ? f[i] : null;
  }

  private static double number(String[] f, int i) {
    return i < f.length && !f[i].isBlank() ? Double.parseDouble(f[i].trim()) : 0;
  }

  /** @return false if there is no table of that name. */
  boolean setTable(String table, float[] values) {
    int i = TABLES.indexOf(table);
    if (i >= 0) {
      tables[i] = values;
    }
    return i >= 0;
  }

  public String name() { return name; }
  /** @return 0 Africa, 1 Asia, 2 Europe, 3 North America, 4 South America, 5 Oceania. */
  public int continent() { return continent; }
  public String country() { return country; }
  /** @return ISO 3166 two-letter country code; may be null. */
  public String countryCode() { return countryCode; }
  /** @return latitude in degrees, north positive. */
  public float latitude() { return latitude; }
  /** @return longitude in degrees, east positive. */
  public float longitude() { return longitude; }
  /** @return time zone in hours from UTC, east positive. */
  public float utcTimezone() { return utcTimezone; }
  public String dataSource() { return dataSource; }
  public int startYear() { return startYear; }
  public int endYear() { return endYear; }

  public int irradiancesLength() { return tables[0].length; }
  /** @return mean global irradiance of month {@code j} (0 = January), W/m². */
  public float irradiances(int j) { return tables[0][j]; }
  public int recordMinimumAmbientTemperaturesLength() { return tables[1].length; }
  public float recordMinimumAmbientTemperatures(int j) { return tables[1][j]; }
  public int meanDailyMinimumAmbientTemperaturesLength() { return tables[2].length; }
  public float meanDailyMinimumAmbientTemperatures(int j) { return tables[2][j]; }
  public int ambientTemperaturesLength() { return tables[3].length; }
  public float ambientTemperatures(int j) { return tables[3][j]; }
  public int meanDailyMaximumAmbientTemperaturesLength() { return tables[4].length; }
  public float meanDailyMaximumAmbientTemperatures(int j) { return tables[4][j]; }
  public int recordMaximumAmbientTemperaturesLength() { return tables[5].length; }
  public float recordMaximumAmbientTemperatures(int j) { return tables[5][j]; }
  public int humiditiesLength() { return tables[6].length; }
  /** @return mean relative humidity of month {@code j}, %. */
  public float humidities(int j) { return tables[6][j]; }
  public int precipitationsLength() { return tables[7].length; }
  /** @return precipitation of month {@code j}, mm. */
  public float precipitations(int j) { return tables[7][j]; }
}
