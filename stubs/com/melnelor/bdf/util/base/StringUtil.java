package com.melnelor.bdf.util.base;

import org.springframework.util.StringUtils;

/**
 * Stand-in for the maker's utility library, which no registry serves: null, empty or whitespace
 * only is blank.
 */
public class StringUtil {

  public static boolean isBlank(String s) {
    return !StringUtils.hasText(s);
  }

  public static boolean isNotBlank(String s) {
    return StringUtils.hasText(s);
  }
}
