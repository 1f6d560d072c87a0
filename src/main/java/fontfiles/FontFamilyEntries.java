package fontfiles;

/**
 * The font files of one font family resource.
 */
public final class FontFamilyEntries
{
    public FontFileEntry[] fileEntries;
}
