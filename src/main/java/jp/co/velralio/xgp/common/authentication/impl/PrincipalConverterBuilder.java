/*
 * Creates a PrincipalConverter from a class name by reflection, through the shared builder
 * returned by getBuilder. newConverter loads the class, using a name mapping read from a
 * properties resource if a direct load fails. It then tries a public static factory method, a
 * public constructor and a public static INSTANCE field in turn, and returns the first non-null
 * converter. Factory methods and constructors are ranked by parameter list in a TreeMap, where the
 * lowest rank wins, and buildArguments fills each parameter with either the data accessor or the
 * extra object. A null result means the class could not be loaded or offered no working route.
 */
package jp.co.velralio.xgp.common.authentication.impl;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.DirectoryDataAccessor;
import jp.co.velralio.xgp.common.authentication.spi.PrincipalConverter;

public class PrincipalConverterBuilder {
  /**
   * Maps class names that fail to load to replacement names. It is filled once by the constructor
   * and read only by loadClass.
   */
  private final Properties properties = new Properties();
  private static PrincipalConverterBuilder      instance = new PrincipalConverterBuilder();
  /**
   * Lower ranks win: (accessor, Object) is 1, (Object, accessor) is 2, (accessor) is 11, (Object)
   * is 12 and no parameters is 100. So two-argument forms beat one-argument forms, which beat
   * no-argument ones.
   */
  private static Integer accessorFirstRank = new Integer(1);
  private static Integer objectFirstRank = new Integer(2);
  private static Integer accessorRank = new Integer(11);
  private static Integer objectRank = new Integer(12);
  private static Integer noArgRank = new Integer(100);

