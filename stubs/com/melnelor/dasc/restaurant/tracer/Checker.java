package com.melnelor.dasc.restaurant.tracer;

/**
 * Stand-in for the maker's protected licence checker, which cannot be had. No licence can be
 * verified here, so every check is refused. The build copies this class to Checker.dasc, which
 * Loader reads.
 */
public class Checker {

  Checker(String classRsaPublicKey, String licenseData) {
  }

  public Boolean check(Integer types, String[] allowedSeries) {
    return false;
  }

  public Object process(Integer types, Class<?> type, Object value) {
    return value;
  }
}
