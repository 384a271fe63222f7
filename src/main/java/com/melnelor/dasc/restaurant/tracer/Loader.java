/*
 * Class loader that loads the class names in PROTECTED_CLASS_NAMES from RSA-encrypted .dasc
 * resources and hands every other name to its parent. Classes it defines are cached in
 * loadedClasses, and the synchronized loadClass keeps a name from being defined twice.
 */
package com.melnelor.dasc.restaurant.tracer;

import com.melnelor.bdf.util.base.FailUtil;
import com.melnelor.bdf.util.base.RsaUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.springframework.core.io.ClassPathResource;

/**
 * 类加载器
 */
public class Loader extends ClassLoader {

  /**
   * 受保护的类
   */
  private static final Set<String> PROTECTED_CLASS_NAMES = new HashSet<String>() {
    {
      // Only names in this set are decrypted and defined by this loader. Any other class goes to
      // the parent.
      add("com.melnelor.dasc.restaurant.tracer.Checker");
    }
  };

  /**
   * 受保护的类文件扩展名
   */
  private static final String PROTECTED_CLASS_FILE_EXTENSION = ".dasc";

  /**
   * 软件类数据的公钥
   */
  private String rsaPublicKey;

  /**
   * 加载的所有受保护的类
   */
  private ConcurrentMap<String, Class<?>> loadedClasses = new ConcurrentHashMap<>();

  public Loader(String rsaPublicKey) {
    this.rsaPublicKey = rsaPublicKey;
  }

  /**
   * The cache is checked first, because calling defineClass again for the same name in this loader
   * would fail.
   */
  @Override
  public synchronized Class<?> loadClass(String name) throws ClassNotFoundException {
    Class<?> c = loadedClasses.get(name);
    if (c == null) {
      if (PROTECTED_CLASS_NAMES.contains(name)) {
        try {
          byte[] data = loadClassData(name);

          // 数据解密
          if (data != null) {
            // Decryption uses the public key given to the constructor, so the .dasc bytes must
            // have been encrypted with the matching private key.
            data = RsaUtil.decryptByPublicKey(rsaPublicKey, data);
          }

          c = defineClass(name, data, 0, data.length);
          loadedClasses.putIfAbsent(name, c);
        } catch (ClassFormatError e) {
          // 类格式不正确，说明文件内容被篡改，直接退出
          FailUtil.exit("\n专用数据格式错误\n");
        } catch (Exception e) {
          FailUtil.exit("\n处理专用数据失败：" + e.getMessage() + "\n");
        }
      } else {
        // Non-protected names are delegated directly and are not stored in loadedClasses.
        c = getParent().loadClass(name);
      }
    }
    return c;
  }

  private byte[] loadClassData(String name) {
    // The dotted class name becomes a classpath path, for example
    // com.melnelor.dasc.restaurant.tracer.Checker becomes
    // /com/melnelor/dasc/restaurant/tracer/Checker.dasc.
    ClassPathResource resource = new ClassPathResource("/" + name.replace('.', '/').concat(PROTECTED_CLASS_FILE_EXTENSION));
    try {
      InputStream is = resource.getInputStream();
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int n = 0;
      // The stream is copied in chunks of up to 4096 bytes until read returns -1.
      while (-1 != (n = is.read(buffer))) {
        output.write(buffer, 0, n);
      }
      output.flush();
      if (is == null) {
        FailUtil.exit("\n找不到专用数据\n");
      }
      byte[] b = output.toByteArray();
      output.close();
      return b;
    } catch (IOException e) {
      FailUtil.exit("\n读取专用数据失败：" + e.getMessage() + "\n");
    }
    return null;
  }

}
