/*
 * Groups a cache, a view, the active load request and a pending task.
 */
package widget;

import android.view.View;

import store.Cache;

public class WeatherHolder
{
    public Cache cache;
    public View view;
    public LoadRequest activeRequest;
    public Runnable pendingTask;
}
