/*
 * Stand-in for insel_pv.PvInverterDatabase, the root table of INSEL's
 * FlatBuffers inverter library, which cannot be had. Only the members that
 * eu.zalvino.block.PvInverterDatabase and IvBrowser call.
 *
 * It reads its own simple format instead of FlatBuffers (the file keeps its
 * name data/pv/pv_inverters.fb.bin): UTF-8 text, one record a line, fields
 * separated by tabs. Blank lines and lines starting with '#' are skipped.
 * The first field names the record:
 *
 *   cecDownloadDate <date>
 *   inverter <id> <manufacturer> <model> <dataSource>
 *            <nominalPower W> <selfConsumption> <voltageLosses> <ohmicLosses>
 *            <maxDcVoltage V> <maxDcCurrent A> <acVoltage V>
 *            <maxEfficiency> <euroEfficiency>
 *
 * selfConsumption, voltageLosses and ohmicLosses are fractions of the nominal
 * power, the efficiencies are fractions (0.96). An empty text field reads as
 * null, an empty or missing number as 0, as a FlatBuffers field left unset.
 */
package insel_pv;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A catalogue of PV inverters.
 */
public final class PvInverterDatabase {

  private final List<PvInverter> inverters = new ArrayList<>();
  private String cecDownloadDate;

  private PvInverterDatabase() {
  }

  /**
   * Reads the database from the remaining bytes of {@code bb}.
   */
  public static PvInverterDatabase getRootAsPvInverterDatabase(ByteBuffer bb) {
    byte[] bytes = new byte[bb.remaining()];
    bb.duplicate().get(bytes);
    PvInverterDatabase db = new PvInverterDatabase();
    for (String line : new String(bytes, StandardCharsets.UTF_8).split("\r?\n")) {
      if (line.isBlank() || line.startsWith("#")) {
        continue;
      }
      String[] f = line.split("\t", -1);
      if (f[0].equals("cecDownloadDate")) {
        db.cecDownloadDate = PvInverter.text(f, 1);
      } else if (f[0].equals("inverter")) {
        db.inverters.add(new PvInverter(f));
      }
    }
    return db;
  }

  /** @return the date the CEC data were downloaded (from SAM); may be null. */
  public String cecDownloadDate() {
    return cecDownloadDate;
  }

  public int invertersLength() {
    return inverters.size();
  }

  public PvInverter inverters(int j) {
    return inverters.get(j);
  }

  /** @return the inverter whose id is {@code key}, or null. */
  public PvInverter invertersByKey(String key) {
    for (PvInverter inverter : inverters) {
      if (inverter.id().equals(key)) {
        return inverter;
      }
    }
    return null;
  }
}
