/*
 * Exercises Loader directly. Loading the checker twice gives one class, defined by the Loader
 * itself, while other names resolve to the parent's class. Malformed checker data, served from a
 * temporary classpath, makes the load print an error and exit with status 1, which a security
 * manager turns into an exception.
 */
package com.melnelor.dasc.restaurant.tracer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests of Loader: the protected checker is defined and cached here, other classes come from the
 * parent, and bad data ends the program.
 */
public class LoaderTest {

  private static final String CHECKER = "com.melnelor.dasc.restaurant.tracer.Checker";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void definesProtectedClassOnceAndDelegatesOthers() throws Exception {
    Loader loader = new Loader("key");
    Class<?> checker = loader.loadClass(CHECKER);
    assertSame(loader, checker.getClassLoader());
    // assertSame shows that the second call returns the cached class rather than defining it
    // again.
    assertSame(checker, loader.loadClass(CHECKER));
    assertSame(AppSeries.class, loader.loadClass(AppSeries.class.getName()));
  }

  @Test
  public void badDataEndsProgramWithItsMessage() throws Exception {
    // The path is the checker's binary name with dots turned into slashes plus .dasc, here
    // com/melnelor/dasc/restaurant/tracer/Checker.dasc.
    File data = new File(folder.getRoot(), CHECKER.replace('.', '/') + ".dasc");
    data.getParentFile().mkdirs();
    Files.write(data.toPath(), "not a class".getBytes("UTF-8"));
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream oldErr = System.err;
    Thread thread = Thread.currentThread();
    ClassLoader oldContext = thread.getContextClassLoader();
    // Only the bad data is on the classpath that ClassPathResource reads from.
    thread.setContextClassLoader(new URLClassLoader(new URL[] {folder.getRoot().toURI().toURL()}, null));
    System.setErr(new PrintStream(err, true, "UTF-8"));
    // This manager allows everything except exit, turning System.exit(1) into a SecurityException
    // that names the status, so the test keeps running.
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(Permission perm) {
      }

      @Override
      public void checkExit(int status) {
        throw new SecurityException("exit " + status);
      }
    });
    try {
      new Loader("key").loadClass(CHECKER);
      fail("bad data was defined");
    } catch (SecurityException e) {
      assertEquals("exit 1", e.getMessage());
    } finally {
      // Restoring the manager, error stream and context loader in finally keeps later tests
      // unaffected even when an assertion fails.
      System.setSecurityManager(null);
      System.setErr(oldErr);
      thread.setContextClassLoader(oldContext);
    }
    // The error message printed before the exit must reach the captured stream.
    assertTrue(err.toString("UTF-8").contains("专用数据格式错误"));
  }
}
