package com.telvilix.mhsdk.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A global two-way map between enum constants and their wire codes (an int or a String). Each
 * constant registers its code from the enum's constructor:
 * <pre>
 *     ReleaseCause(int value) { EnumMapUtil.register(this, value); }
 *     public int getValue() { return (Integer) EnumMapUtil.getValue(this); }
 *     public static ReleaseCause valueOf(int value) { return EnumMapUtil.lookupEnum(ReleaseCause.class, value); }
 * </pre>
 * Codes are compared with equals, so an int code is found by an int (Integer) only.
 */
public final class EnumMapUtil {
    private static final Map<Enum<?>, Object> codeByConstant = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Map<Object, Enum<?>>> constantByCode = new ConcurrentHashMap<>();

    private EnumMapUtil() {
    }

    /**
     * Registers the code of a constant; when two constants of one enum share a code, lookups
     * find the first.
     */
    public static synchronized void register(Enum<?> constant, Object code) {
        codeByConstant.put(constant, code);
        Map<Object, Enum<?>> byCode = constantByCode.get(constant.getDeclaringClass());
        if (byCode == null) {
            byCode = new ConcurrentHashMap<>();
            constantByCode.put(constant.getDeclaringClass(), byCode);
        }
        if (!byCode.containsKey(code)) {
            byCode.put(code, constant);
        }
    }

    /**
     * @return the code registered for the constant (null if none)
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(Enum<?> constant) {
        return (T) codeByConstant.get(constant);
    }

    /**
     * @return the constant of enumClass registered with code, or null
     */
    @SuppressWarnings("unchecked")
    public static <E extends Enum<E>> E lookupEnum(Class<E> enumClass, Object code) {
        // makes sure the constants (and so their registrations) exist
        enumClass.getEnumConstants();
        Map<Object, Enum<?>> byCode = constantByCode.get(enumClass);
        return byCode == null || code == null ? null : (E) byCode.get(code);
    }

    /**
     * @return the constant of def's enum registered with code, or def itself when there is none
     */
    public static <E extends Enum<E>> E findEnumOrKeep(Object code, E def) {
        if (def == null) {
            return null;
        }
        E found = lookupEnum(def.getDeclaringClass(), code);
        return found != null ? found : def;
    }
}
