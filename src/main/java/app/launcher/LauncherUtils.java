package app.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import util.QuickLauncherSlot;

/**
 * Launcher helper methods: launch intents, quick launch list, weather request
 *
 *
 */
public abstract class LauncherUtils
{

    /**
     * @return intent used to start an application
     */
    public static Intent buildLaunchIntent(ActivityInfo activity)
    {
        // Returns null for an empty slot (a null entry) or when the class or package name is
        // missing, so callers must check before starting.
        final String className = activity == null ? null : activity.name;
        if (className != null)
        {
            final String packageName = activity.packageName;
            if (packageName != null)
            {
                final Intent i = new Intent(Intent.ACTION_MAIN);
                i.setComponent(new ComponentName(packageName, className));
                // NEW_TASK lets the intent start from a non-activity context and runs the app in
                // its own task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return i;
            }
        }
        return null;
    }

    // ---------------------------------------------- QUICK LAUNCH
    // ----------------------------------------- //
    public static final QuickLauncherSlot[] quickLaunchSlots
        = new QuickLauncherSlot[8];

    /**
     * @param prefs the SharedPreferences used to get QuickLaunch configuration
     * @param packageManager the PackageManager used to get applications
     * @param fillEmpty true if empty slots should be kept as null entries
     * @return an ArrayList object populated with QuickLaunch applications
     */
    public static ArrayList<ActivityInfo> loadQuickLaunchList(
        SharedPreferences prefs,
        PackageManager packageManager,
        boolean fillEmpty)
    {
        // The slots are shared static state. They are created on first use and then overwritten
        // from preferences on every call. There are exactly 8 slots, and the preference keys end
        // in the slot index 0 to 7.
        for (int i = 0; i < 8; ++i)
        {
            if (quickLaunchSlots[i] == null)
            {
                quickLaunchSlots[i] = new QuickLauncherSlot();
                quickLaunchSlots[i].name = "";
                quickLaunchSlots[i].packageName = "";
            }
            quickLaunchSlots[i].name = prefs.getString(
                "ru.dradatra.mycarlauncher.ql_name_" + i, "");
            quickLaunchSlots[i].packageName = prefs.getString(
                "ru.dradatra.mycarlauncher.ql_package_name_" + i, "");
        }
        ArrayList<ActivityInfo> result = new ArrayList<>();
        resolveQuickLaunch(packageManager, result, fillEmpty);
        return result;
    }

