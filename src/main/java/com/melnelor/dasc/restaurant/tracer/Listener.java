/*
 * Spring aspect that wraps every method annotated with CheckPoint. It delegates the decision and
 * post-processing to a Checker class that a Loader decrypts at startup. afterPropertiesSet builds
 * the Loader, loads Checker and constructs one instance from the public key and license data,
 * storing both in static fields. around depends on those fields, so it must not run before init
 * has completed. For each call it invokes check first, skips the target when check fails, and
 * otherwise passes the result, or one named field of it, through process.
 */
package com.melnelor.dasc.restaurant.tracer;

import com.melnelor.bdf.util.base.BeanUtil;
import com.melnelor.bdf.util.base.FailUtil;
import com.melnelor.bdf.util.base.ReflectionUtil;
import com.melnelor.bdf.util.base.StringUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class Listener implements InitializingBean {

  /**
   * 软件类数据的公钥
   */
  private String classRsaPublicKey;

  /**
   * 授权数据文件的内容
   */
  private String licenseData;

  // Loader
  private static Loader loader;

  // 加载Checker类
  private static Class<?> checkerClass;

  // Checker对象
  private static Object checkerInstance;

  public Listener() {
  }

  @Pointcut("@annotation(com.melnelor.dasc.restaurant.tracer.CheckPoint) && execution(* *(..))")
  public void testerPoint() {
  }

  /**
   * check and process are looked up by reflection on each call, because Checker is only known
   * through the custom loader.
   */
  @Around("testerPoint()")
  public Object around(ProceedingJoinPoint pjp) throws Throwable {
    // 获取检测点信息
    MethodSignature methodSignature = (MethodSignature) pjp.getSignature();
    Method method = methodSignature.getMethod();
    CheckPoint checkPoint = AnnotationUtils.getAnnotation(method, CheckPoint.class);
    int types = checkPoint.types();
    String[] allowedSeries = checkPoint.allowedSeries();
    String processFieldName = checkPoint.processFieldName();

    // 检测点1-检测
    method = checkerClass.getMethod("check", Integer.class, String[].class);
    // types is autoboxed to Integer to match the check(Integer, String[]) signature. A false
    // result returns null to the caller in place of the method's real return value.
    Boolean passed = (Boolean) method.invoke(checkerInstance, types, allowedSeries);
    if (!passed) {
      // 检测未通过，则检测点后的逻辑不被执行
      return null;
    }

    // 执行检测点后的逻辑
    Object result = pjp.proceed();

    // A null result skips process entirely, so the checker never receives null from this path.
    if (result == null) {
      return null;
    }

    // 检测点2-处理
    method = checkerClass.getMethod("process", Integer.class, Class.class, Object.class);
    // A blank processFieldName sends the whole result to process. Otherwise only the named field
    // is read, processed and written back into the same result object.
    if (StringUtil.isBlank(processFieldName)) {
      result = method.invoke(checkerInstance, types, methodSignature.getReturnType().getClass(), result);
    } else {
      // When the result object has no field with this name, FailUtil.exit is called with a message
      // naming the processFieldName setting.
      Field field = ReflectionUtil.getDeclaredField(result, processFieldName);
      if (field == null) {
        FailUtil.exit("使用@CheckPoint注解的方法的返回值中没有processFieldName参数值所对应的属性");
      }
      Object fieldValue = BeanUtil.getFieldValue(result, processFieldName);
      fieldValue = method.invoke(checkerInstance, types, field.getClass(), fieldValue);
      if (StringUtil.isNotBlank(processFieldName)) {
        BeanUtil.setFieldValue(result, processFieldName, fieldValue);
      }
    }
    return result;
  }

  @Value("${dasc.app.license:}")
  public void setLicenseData(String licenseData) {
    this.licenseData = licenseData;
  }

  /**
   * The empty default on the license property means licenseData is an empty string when
   * dasc.app.license is not configured.
   */
  @Value("${dasc.monkey.rsa.publicKey:MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAMVQ6xnNfDDLJ/FKpC40dhFxdKxg5dfC2Z97xloZ1s3Uq0oRjLOEmSm8rU80Yrk+asv+YsHGj5VutW2qdSgQbFY8kWVDhJth9GOPOIPVK8wxfspbP/+fWB1meVhpYtTHYWVv83X93peB4eBNJKlJyIPhwPcIzgXTvtJrgKXEVNwIDAQAB}")
  public void setClassRsaPublicKey(String classRsaPublicKey) {
    this.classRsaPublicKey = classRsaPublicKey;
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    init();
  }

  /**
   * Runs once during bean initialisation. It fills the static loader, checkerClass and
   * checkerInstance that around relies on.
   */
  private void init() {
    loader = new Loader(classRsaPublicKey);
    // The no-arg ClassLoader constructor makes the system loader the parent. The private parent
    // field is rewritten to the context loader so that classes Checker depends on are found
    // through the application's loader.
    if (loader.getParent() != Thread.currentThread().getContextClassLoader()) {
      try {
        Field field = ReflectionUtil.getDeclaredField(loader, "parent");
        field.setAccessible(true);
        field.set(loader, Thread.currentThread().getContextClassLoader());
      } catch (Exception e) {
        FailUtil.exit("设置加载器的parent失败，请联系开发商");
      }
    }
    try {
      checkerClass = loader.loadClass("com.melnelor.dasc.restaurant.tracer.Checker");
      // Checker must declare a (String, String) constructor. It receives the public key and then
      // the license data, in that order.
      Constructor constructor = checkerClass.getDeclaredConstructor(String.class, String.class);
      constructor.setAccessible(true); // 使得加载的类的构造函数可以通过反射调用
      checkerInstance = constructor.newInstance(classRsaPublicKey, licenseData);
    } catch (ClassNotFoundException e) {
      FailUtil.exit("类加载失败：" + e.getMessage());
    } catch (NoSuchMethodException e) {
      FailUtil.exit("找不到专用数据的初始化方法：" + e.getMessage());
    } catch (Exception e) {
      FailUtil.exit("专用数据的初始化方法执行失败：" + e.getMessage());
    }
  }
}
