package party.analytics.android.sdk.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ReflectUtil {

    /**
     * Calls the no-argument method of that name (public, or declared on the class or a
     * superclass); null when there is none or it fails.
     */
    public static Object callMethod(Object target, String methodName) {
        if (target == null || methodName == null) {
            return null;
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                final Method method = c.getDeclaredMethod(methodName);
                method.setAccessible(true);
                return method.invoke(target);
            } catch (NoSuchMethodException ignored) {
            } catch (Exception e) {
                YpdLog.e(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Value of the field of that name declared on clazz or a superclass of it; null when there is
     * none.
     */
    public static Object findField(Class<?> clazz, Object target, String fieldName) {
        if (clazz == null || fieldName == null) {
            return null;
        }
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                final Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
            } catch (Exception e) {
                YpdLog.e(e);
                return null;
            }
        }
        return null;
    }
}
