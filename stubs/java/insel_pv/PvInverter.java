/*
 * Stand-in for insel_pv.PvInverter, a table of INSEL's FlatBuffers inverter
 * library, which cannot be had. Only the members that
 * eu.zalvino.block.PvInverterDatabase and IvBrowser call; read by
 * PvInverterDatabase from one "inverter" line (format described there).
 */
package insel_pv;

/**
 * The data sheet of one PV inverter.
 */
public final class PvInverter {

  private final String id, manufacturer, model, dataSource;
  private final float nominalPower, selfConsumption, voltageLosses, ohmicLosses;
  private final float maxDcVoltage, maxDcCurrent, acVoltage, maxEfficiency, euroEfficiency;

  /** @param f the tab-separated fields of an "inverter" line */
  PvInverter(String[] f) {
    id = text(f, 1);
    manufacturer = text(f, 2);
    model = text(f, 3);
    dataSource = text(f, 4);
    nominalPower = number(f, 5);
    selfConsumption = number(f, 6);
    voltageLosses = number(f, 7);
    ohmicLosses = number(f, 8);
    maxDcVoltage = number(f, 9);
    maxDcCurrent = number(f, 10);
    acVoltage = number(f, 11);
    maxEfficiency = number(f, 12);
    euroEfficiency = number(f, 13);
  }

  static String text(String[] f, int i) {
    return i < f.length && !f[i].isEmpty() ? f[i] : null;
  }

  private static float number(String[] f, int i) {
    return i < f.length && !f[i].isBlank() ? Float.parseFloat(f[i].trim()) : 0;
  }

  /** @return the key of the inverter (the block's string parameter). */
  public String id() { return id; }
  public String manufacturer() { return manufacturer; }
  public String model() { return model; }
  /** @return where the data come from, e.g. "CEC"; may be null. */
  public String dataSource() { return dataSource; }
  /** @return nominal power in W. */
  public float nominalPower() { return nominalPower; }
  /** @return self consumption, a fraction of the nominal power. */
  public float selfConsumption() { return selfConsumption; }
  /** @return voltage-dependent losses, a fraction of the nominal power. */
  public float voltageLosses() { return voltageLosses; }
  /** @return ohmic losses, a fraction of the nominal power. */
  public float ohmicLosses() { return ohmicLosses; }
  /** @return maximum DC input voltage in V. */
  public float maxDcVoltage() { return maxDcVoltage; }
  /** @return maximum DC input current in A. */
  public float maxDcCurrent() { return maxDcCurrent; }
  /** @return nominal AC voltage in V; 0 if unknown. */
  public float acVoltage() { return acVoltage; }
  /** @return maximum efficiency, a fraction; 0 if unknown. */
  public float maxEfficiency() { return maxEfficiency; }
  /** @return European efficiency, a fraction; 0 if unknown. */
  public float euroEfficiency() { return euroEfficiency; }
}
