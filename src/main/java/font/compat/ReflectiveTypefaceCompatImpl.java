/*
 * Looks up Typeface.createFromFamiliesWithDefault by reflection and calls it to turn one family
 * object into a Typeface, using the inherited fontFamilyClass and createMethod members.
 */
package font.compat;

import android.graphics.Typeface;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Creates typefaces by calling Typeface.createFromFamiliesWithDefault through reflection.
 */
public final class ReflectiveTypefaceCompatImpl extends FamilyTypefaceCompatImpl {

    @Override
    public final Method findCreateFromFamiliesMethod(Class familyClass) throws NoSuchMethodException {
        // The parameter type is an array of familyClass, taken as the class of a freshly made
        // one-element array. setAccessible lets invoke reach a declared member even if it is not
        // public.
        final Method m = Typeface.class.getDeclaredMethod(
                "createFromFamiliesWithDefault", 
                Array.newInstance(familyClass, 1).getClass(), 
                String.class, int.class, int.class);
        m.setAccessible(true);
        return m;
    }

    @Override
    public final Typeface createFromFamilies(Object familyArray) {
        try {
            final Object families = Array.newInstance(fontFamilyClass, 1);
            Array.set(families, 0, familyArray);
            // Invoked with a null receiver as a static method, passing a one-element families
            // array and sans-serif as the default family name.
            return (Typeface) createMethod.invoke(null, 
                    families, "sans-serif", -1, -1);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Reflection failures are rethrown unchecked, with the original exception kept as the
            // cause.
            throw new RuntimeException(e);
        }
    }
}
