package app.launcher;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.Comparator;

/**
 * A Comparator implemented a compare method to compare the application name.
 *
 *
 */
public final class LabelComparator implements Comparator
{
    public final PackageManager packageManager;

    /**
     * Constructor
     *
     * @param pm PackageManager object
     */
    public LabelComparator(PackageManager pm)
    {
        packageManager = pm;
    }
    /* (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public final int compare(Object lhs, Object rhs)
    {
        // Orders entries by visible label using String.compareTo, which is case-sensitive and not
        // locale-aware. Each comparison loads both labels again.
        return ((ActivityInfo) lhs).loadLabel(packageManager).toString().compareTo(((ActivityInfo) rhs).loadLabel(packageManager).toString());
    }
}
