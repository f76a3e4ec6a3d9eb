/*
 * Maps an int value back to the name of a static final int or long field declared on a class, such
 * as a constant's name. Lookups go through one shared IntStaticFinalFieldNames instance. It
 * reflects over each class once and caches a value-to-name map for it. Values with no matching
 * field yield an empty string.
 */
package com.ralverex.helpers;

import android.support.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReflectionHelper {
    private static final IntStaticFinalFieldNames _intStaticFinalFieldNames = new IntStaticFinalFieldNames();

    @NonNull
    public static String GetClassIntStaticFinalFieldNameByValue(Class<?> obtainedClass, int value) {
        return _intStaticFinalFieldNames.GetNameByValue(obtainedClass, value);
    }

    private static List<Field> GetClassStaticFinalFields(Class<?> clazz) {
        List<Field> res = new ArrayList<>();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            // getDeclaredFields includes private fields but only those declared on this class, not
            // inherited ones.
            if (Modifier.isStatic(field.getModifiers()) && Modifier.isFinal(field.getModifiers())) {
                res.add(field);
            }
        }
        return res;
    }

    private static class IntStaticFinalFieldNames {
        private final Map<Class<?>, Map<Integer, String>> _cachedIntStaticFinalFieldValues = new HashMap<>();

        private void Cache(Class<?> obtainedClass) {
            Map<Integer, String> intStaticFinalFieldValues = new HashMap<>();
            try {
                List<Field> fields = GetClassStaticFinalFields(obtainedClass);
                for (Field field : fields) {
                    if (field.getType() == int.class) {
                        field.setAccessible(true); // you don't need this for public field
                        int i = field.getInt(null);  // null, because this is static
                        // When two constants share a value, the field reflected later overwrites
                        // the earlier name.
                        intStaticFinalFieldValues.put(i, field.getName());
                    } else if (field.getType() == long.class)
                    {
                        field.setAccessible(true); // you don't need this for public field
                        long i = field.getLong(null);  // null, because this is static
                        // Long values are cast to int, so only their low 32 bits serve as the key.
                        intStaticFinalFieldValues.put((int) i, field.getName());
                    }
                }
            } catch (Exception e) {

            }

            // A reflection exception ends the scan, but the partial map is still cached, so that
            // class is not scanned again.
            _cachedIntStaticFinalFieldValues.put(obtainedClass, intStaticFinalFieldValues);
        }

        @NonNull
        public String GetNameByValue(Class<?> obtainedClass, int value) {
            if (!_cachedIntStaticFinalFieldValues.containsKey(obtainedClass)) {
                Cache(obtainedClass);
            }
            Map<Integer, String> map = _cachedIntStaticFinalFieldValues.get(obtainedClass);
            if (map == null) {
                return "";
            }
            String res = map.get(value);
            return (res == null) ? "" : res;
        }
    }
}
