package fontinfo;

import android.net.Uri;

/**
 * A font served by a font provider.
 */
public final class ProviderFontInfo
{
    public Uri uri;
    public int weight;
    public boolean italic;
    public int ttcIndex;
}
