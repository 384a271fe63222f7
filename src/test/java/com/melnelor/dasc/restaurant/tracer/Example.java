/*
 * Builds a Spring context with AspectJ proxies and the imported Listener, and registers one Menu
 * bean. From main, it prints each argument's dish name and recipe through that bean.
 */
package com.melnelor.dasc.restaurant.tracer;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;

/**
 * Example Spring application: a menu whose recipes are gated by CheckPoint, while the dishes'
 * names are not.
 */
@Configuration
@EnableAspectJAutoProxy
@Import(Listener.class)
public class Example {

  @Bean
  public Menu menu() {
    return new Menu();
  }

  public static void main(String[] args) {
    // The bean must come from the context so that calls pass through its proxy. Try-with-resources
    // closes the context after the loop.
    try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Example.class)) {
      Menu menu = context.getBean(Menu.class);
      for (String dish : args) {
        // The checker refuses every check, as the tests show, so recipe yields null. An argument
        // soup therefore prints "dish soup: null".
        System.out.println(menu.name(dish) + ": " + menu.recipe(dish));
      }
    }
  }

  /**
   * 菜单
   */
  public static class Menu {

    public String name(String dish) {
      return "dish " + dish;
    }

    @CheckPoint(types = CheckPoint.TYPE_IDENTITY | CheckPoint.TYPE_SERIES, allowedSeries = AppSeries.ULTIMATE)
    public String recipe(String dish) {
      return "recipe of " + dish;
    }
  }
}
