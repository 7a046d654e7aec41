/*
 * Reflective helpers over java.lang.reflect.Field. findField walks up from the object's runtime
 * class and makes the first field it finds accessible. The get and set methods accept a null
 * field, so callers can pass findField's result straight in. Read and write failures are logged
 * and swallowed, not thrown.
 */
package com.telvilix.mhsdk.watch;

import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.MxLog;

import java.lang.reflect.Field;

/**
 * Reflective access to the notifiable fields of a watchable. The MHWatch4X base classes look up
 * the fields that their subclasses declare and read and write them through these methods.
 */
public class NotifiableHelper {

    private NotifiableHelper() {
    }

    /**
     * Find a field by name in the class of the object or in one of its superclasses, and make it
     * accessible. Called from field initialisers, so it only uses the object's class.
     *
     * @return the field, or null if no class in the hierarchy declares it
     */
    @Nullable
    public static Field findField(Object object, String name) {
        // The subclass is searched first, so a field there hides a field of the same name in a
        // superclass.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /**
     * @return the value of the field on the object (primitives boxed), typed as the caller expects,
     * or null if the field is null or cannot be read
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T> T getFieldValue(@Nullable Field field, Object object) {
        // A missing field reads as null, the same as a field that holds null.
        if (field == null) {
            return null;
        }
        try {
            return (T) field.get(object);
        } catch (IllegalAccessException e) {
            MxLog.error("cannot read", field, e);
            return null;
        }
    }

    /**
     * Store the value into the field of the object (boxed values are unboxed for primitive
     * fields). Nothing is stored if the field is null.
     */
    public static void setFieldValue(@Nullable Field field, Object object, Object value) {
        if (field == null) {
            MxLog.warn("no field to set on", object);
            return;
        }
        try {
            // Field.set throws IllegalArgumentException when the value does not fit the field's
            // type, for example null into an int field, and that exception is not caught here.
            field.set(object, value);
        } catch (IllegalAccessException e) {
            MxLog.error("cannot write", field, e);
        }
    }
}
