/*
 * Holds one optional listener whose onChanged receives the cache itself.
 */
package store;

public class Cache
{
    public Listener listener;

    public interface Listener
    {
        void onChanged(Cache cache);
    }
}
