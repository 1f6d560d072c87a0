/*
 * Declares, without any code of its own, the typeface operations a subclass must supply: building
 * a Typeface from a resource font file, from font family entries, from provider font infos or from
 * a stream, and picking one provider font info for a style.
 */
package font.compat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.InputStream;

import fontfiles.FontFamilyEntries;
import fontinfo.ProviderFontInfo;

/**
 * The typeface members that a typeface implementation provides.
 */
public abstract class TypefaceCompatBaseImpl
{
    public abstract Typeface createFromResourcesFontFile(Context context, Resources res, int id, String path, int style);

    public abstract Typeface createFromFontFamilyFilesResourceEntry(Context context, FontFamilyEntries entries, Resources res, int style);

    public abstract Typeface createFromFontInfo(Context context, ProviderFontInfo[] fonts, int style);

    public abstract Typeface createFromInputStream(Context context, InputStream is);

    public abstract ProviderFontInfo findBestInfo(int style, ProviderFontInfo[] fonts);
}