    /**
     * @param packageManager the PackageManager used to get applications
     * @param result the ArrayList used as a place to store result
     * @param fillEmpty true if empty slots should be kept as null entries
     */
    public static void resolveQuickLaunch(PackageManager packageManager,
                                          ArrayList<ActivityInfo> result,
                                          boolean fillEmpty)
    {
        result.clear();
        final QuickLauncherSlot[] current = quickLaunchSlots;
        for (int i = 0; i < 8; ++i)
        {
            final QuickLauncherSlot cslot = current[i];
            Intent intent = null;
            // A slot with an empty name or package adds null, so result always has 8 entries
            // before trimming.
            if (!cslot.name.isEmpty() && !cslot.packageName.isEmpty())
            {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName(cslot.packageName, cslot.name));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Only the first match is used; an app that no longer resolves leaves null in its
                // slot.
                List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
                if (!infos.isEmpty())
                {
                    result.add(infos.get(0).activityInfo);
                    continue;
                }
            }
            result.add(null);
        }
        // Only trailing nulls are removed, so nulls between filled slots stay and positions still
        // match slot indices, e.g. [A, null, B, null] becomes [A, null, B].
        if (!fillEmpty)
        {
            while (!result.isEmpty() && result.get(result.size() - 1) == null)
            {
                result.remove(result.size() - 1);
            }
        }
    }
    /**
     * Loads all appropriates activities to the parameter
     * @param apps The param must be loaded with activities
     * @param packageManager The package manager used to query activities
     */
    public static void loadLauncherApps(List<ActivityInfo> apps,
                                        PackageManager packageManager)
    {
        // Entries are appended rather than replaced, so callers must clear apps first to avoid
        // duplicates. The result is sorted by label.
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo ri : availableActivities)
        {
            apps.add(ri.activityInfo);
        } 
        apps.sort(new LabelComparator(packageManager));
    }
    /**
     * @param location last actual location data
     * @return json string for weather data
     */
    public static String fetchWeather(final RideStats location)
    {
        String weatherData = "";
        InputStream iStream = null;
        try
        {
            URL url = null;
            HttpURLConnection connection = null;
            // HTTPS is used from API 26 on, which keeps the HttpsURLConnection cast below valid;
            // older versions use plain HTTP.
            String protocol = "http";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                protocol = "https";
            }
            // Locale.US keeps a dot as the decimal separator in the coordinates; %f prints six
            // decimals, e.g. 55.75 becomes 55.750000.
            // The "weather.host" setting replaces the service's host (and port).
            url = new URL(String.format(Locale.US,
                                        "%s://%s/data/2.5/weather?lat=%f&lon=%f&appid=%s&units=metric&mode=json&lang=%s",
                                        protocol, System.getProperty("weather.host", "api.openweathermap.org"), location.latitude,
                                        location.longitude, "YOUR_OPENWEATHERMAP_API_KEY",
                                        "ru"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                connection = (HttpsURLConnection) url.openConnection();
            } else
            {
                connection = (HttpURLConnection) url.openConnection();
            }

            // Failures are returned as text starting with "ERROR: " rather than thrown, so callers
            // must check that prefix before parsing.
            iStream = connection.getInputStream();
        } catch (IOException | NullPointerException e)
        {
            String msg = e.getLocalizedMessage();
            if (msg == null)
            {
                Log.e("WeatherTask", "No message provided");
            } else
            {
                Log.e("WeatherTask", msg);
            }
            return "ERROR: " + (msg == null ? "No message" : msg);
        }
        StringBuilder sb = new StringBuilder();
        String line;
        // Closing the reader closes the stream and frees the connection, read or failed.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(iStream)))
        {
            while ((line = br.readLine()) != null)
            {
                sb.append(line);
                // Every line, including the last one, ends with a newline.
                sb.append('\n');
            }
        } catch (IOException e)
        {
            Log.e("WeatherTask", "read: " + e.getLocalizedMessage());
            return "ERROR: " + e.getLocalizedMessage();
        }
        weatherData = sb.toString();

        Log.i("WeatherTask", "result: " + weatherData);
        return weatherData;
    }

    /**
     * @return current date formatted
     */
    public static String currentDateString()
    {
        // Both parts use Locale.US, so day and month names are in English whatever the device
        // locale is.
        return new SimpleDateFormat("EEE", Locale.US).format(new Date())
            + ", "
            + DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US)
                .format(new Date());
    }
    
    /**
     * Only the first character is upper-cased; an empty string is returned unchanged.
     */
    public static String capitalize(String text)
    {
        char[] chars = text.toCharArray();
        if (chars.length == 0)
        {
            return text;
        }
        chars[0] = Character.toUpperCase(chars[0]);
        return new String(chars);
    }

    // ---------------------------------------- CACHED VALUE
    // --------------------------------------- //
    public static volatile String lastSpeed = "";
    public static volatile String lastArtist = "";
    public static volatile String lastTitle = "";
    public static volatile String lastRideTime = "";
    public static volatile String lastRideDistance = "";
    public static volatile boolean lastPlaying = false;

    /**
     * Function to change the visual state of the calling {@link TextView}.
     *
     * @param activity context activity instance
     * @param id TextView widget id
     * @param selected is text view selected
     * @param typeface default text style
     */
    public static void applyTextViewState(Activity activity,
                                          int id,
                                          boolean selected,
                                          Typeface typeface)
    {
        final TextView view = activity.findViewById(id);
        // A missing view is ignored without any message.
        if (view == null)
        {
            return;
        }
        view.setSelected(selected);
        view.setTypeface(typeface);
    }
}
