package font.compat;

import android.graphics.Typeface;

import java.lang.reflect.Method;

/**
 * Creates typefaces from the platform's font family class, reached through reflection. Both
 * fields stay null where the platform lacks the class or the method.
 */
public abstract class FamilyTypefaceCompatImpl
{
    public Class fontFamilyClass;
    public Method createMethod;

    public FamilyTypefaceCompatImpl()
    {
        try {
            fontFamilyClass = Class.forName("android.graphics.FontFamily");
            createMethod = findCreateFromFamiliesMethod(fontFamilyClass);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            fontFamilyClass = null;
            createMethod = null;
        }
    }

    public abstract Method findCreateFromFamiliesMethod(Class familyClass) throws NoSuchMethodException;

    public abstract Typeface createFromFamilies(Object familyArray);
}
