package de.zalvitro.network;

/** Thrown if two entries with equal keys are encountered. */
public class DoubleKeyException extends RuntimeException {
  /**
   * Unchecked, so callers need not declare it.
   */
  DoubleKeyException(String msg) { super(msg); }
}
