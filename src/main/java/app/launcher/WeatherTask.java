/*
 * Runs one of several UI actions chosen by an integer code, with target and argument cast to the
 * types that code expects. Code 0 shows a hint string on a WeatherActivity, 1 refreshes a
 * WeatherHolder and its load request, 2 applies a Typeface through a font callback, and any other
 * code hands target to a result callback.
 */
package app.launcher;

import android.graphics.Typeface;
import android.widget.TextView;

import support.FontHolder;
import widget.LoadRequest;
import ru.dradatra.mycarlauncher.R;
import ru.dradatra.mycarlauncher.WeatherActivity;

public final class WeatherTask implements Runnable
{
    public final int action;
    public final Object target;
    public final Object argument;

    @Override
    public final void run()
    {
        switch (action)
        {
            case 0:
                WeatherActivity weatherActivity = (WeatherActivity) target;
                String string = (String) argument;
                // The hint is skipped when the layout has no view with this id.
                TextView view = weatherActivity.findViewById(R.id.weatherHint);
                if (view != null) {
                    view.setText(string);
                }
                break;
            case 1:
                widget.WeatherHolder weatherHolder = (widget.WeatherHolder) target;
                LoadRequest request = (LoadRequest) argument;
                store.Cache cache = weatherHolder.cache;
                if ((cache != null) && (cache.listener != null)) {
                    cache.listener.onChanged(cache);
                }
                // A non-null window token means the view is attached to a window; otherwise the
                // request is neither started nor recorded.
                if ((weatherHolder.view != null) && (weatherHolder.view.getWindowToken() != null)) {
                    if (request.isStarted()) {
                        weatherHolder.activeRequest = request;
                    } else if (request.target != null) {
                        // A request that has not started is started only when it has a target; one
                        // without a target is left unrecorded.
                        request.start(0, 0, false, false);
                        weatherHolder.activeRequest = request;
                    }
                }
                // Cleared in every path, whether or not the request was recorded.
                weatherHolder.pendingTask = null;
                break;
            case 2:
                widget.FontCallback fontCallback = (widget.FontCallback) ((FontHolder) argument).callback;
                if (fontCallback != null) {
                    fontCallback.applyTypeface((Typeface) target);
                }
                break;

            default:
                ((tasks.ResultCallback) argument).onResult(target);
                break;
        }
    }

    public WeatherTask(Object target, Object argument, int action) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Takes argument before target, the reverse of the other constructor's order.
     */
    public WeatherTask(Object argument, Object target, int action, boolean reversed) {
        this.action = action;
        this.argument = argument;
        this.target = target;
    }
}
