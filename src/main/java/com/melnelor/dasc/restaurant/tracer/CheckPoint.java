/*
 * Annotation that marks a method to be intercepted by the Listener aspect; the aspect reads it at
 * runtime. types holds a bitwise OR of the TYPE_* flags, and it is passed unchanged to the loaded
 * checker's check and process methods. processFieldName picks one field of the return value to
 * process instead of the whole value.
 */
package com.melnelor.dasc.restaurant.tracer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CheckPoint {

  /**
   * Each TYPE_* constant is a single distinct bit, so several can be combined with | in
   * value/types.
   */
  int TYPE_IDENTITY = 0x00000001;

  int TYPE_EXPIRED = 0x00000002;

  int TYPE_EXPIRED_MESSAGE = 0x00000004;

  int TYPE_SERIES = 0x00000008;

  int TYPE_UNIT_TOTAL = 0x00000010;

  int TYPE_USER_TOTAL = 0x00000020;

  int TYPE_INCLUDE_RESOURCES = 0x00000040;

  int TYPE_EXCLUDE_RESOURCES = 0x00000080;

  /**
   * The eight flags 0x01 through 0x80 OR together to 0xFF, which is 255, so this selects every
   * type.
   */
  int TYPE_ALL = 255;

  /**
   * 类型
   *
   * @return
   */
  @AliasFor("types")
  int value() default TYPE_IDENTITY; // 注意：这里填写的是TYPE_*的逻辑或结果

  /**
   * 类型
   *
   * @return
   */
  @AliasFor("value")
  int types() default TYPE_IDENTITY; // 注意：这里填写的是TYPE_*的逻辑或结果

  /**
   * 允许使用的软件系列
   *
   * @return
   */
  String[] allowedSeries() default {};

  /**
   * 对方法的返回值中的哪个属性进行处理，只有在TYPE_INCLUDE_RESOURCES和TYPE_EXCLUDE_RESOURCES时需要设置
   *
   * @return
   */
  String processFieldName() default "";
}
