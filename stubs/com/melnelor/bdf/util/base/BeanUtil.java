package com.melnelor.bdf.util.base;

import java.lang.reflect.Field;

import org.springframework.util.ReflectionUtils;

/**
 * Stand-in for the maker's utility library, which no registry serves: reads and writes a field
 * directly, private ones too.
 */
public class BeanUtil {

  public static Object getFieldValue(Object object, String fieldName) {
    Field field = accessibleField(object, fieldName);
    return ReflectionUtils.getField(field, object);
  }

  public static void setFieldValue(Object object, String fieldName, Object value) {
    Field field = accessibleField(object, fieldName);
    ReflectionUtils.setField(field, object, value);
  }

  private static Field accessibleField(Object object, String fieldName) {
    Field field = ReflectionUtil.getDeclaredField(object, fieldName);
    ReflectionUtils.makeAccessible(field);
    return field;
  }
}
