package com.melnelor.bdf.util.base;

/**
 * Stand-in for the maker's utility library, which no registry serves: ends the program with a
 * message.
 */
public class FailUtil {

  public static void exit(String message) {
    System.err.println(message);
    System.exit(1);
  }
}
