package com.melnelor.bdf.util.base;

import java.lang.reflect.Field;

import org.springframework.util.ReflectionUtils;

/**
 * Stand-in for the maker's utility library, which no registry serves.
 */
public class ReflectionUtil {

  /**
   * The field of that name on the object's class or any superclass, or null.
   */
  public static Field getDeclaredField(Object object, String fieldName) {
    return ReflectionUtils.findField(object.getClass(), fieldName);
  }
}
