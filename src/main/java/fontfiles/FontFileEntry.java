package fontfiles;

/**
 * One font file of a font family resource.
 */
public final class FontFileEntry
{
    public int resourceId;
    public int weight;
    public boolean italic;
    public int ttcIndex;
    public String variationSettings;
}
