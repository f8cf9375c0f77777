/*
 * Reflection helpers for assignability with primitives boxed, Class lookup for generic types, and
 * interface and field collection up the class chain. They also resolve type-variable fields to
 * actual types. fieldType builds on fields and putActual. It walks from a class toward Object, so
 * a subclass's type arguments are known before a superclass's variables are looked up.
 */
package shz.core;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public final class AccessibleHelp {
    private AccessibleHelp() {
        throw new IllegalStateException();
    }

    /**
     * to是否可由from赋值,基本类型与其包装类视为同一类型
     */
    public static boolean canCast(Class<?> from, Class<?> to) {
        // Both sides are boxed first, so canCast(int.class, Number.class) checks Integer against
        // Number and is true, and canCast(int.class, Integer.class) is true as well.
        return wrap(to).isAssignableFrom(wrap(from));
    }

    private static Class<?> wrap(Class<?> cls) {
        // MethodType.wrap boxes a primitive return type, such as int to Integer or void to Void,
        // and leaves reference types unchanged.
        return MethodType.methodType(cls).wrap().returnType();
    }

    /**
     * 类型对应的类,无法确定时(如类型变量)返回null
     */
    public static Class<?> typeToClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        if (type instanceof GenericArrayType) {
            // For List<String>[] the component resolves to List and the result is List[]; for T[]
            // the component is a type variable, so the result is null.
            Class<?> component = typeToClass(((GenericArrayType) type).getGenericComponentType());
            return component == null ? null : component.arrayType();
        }
        return null;
    }

    /**
     * 类及其父类、接口所实现或继承的全部接口,接口包含其自身
     */
    public static Set<Class<?>> getInterfaces(Class<?> cls) {
        Set<Class<?>> interfaces = new LinkedHashSet<>();
        // The top-level interface itself is added only here; recursion on each superinterface adds
        // that interface the same way, and the LinkedHashSet drops repeats while keeping
        // first-seen order.
        if (cls.isInterface()) interfaces.add(cls);
        for (Class<?> c = cls; c != null; c = c.getSuperclass())
            for (Class<?> i : c.getInterfaces()) interfaces.addAll(getInterfaces(i));
        return interfaces;
    }

    /**
     * 对象第一个满足条件的字段值
     */
    public static Object getField(Object obj, Predicate<Field> predicate) {
        // The first match comes from fields, which scans cls before its superclasses; null is
        // returned when nothing matches, and an IllegalAccessException comes out as PRException.
        List<Field> fields = fields(obj.getClass(), predicate);
        if (fields.isEmpty()) return null;
        Field field = fields.get(0);
        try {
            field.setAccessible(true);
            return field.get(obj);
        } catch (IllegalAccessException e) {
            throw PRException.of(e);
        }
    }

    /**
     * 类及其父类(Object除外)声明的满足条件的字段
     */
    public static List<Field> fields(Class<?> cls, Predicate<Field> predicate) {
        List<Field> fields = new ArrayList<>();
        // The loop stops before Object, and also when getSuperclass returns null, as it does for
        // interfaces.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass())
            for (Field field : c.getDeclaredFields()) if (predicate.test(field)) fields.add(field);
        return fields;
    }

    /**
     * 参数化类型的类型参数,数组类型的元素类型,否则为空数组
     */
    public static Type[] getTypes(Type type) {
        // For example, Map<String,Integer> gives [String, Integer], int[] gives [int], and a plain
        // class or a type variable gives an empty array.
        if (type instanceof ParameterizedType) return ((ParameterizedType) type).getActualTypeArguments();
        if (type instanceof GenericArrayType) return new Type[]{((GenericArrayType) type).getGenericComponentType()};
        if (type instanceof Class && ((Class<?>) type).isArray()) return new Type[]{((Class<?>) type).getComponentType()};
        return new Type[0];
    }

    public static Type[] getTypes(Field field) {
        return getTypes(field.getGenericType());
    }

    /**
     * 声明类型为类型变量的字段及其实际类型,按type及cls的泛型父类声明解析
     */
    public static Map<Field, Type> fieldType(Class<?> cls, Type type) {
        // Maps each type variable to what it stands for. Take class A<T> with field T t, and class
        // B<U> extends A<U>. fieldType(B.class, B<String>) records U as String, then putActual
        // records A's T as String, so t maps to String.
        Map<TypeVariable<?>, Type> actual = new HashMap<>();
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == cls)
            putActual(actual, cls, ((ParameterizedType) type).getActualTypeArguments());
        // Subclass comes first, so a superclass argument that is a subclass variable is already in
        // the map when putActual looks it up.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass())
            if (c.getGenericSuperclass() instanceof ParameterizedType)
                putActual(actual, c.getSuperclass(), ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments());
        Map<Field, Type> fieldType = new HashMap<>();
        for (Field field : fields(cls, f -> f.getGenericType() instanceof TypeVariable)) {
            // Fields whose variable stays unresolved are left out of the result.
            Type resolved = actual.get(field.getGenericType());
            if (resolved != null) fieldType.put(field, resolved);
        }
        return fieldType;
    }

    private static void putActual(Map<TypeVariable<?>, Type> actual, Class<?> cls, Type[] args) {
        TypeVariable<?>[] variables = cls.getTypeParameters();
        // Extra variables or arguments are ignored. An argument already mapped is replaced by its
        // resolved type, otherwise it is kept as is. When type does not parameterize cls, a
        // superclass variable can therefore map to a variable of cls.
        for (int i = 0; i < variables.length && i < args.length; i++)
            actual.put(variables[i], actual.getOrDefault(args[i], args[i]));
    }
}
