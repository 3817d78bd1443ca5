/*
 * Stand-in for insel_weather.WeatherDatabase, the root table of INSEL's
 * FlatBuffers weather station library, which cannot be had. Only the members
 * that eu.zalvino.block.MtmBrowser calls.
 *
 * It reads its own simple format instead of FlatBuffers (the file keeps its
 * name data/mtm/weather_stations.fb.bin): UTF-8 text, one record a line,
 * fields separated by tabs. Blank lines and lines starting with '#' are
 * skipped. The first field names the record. A station line
 *
 *   station <name> <continent> <country> <countryCode> <latitude °N>
 *           <longitude °E> <utcTimezone h> <dataSource> <startYear> <endYear>
 *
 * (continent: Africa, Asia, Europe, North_America, South_America or Oceania)
 * is followed by its monthly tables, each a line with the table's name and
 * the twelve values of January to December:
 *
 *   irradiances                          mean global irradiance, W/m²
 *   recordMinimumAmbientTemperatures     °C
 *   meanDailyMinimumAmbientTemperatures  °C
 *   ambientTemperatures                  mean, °C
 *   meanDailyMaximumAmbientTemperatures  °C
 *   recordMaximumAmbientTemperatures     °C
 *   humidities                           mean relative humidity, %
 *   precipitations                       mm
 *
 * A table left out has length 0. An empty text field reads as null, an empty
 * number as 0, as a FlatBuffers field left unset.
 */
package insel_weather;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of weather stations with their monthly climate data.
 */
public final class WeatherDatabase {

  private final List<WeatherStation> stations = new ArrayList<>();

  private WeatherDatabase() {
  }

  /**
   * Reads the database from the remaining bytes of {@code bb}.
   *
   * @throws IllegalArgumentException if a line cannot be read
   */
  public static WeatherDatabase getRootAsWeatherDatabase(ByteBuffer bb) {
    byte[] bytes = new byte[bb.remaining()];
    bb.duplicate().get(bytes);
    WeatherDatabase db = new WeatherDatabase();
    WeatherStation station = null;
    int lineNumber = 0;
    for (String line : new String(bytes, StandardCharsets.UTF_8).split("\r?\n")) {
      lineNumber++;
      if (line.isBlank() || line.startsWith("#")) {
        continue;
      }
      String[] f = line.split("\t", -1);
      if (f[0].equals("station")) {
        station = new WeatherStation(f);
        db.stations.add(station);
      } else if (station != null) {
        float[] values = new float[f.length - 1];
        for (int i = 1; i < f.length; i++) {
          values[i - 1] = Float.parseFloat(f[i].trim());
        }
        if (!station.setTable(f[0], values)) {
          throw new IllegalArgumentException("Unknown table in line " + lineNumber + ": " + f[0]);
        }
      } else {
        throw new IllegalArgumentException("Table before the first station in line " + lineNumber);
      }
    }
    return db;
  }

  public int stationsLength() {
    return stations.size();
  }

  public WeatherStation stations(int j) {
    return stations.get(j);
  }
}
