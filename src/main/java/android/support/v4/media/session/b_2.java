/*
 * Static helpers hand a context on to platform calls for the default preferences, a permission
 * check and a drawable lookup, while the abstract methods are left for a subclass to implement.
 */
package android.support.v4.media.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.preference.PreferenceManager;

import java.io.InputStream;

import fontfiles.FontFamilyEntries;
import fontinfo.ProviderFontInfo;

/**
 * Context helpers (default preferences, permission check, drawables) and the typeface members
 * that a typeface implementation provides.
 */
public abstract class b_2
{
    public static SharedPreferences s(Context context)
    {
        // The default preferences file is named after the app package, so every context of the app
        // gets the same file.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int e(Context context, String permission)
    {
        // Checks this process itself by passing its own pid and uid, so the result is
        // PERMISSION_GRANTED or PERMISSION_DENIED.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static Drawable u(Context context, int id)
    {
        // Context.getDrawable needs API 21 and applies the context's theme.
        return context.getDrawable(id);
    }

    public abstract Typeface o(Context context, Resources res, int id, String path, int style);

    public abstract Typeface l(Context context, FontFamilyEntries entries, Resources res, int style);

    public abstract Typeface m(Context context, ProviderFontInfo[] fonts, int style);

    public abstract Typeface n(Context context, InputStream is);

    public abstract ProviderFontInfo q(int style, ProviderFontInfo[] fonts);
}
