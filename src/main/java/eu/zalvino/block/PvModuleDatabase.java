package eu.zalvino.block;

import insel_pv.PvDatabase;
import insel_pv.PvModule;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Module database that can be browsed to find module parameters.
 * Modules selected in {@link #browsable(insel_pv.PvDatabase)} are
 * offered for browsing. The full database can be accessed by looking
 * up a specific module via {@link #lookup(java.lang.String)}.
 */
class PvModuleDatabase extends BrowsableProducts<PvModule> {
  private final PvDatabase db;

  /**
   * When read returns null, db stays null: the browsable list is empty and every lookup returns
   * null.
   */
  PvModuleDatabase(Path file) {
    this(load(file));
  }

  private PvModuleDatabase(PvDatabase db) {
    super(browsable(db), PvModule::id, PvModule::manufacturer, PvModule::model);
    this.db = db;
  }

  private static PvDatabase load(Path file) {
    ByteBuffer bytes = read(file);
    return bytes == null
            ? null : PvDatabase.getRootAsPvDatabase(bytes);
  }

  /**
   * Only modules whose data source equals BROWSABLE_SOURCE are listed, and a null database gives
   * an empty list.
   */
  private static List<PvModule> browsable(PvDatabase db) {
    List<PvModule> modules = new ArrayList<>();
    for (int i = 0; db != null && i < db.modulesLength(); i++) {
      if (BROWSABLE_SOURCE.equals(db.modules(i).dataSource())) {
        modules.add(db.modules(i));
      }
    }
    return modules;
  }

  /**
   * Looks up the module with the given {@code id}; if none is found,
   * the key {@code "pv" + id} is tried.
   *
   * @return module loaded from database; may be {@code null}.
   */
  PvModule lookup(String id) {
    if (db == null) {
      return null;
    }
    PvModule module = this.db.modulesByKey(id);
    // For id "123" the keys tried are "123", then "pv123".
    return module != null ? module : this.db.modulesByKey("pv" + id);
  }

  /**
   * @return citation of the data source, if any; may be {@code null}.
   */
  String source(PvModule module) {
    if (BROWSABLE_SOURCE.equals(module.dataSource())) {
      // Unlike the inverter citation, this one shows the CEC version with no comma after SAM.
      return String.format("%s (SAM %s)", module.dataSource(), this.db.cecVersion());
    }
    return module.dataSource();
  }

  /**
   * Returns 29 values by position. The literal entries are the same for every module, so only the
   * named getters vary per module.
   */
  static double[] blockParameters(PvModule m) {
    return new double[]{
      m.cellsInSeries(), m.cellsInParallel(), 1, 1,
      m.cellArea(), m.moduleArea(), m.bandGap(), m.cPh(), m.cT(), m.cS(), 0, m.rS(), m.rP(),
      m.alpha(), 2, 0, 0, 0, 0, 0,
      m.length(), m.mass(),
      .7, .85, 900, m.noct(), 25, 1E-5, 100};
  }
}
