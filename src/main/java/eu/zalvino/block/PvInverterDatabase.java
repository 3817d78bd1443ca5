package eu.zalvino.block;

import insel_pv.PvInverter;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Inverter database that can be browsed to find inverter parameters.
 * Inverters selected in {@link #browsable(insel_pv.PvInverterDatabase)}
 * are offered for browsing.
 * The full database can be accessed by looking up a specific inverter
 * via {@link #lookup(java.lang.String)}.
 */
class PvInverterDatabase extends BrowsableProducts<PvInverter> {
  private final insel_pv.PvInverterDatabase db;

  /**
   * Loading runs in a static helper because the superclass constructor needs the browsable list
   * before this.db can be assigned.
   */
  PvInverterDatabase(Path file) {
    this(load(file));
  }

  private PvInverterDatabase(insel_pv.PvInverterDatabase db) {
    super(browsable(db), PvInverter::id, PvInverter::manufacturer, PvInverter::model);
    this.db = db;
  }

  private static insel_pv.PvInverterDatabase load(Path file) {
    ByteBuffer bytes = read(file);
    return bytes == null
            ? null : insel_pv.PvInverterDatabase.getRootAsPvInverterDatabase(bytes);
  }

  /**
   * A null database yields an empty list. Only inverters whose data source equals BROWSABLE_SOURCE
   * are offered here; lookup still reaches all the others.
   */
  private static List<PvInverter> browsable(insel_pv.PvInverterDatabase db) {
    List<PvInverter> inverters = new ArrayList<>();
    for (int i = 0; db != null && i < db.invertersLength(); i++) {
      if (BROWSABLE_SOURCE.equals(db.inverters(i).dataSource())) {
        inverters.add(db.inverters(i));
      }
    }
    return inverters;
  }

  /**
   * Looks up the inverter with the given {@code id}; if none is found,
   * the key {@code "iv" + id} is tried.
   *
   * @return inverter loaded from database; may be {@code null}.
   */
  PvInverter lookup(String id) {
    if (this.db == null) {
      return null;
    }
    PvInverter inverter = this.db.invertersByKey(id);
    // For id "123" the keys tried are "123", then "iv123".
    return inverter != null ? inverter : this.db.invertersByKey("iv" + id);
  }

  /**
   * @return citation of the data source, if any; may be {@code null}.
   */
  String source(PvInverter inverter) {
    if (BROWSABLE_SOURCE.equals(inverter.dataSource())) {
      return String.format("%s (SAM, %s)", inverter.dataSource(), this.db.cecDownloadDate());
    }
    return inverter.dataSource();
  }

  /**
   * Values are positional: nominal power, self-consumption, voltage losses, ohmic losses.
   */
  static double[] blockParameters(PvInverter i) {
    return new double[]{
      i.nominalPower(), i.selfConsumption(), i.voltageLosses(), i.ohmicLosses()};
  }

}
