/*
 * Resolves a class's type variable to a raw class in two passes. It records, for every generic
 * superclass between the object's class and the declaring class, which argument each type variable
 * of that superclass receives. It then follows those bindings from the requested variable until it
 * reaches a type that is not a variable. toRawClass reduces whatever is reached (a class, a
 * parameterized type, an array, a wildcard or an unbound variable) to a Class. Only superclasses
 * are walked, never interfaces.
 */
package com.telvilix.mhsdk.util;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.GenericDeclaration;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the class that the concrete class of an object binds to a type variable of one of its
 * generic superclasses (e.g. T of CallbackX or of MHWatcherSeparately).
 */
public class GenericRawTypeResolver {

    private GenericRawTypeResolver() {
    }

    /**
     * Walks from the class of <code>instance</code> up to the class that declares
     * <code>typeVariable</code> and follows what each generic superclass binds it to.
     * <p/>
     * If no subclass binds it (e.g. a raw <code>extends MHSimpleWatcher</code>), the erasure of its
     * bound is returned (IMHWatchable for <code>T extends IMHWatchable</code>), as the raw type
     * means; a variable whose bound is just Object gives null (CallbackX relies on that).
     *
     * @return the raw class, or null if it cannot be resolved (or instance is no subclass of the
     * declaring class)
     */
    public static Class resolveRawType(Object instance, TypeVariable typeVariable) {
        if (instance == null || typeVariable == null) {
            return null;
        }
        GenericDeclaration declaration = typeVariable.getGenericDeclaration();
        // A variable declared by a method or constructor has no class to walk up to, so it is not
        // resolved.
        if (!(declaration instanceof Class)) {
            return null;
        }
        Class<?> declaringClass = (Class<?>) declaration;

        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        Class<?> c = instance.getClass();
        // A variable declared by an interface is never met on this superclass chain, so c runs out
        // to null and null is returned.
        while (c != null && c != declaringClass) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                ParameterizedType parameterized = (ParameterizedType) superType;
                TypeVariable<?>[] variables = ((Class<?>) parameterized.getRawType()).getTypeParameters();
                Type[] arguments = parameterized.getActualTypeArguments();
                for (int i = 0; i < variables.length && i < arguments.length; i++) {
                    // Example: for class A extends B<String> and class B<T> extends C<T>, this
                    // records B.T as String while at A, and C.U as B.T while at B.
                    bindings.put(variables[i], arguments[i]);
                }
            }
            c = c.getSuperclass();
        }
        if (c == null) {
            return null;
        }

        Type type = typeVariable;
        // Continuing the example, C.U leads to B.T and then to String, where the loop stops; a
        // value such as List<T> is not a variable, so it ends the loop and gives List.
        while (type instanceof TypeVariable && bindings.containsKey(type)) {
            type = bindings.get(type);
        }
        if (type instanceof TypeVariable) {
            Class raw = toRawClass(type);
            // An unbound variable falls back to the erasure of its first bound; Object means there
            // is no usable bound.
            return raw == Object.class ? null : raw;
        }
        return toRawClass(type);
    }

    private static Class toRawClass(Type type) {
        if (type instanceof Class) {
            return (Class) type;
        } else if (type instanceof ParameterizedType) {
            return toRawClass(((ParameterizedType) type).getRawType());
        } else if (type instanceof GenericArrayType) {
            Class component = toRawClass(((GenericArrayType) type).getGenericComponentType());
            // The zero-length array is built only to get its class, e.g. String[].class for a
            // String component.
            return component == null ? null : Array.newInstance(component, 0).getClass();
        } else if (type instanceof WildcardType) {
            Type[] upper = ((WildcardType) type).getUpperBounds();
            // A plain ? has Object as its upper bound.
            return upper.length == 0 ? Object.class : toRawClass(upper[0]);
        } else if (type instanceof TypeVariable) {
            Type[] bounds = ((TypeVariable) type).getBounds();
            return bounds.length == 0 ? Object.class : toRawClass(bounds[0]);
        }
        return null;
    }
}
