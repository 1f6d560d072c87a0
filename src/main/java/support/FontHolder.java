package support;

/**
 * Holds a single untyped callback reference that any caller may set.
 */
public class FontHolder
{
    public Object callback;
}
