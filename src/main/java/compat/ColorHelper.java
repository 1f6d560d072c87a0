/*
 * Resolves a colour resource with the context's theme, which needs API 23.
 */
package compat;

import android.content.Context;

public abstract class ColorHelper
{
    public static int getColor(Context context, int id)
    {
        return context.getColor(id);
    }
}