  protected PrincipalConverterBuilder() {
    InputStream inputStream = null;
    try {
      final Properties p = properties;
      // The resource is looked up relative to this class's package. If it is absent the stream is
      // null, load throws, and the catch below swallows the exception.
      inputStream = PrincipalConverterBuilder.class.getResourceAsStream("PrincipalConverterBuilder.properties");
      p.load(inputStream);
    } catch (final Throwable throwable) {
      // the class name mapping stays empty when the resource cannot be read
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (final IOException ioexception) {
        }
      }
    }
  }

  public static PrincipalConverterBuilder getBuilder() {
    return instance;
  }

  public PrincipalConverter newConverter(String clazz, final DirectoryDataAccessor dataAccessor,
      final Object object) {
    // All three arguments must be non-null, even when the chosen factory or constructor takes no
    // parameters.
    if ((null == clazz) || (null == dataAccessor) || (null == object)) { throw new NullPointerException(
        "Some parameters are null.");
    }
    try {
      final Class converterClass = loadClass(clazz);
      AuthenticationLog.debug("PrincipalConverter = " + clazz);
      Method method = findFactoryMethod(converterClass);
      // If the factory returns null, or throws a checked exception that gets logged, the code
      // falls through to the constructor route. Runtime exceptions and errors from the factory
      // propagate to the caller.
      if (null != method) {
        PrincipalConverter converter =
            invokeFactory(method, dataAccessor, object);
        if (null != converter) { return converter;
        }
      }
      Constructor constructor = findConstructor(converterClass);
      if (null != constructor) {
        PrincipalConverter converter =
            instantiateConstructor(constructor, dataAccessor, object);
        if (null != converter) { return converter;
        }
      }
      // IdentityConverter and CapitalizedConverter reach this step: they declare no factory
      // methods and only a private constructor, which getConstructors omits, so their INSTANCE
      // fields are returned.
      PrincipalConverter converter = findSingletonField(converterClass);
      if (null != converter) { return converter;
      }
    } catch (final ClassNotFoundException e) {
      // A name that loads neither directly nor through the mapping is logged and yields null
      // instead of an exception.
      AuthenticationLog.warn(clazz + " is not available.", e);
    }
    return null;
  }

  private Class loadClass(String name) throws ClassNotFoundException {
    try {
      return Class.forName(name);
    } catch (final ClassNotFoundException cnfe) {
      if (properties.containsKey(name)) {
        final String mappedName = properties.getProperty(name);
        AuthenticationLog.debug("convert to " + mappedName + " from " + name);
        return Class.forName(mappedName);
      }
      throw cnfe;
    }
  }

  private static Method findFactoryMethod(final Class converterClass) {
    Method method = null;
    // getDeclaredMethods lists only methods declared on this class itself, so inherited factories
    // are not considered.
    Method methods[] = converterClass.getDeclaredMethods();
    if (null == methods) {
      AuthenticationLog.info(converterClass.getName() + " has no methods.");
      return null;
    }
    TreeMap candidates = new TreeMap();
    for (int i = 0; i < methods.length; i++) {
      Method currentMethod = methods[i];
      int modifiers = currentMethod.getModifiers();
      if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)) {
        if (PrincipalConverter.class.isAssignableFrom(currentMethod.getReturnType())) {
          if ("createInstance".equals(currentMethod.getName())
              || "newInstance".equals(currentMethod.getName())
              || "getInstance".equals(currentMethod.getName())) {
            // Methods of equal rank share one map key, so the one getDeclaredMethods lists later
            // replaces the earlier one.
            registerCandidate(candidates, currentMethod, currentMethod.getParameterTypes());
          }
        }
      }
    }

    if (candidates.isEmpty()) {
      AuthenticationLog.debug(converterClass.getName()
          + " has no suitable factory methods.");
      method = null;
    } else {
      method = (Method) candidates.get(candidates.firstKey());
    }
    return method;
  }

  private static Constructor findConstructor(final Class converterClass) {
    Constructor constructor = null;
    // getConstructors returns only public constructors, and constructors whose signatures match
    // none of the ranked forms are ignored.
    Constructor constructors[] = converterClass.getConstructors();
    if (null == constructors) {
      AuthenticationLog.warn(converterClass.getName() + " has no constructors.");
      return null;
    }
    TreeMap candidates = new TreeMap();
    for (int i = 0; i < constructors.length; i++) {
      registerCandidate(candidates, constructors[i], constructors[i].getParameterTypes());
    }
    if (candidates.isEmpty()) {
      AuthenticationLog.warn(converterClass.getName()
          + " has no suitable constructors.");
      constructor = null;
    } else {
      constructor = (Constructor) candidates.get(candidates.firstKey());
    }
    return constructor;
  }

  private static PrincipalConverter findSingletonField(final Class klass) {
    Field simpleFields[] = klass.getDeclaredFields();
    if (null == simpleFields) {
      AuthenticationLog.info(klass.getName() + " has no fields.");
      return null;
    }
    for (int i = 0; i < simpleFields.length; i++) {
      Field classField = simpleFields[i];
      int currentModifiers = classField.getModifiers();
      if (Modifier.isPublic(currentModifiers) && Modifier.isStatic(currentModifiers)) {

        // The field must be named exactly INSTANCE and typed as PrincipalConverter or a subtype.
        // get(null) works because the field is static.
        if (PrincipalConverter.class.isAssignableFrom(classField.getType())
            && "INSTANCE".equals(classField.getName()))
          try {
            return (PrincipalConverter) classField.get(null);
          } catch (final IllegalAccessException iae) {
            AuthenticationLog.warn("Singleton is not accessible.", iae);
          }
      }
    }

    AuthenticationLog.debug(klass.getName() + " has no suitable factory methods.");
    return null;
  }

  private static Object[] buildArguments(Class parameterTypes[], final DirectoryDataAccessor dataAccessor,
      final Object params) {
    Object arguments[] = new Object[parameterTypes.length];
    for (int i = 0; i < parameterTypes.length; i++) {

      // Parameters declared as DirectoryDataAccessor or a subtype receive dataAccessor, and all
      // others receive params. For (Object, DirectoryDataAccessor) this gives [params,
      // dataAccessor].
      arguments[i] =
          DirectoryDataAccessor.class.isAssignableFrom(parameterTypes[i]) ? dataAccessor
              : params;
    }

    return arguments;
  }

  private static void registerCandidate(final SortedMap candidates, final Object method,
      final Class parameterTypes[]) {
    // Only these shapes are registered. A parameter other than the accessor must be declared
    // exactly Object, so lists such as (String) or (DirectoryDataAccessor, String), and any with
    // three or more parameters, are skipped.
    if (0 == parameterTypes.length) {
      candidates.put(noArgRank, method);
    } else if (1 == parameterTypes.length) {

      if (DirectoryDataAccessor.class.isAssignableFrom(parameterTypes[0])) {
        candidates.put(accessorRank, method);
      } else {
        if (Object.class.equals(parameterTypes[0])) {
          candidates.put(objectRank, method);
        }
      }
    } else if (2 == parameterTypes.length) {

      if (DirectoryDataAccessor.class.isAssignableFrom(parameterTypes[0]) && Object.class.equals(parameterTypes[1])) {
        candidates.put(accessorFirstRank, method);
      } else {
        if (Object.class.equals(parameterTypes[0]) && DirectoryDataAccessor.class.isAssignableFrom(parameterTypes[1])) {
          candidates.put(objectFirstRank, method);
        }
      }
    }
  }

  private static PrincipalConverter instantiateConstructor(Constructor constructor,
      final DirectoryDataAccessor dataAccessor, final Object params) {
    PrincipalConverter converter;
    try {
      Class parameterTypes[] = constructor.getParameterTypes();
      if (null != parameterTypes && 0 != parameterTypes.length) {
        Object arguments[] = buildArguments(parameterTypes, dataAccessor, params);
        converter = (PrincipalConverter) constructor.newInstance(arguments);
      } else {
        // Reflection accepts a null argument array for a constructor that has no parameters.
        converter = (PrincipalConverter) constructor.newInstance(null);
      }
    } catch (final IllegalAccessException iae) {
      AuthenticationLog.warn("Constructor is not available.", iae);
      return null;
    } catch (final InstantiationException ie) {
      AuthenticationLog.warn("Failed to instanciate "
          + constructor.getDeclaringClass().getName(), ie);
      return null;
    } catch (final InvocationTargetException ite) {
      // Runtime exceptions and errors thrown by the constructor are rethrown unwrapped. Checked
      // ones are logged and turn into null, so newConverter moves on to the INSTANCE field.
      Throwable throwable = ite.getTargetException();
      if (throwable instanceof RuntimeException) { throw (RuntimeException) throwable;
      }
      if (throwable instanceof Error) { throw (Error) throwable;
      }
      AuthenticationLog.warn("Failed to instanciate "
          + constructor.getDeclaringClass().getName(), throwable);
      return null;
    }
    return converter;
  }

  private static PrincipalConverter invokeFactory(Method method,
      final DirectoryDataAccessor dataAccessor, final Object params) {
    PrincipalConverter converter;
    try {
      Class parameterTypes[] = method.getParameterTypes();
      if (null != parameterTypes && 0 != parameterTypes.length) {
        Object arguments[] = buildArguments(parameterTypes, dataAccessor, params);
        converter = (PrincipalConverter) method.invoke(null, arguments);
      } else {
        // A null receiver works because the method is static, and a null argument array stands for
        // no arguments.
        converter = (PrincipalConverter) method.invoke(null, null);
      }
    } catch (final IllegalAccessException iae) {
      AuthenticationLog.warn("Factory method is not accessible.", iae);
      return null;
    } catch (final InvocationTargetException ite) {
      // Unchecked throwables from the factory propagate as they are. Checked ones become null, so
      // newConverter goes on to try constructors.
      Throwable throwable = ite.getTargetException();
      if (throwable instanceof RuntimeException) { throw (RuntimeException) throwable;
      }
      if (throwable instanceof Error) { throw (Error) throwable;
      }
      AuthenticationLog.warn("Failed to instanciate "
          + method.getDeclaringClass().getName(), throwable);
      return null;
    }
    return converter;
  }
}
