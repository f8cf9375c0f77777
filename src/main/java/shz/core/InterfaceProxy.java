/*
 * Creates a JDK dynamic proxy for the interfaces of a given class and sends every interface call
 * to one function supplied by the caller. invoke answers hashCode, toString and equals from Object
 * itself. Other calls go to the executor as a Param, and the result is then fitted to the method's
 * return type: null for void, an error for a null primitive, and a FieldSetter.cast conversion
 * when the value is not directly assignable. getProxy keeps only interfaces tied to the class's
 * own loader before building the proxy.
 */
package shz.core;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.function.Function;

import shz.core.cl.ClassLoaderHelp;
import shz.core.msg.ServerFailureMsg;

/**
 * 代理指定类的一切接口
 */
public final class InterfaceProxy implements InvocationHandler {
    private final String name;
    /**
     * Receives every call that the Object-method switch does not answer; its result becomes the
     * proxy's return value after type fitting.
     */
    private final Function<Param, ?> executor;

    /**
     * 请求
     */
    public static final class Param {
        public final Object proxy;
        public final Method method;
        public final Object[] args;

        Param(Object proxy, Method method, Object[] args) {
            this.proxy = proxy;
            this.method = method;
            this.args = args;
        }
    }

    private InterfaceProxy(Class<?> cls, Function<Param, ?> executor) {
        // Returned as the proxy's toString.
        this.name = "Proxy:" + AccessibleCacheHelp.identify(cls);
        this.executor = executor;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        Class<?> dCls = method.getDeclaringClass();

        // hashCode uses identity and equals compares references, so proxies behave like plain
        // objects in hash collections and these calls never reach the executor.
        if (dCls == Object.class) {
            switch (method.getName()) {
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return name;
                case "equals":
                    return proxy == args[0];
                case "getClass":
                case "notify":
                case "notifyAll":
                case "wait":
                case "clone":
                case "finalize":
                    return null;
                default:
                    break;
            }
        }

        // args is passed as the proxy mechanism supplies it, which is null for methods without
        // parameters.
        Object invoke = executor.apply(new Param(proxy, method, args));

        Class<?> rt = method.getReturnType();
        if (rt == void.class || rt == Void.class) return null;

        // A null cannot be unboxed into a primitive return, so an int-returning method whose
        // executor yields null fails with a mismatch error instead of a NullPointerException.
        if (invoke == null)
            if (rt.isPrimitive()) throw notMatch(dCls.getTypeName(), method.getName());
            else return null;

        // When canCast reports the value is not assignable, a conversion is tried against the
        // generic return type resolved to a class; a null conversion result counts as a mismatch.
        if (!AccessibleHelp.canCast(invoke.getClass(), rt)) {
            Object cast = FieldSetter.cast(invoke, AccessibleHelp.typeToClass(method.getGenericReturnType()));
            if (cast == null) throw notMatch(dCls.getTypeName(), method.getName());
            else return cast;
        } else {
            return invoke;
        }
    }

    private PRException notMatch(String typeName, String methodName) {
        return PRException.of(ServerFailureMsg.fail("类:%s,方法:%s返回值与代理类不匹配", typeName, methodName));
    }

    public static <T> T getProxy(Class<T> cls, Function<Param, ?> executor, boolean save) {
        Set<Class<?>> interfaces = AccessibleHelp.getInterfaces(cls);
        NullHelp.requireNonEmpty(interfaces);

        ClassLoader cl = ClassLoaderHelp.get(cls);
        if (cl != null) {
            // Interfaces are kept if their loader is cl. If reading the loader is denied, an
            // interface is still kept when cl loads that same class by name.
            interfaces = ToSet.explicitCollect(interfaces.stream().filter(c ->
            {
                try {
                    return c.getClassLoader() == cl;
                } catch (SecurityException e1) {
                    try {
                        return c == cl.loadClass(c.getName());
                    } catch (ClassNotFoundException e) {
                        return false;
                    }
                }
            }), interfaces.size());
            NullHelp.requireNonEmpty(interfaces);
        }

        if (save) {
            // The JDK proxy generator reads this property to write generated class files. It is
            // JVM-wide, and nothing here resets it afterward.
            System.getProperties()
                    .setProperty("sun.misc.ProxyGenerator.saveGeneratedFiles", "true");
        }

        // The cast is unchecked: the proxy implements only the filtered interfaces, so T should be
        // an interface among them.
        return (T) Proxy.newProxyInstance(
                cl,
                interfaces.toArray(new Class[0]),
                new InterfaceProxy(cls, executor)
        );
    }

    public static <T> T getProxy(Class<T> cls, Function<Param, ?> executor) {
        return getProxy(cls, executor, false);
    }
}
