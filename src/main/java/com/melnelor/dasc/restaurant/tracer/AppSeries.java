/*
 * String constants naming the software series that a CheckPoint's allowedSeries can list.
 */
package com.melnelor.dasc.restaurant.tracer;

/**
 * 软件系列
 */
public class AppSeries {

  public static final String EXPRESS = "Express";

  public static final String ADVANCE = "Advance";

  public static final String ULTIMATE = "Ultimate";

}
