package in.ubee.private_;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class ReflectionUtils {

  /**
   * <p>
   * Fluent method invoker.
   * </p>
   *
   */
  public static class MethodInvoker {
    private boolean accessible;
    private boolean isStatic;
    private final List<Class<?>> paramTypes;
    private final List<Object> args;
    private final Object target;
    private final String methodName;
    private Class<?> targetClass;
    
    /**
     * With a null target and no onClass(), targetClass stays null and invoke() throws
     * NoSuchMethodException.
     */
    public MethodInvoker(Object target, String methodName) {
      this.target = target;
      this.methodName = methodName;
      this.paramTypes = new ArrayList<Class<?>>();
      this.args = new ArrayList<Object>();
      this.targetClass = (target != null ? target.getClass() : null);
    }
    
    /**
     * Types must equal the declared parameter types exactly. An int parameter needs int.class, not
     * Integer.class.
     */
    public <T> MethodInvoker withArg(Class<T> type, T value) {
      paramTypes.add(type);
      args.add(value);
      return this;
    }
    
    public MethodInvoker onClass(Class<?> clazz) {
      // Static invocation ignores target and calls with a null receiver.
      isStatic = true;
      targetClass = clazz;
      return this;
    }

    public Object invoke() throws Exception {
      Class<?>[] types = new Class<?>[paramTypes.size()];
      // Arguments and types stay in withArg() order, which must match the declared signature.
      types = paramTypes.toArray(types);
      Method findMethod = findMethod(targetClass, methodName, types);
      if (accessible) {
        findMethod.setAccessible(true);
      }
      Object[] array = args.toArray();
      if (isStatic) {
        return findMethod.invoke(null, array);
      }
      return findMethod.invoke(target, array);
    }
  }

  /**
   * <p>
   * Method that finds a given method in a class.
   * </p>
   * 
   * @param clazz the target class to be searched.
   * @param name the method name.
   * @param paramTypes the method parameter types.
   * @return the found method.
   * @throws NoSuchMethodException if no such method exists.
   */
  public static Method findMethod(Class<?> clazz, String name, Class<?>... paramTypes) throws NoSuchMethodException {
    Class<?> search = clazz;
    while (search != null) {
      try {
        // getDeclaredMethod() also finds non-public methods. The search walks up superclasses but
        // not interfaces.
        return search.getDeclaredMethod(name, paramTypes);
      } catch (NoSuchMethodException ignored) {
        search = search.getSuperclass();
      }
    }
    // Thrown without a message when no class in the chain declares the method.
    throw new NoSuchMethodException();
  }
}
