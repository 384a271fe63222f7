/*
 * Builds the context that Example configures and checks two behaviours. The CheckPoint gate turns
 * a refused call into null while unmarked methods run normally. Refresh also copies the two
 * properties into Listener and loads the checker class through Loader.
 */
package com.melnelor.dasc.restaurant.tracer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * Tests of the gate and the start, through the context that Example configures.
 */
public class ListenerTest {

  @Test
  public void refusedCheckPointReturnsNullAndUnmarkedMethodRuns() {
    try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Example.class)) {
      Example.Menu menu = context.getBean(Example.Menu.class);
      assertNull(menu.recipe("soup"));
      assertEquals("dish soup", menu.name("soup"));
    }
  }

  @Test
  public void startTakesPropertiesAndLoadsCheckerThroughLoader() throws Exception {
    Map<String, Object> properties = new HashMap<>();
    properties.put("dasc.app.license", "licence");
    properties.put("dasc.monkey.rsa.publicKey", "key");
    try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
      // The property source is added before register and refresh so its values already exist when
      // Listener is created. The one-argument constructor would refresh too early for this.
      context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", properties));
      context.register(Example.class);
      context.refresh();
      Listener listener = context.getBean(Listener.class);
      assertEquals("licence", field(listener, "licenseData"));
      assertEquals("key", field(listener, "classRsaPublicKey"));
      // Both fields are read with a null target, so they must be static fields.
      Class<?> checkerClass = (Class<?>) field(null, "checkerClass");
      assertTrue(checkerClass.getClassLoader() instanceof Loader);
      assertTrue(checkerClass.isInstance(field(null, "checkerInstance")));
    }
  }

  /**
   * Reads a declared field of Listener even when it is private; pass null for a static field.
   */
  private static Object field(Listener listener, String name) throws Exception {
    Field field = Listener.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(listener);
  }
}
