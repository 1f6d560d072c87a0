/*
 * Reports Bluetooth connection state as resources and styles an image view. Its fields change role
 * with the constructor. The Context constructor keeps the context in view and the Bluetooth
 * adapter in adapter; getConnectionIconRes and getStatusTextRes read those. The ImageView
 * constructor keeps the image view in view; applyTint and setImageFromAttrs read that and cast
 * adapter to TintList. Each method casts view to the type its own constructor stores, so it fits
 * only an instance built by that constructor.
 */
package app.launcher;

import app.compat.ImageViewCompat;
import app.drawable.DrawableHelper;
import app.drawable.DrawableTint;
import app.drawable.TintList;
import app.util.StyledAttributes;
import app.view.ImageViewTint;
import ru.dradatra.mycarlauncher.R;
import styleables.StyleableIds;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

public final class BluetoothStatusIcon {
    /**
     * Holds a Context or an ImageView, depending on which constructor built the instance.
     */
    public final Object view;
    /**
     * Holds a BluetoothAdapter, a TintList as read by applyTint, or null.
     */
    public Object adapter;
    /**
     * Resource returned by getConnectionIconRes whenever no headset or A2DP device is connected.
     */
    public int defaultState;

    public BluetoothStatusIcon(Context context, int defaultState) {
        this.adapter = null;
        this.defaultState = defaultState;
        this.view = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Without a BluetoothManager the adapter stays null, so getConnectionIconRes returns
        // defaultState and getStatusTextRes returns bt_off.
        if (bluetoothManager != null) {
            this.adapter = bluetoothManager.getAdapter();
        }
    }

    public void applyTint() {
        TintList tintList;
        ImageView imageView = (ImageView) this.view;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            DrawableHelper.fixDrawable(drawable);
        }
        // fixDrawable runs on any drawable, but the tint is applied only when adapter holds a
        // TintList.
        if (drawable != null && (tintList = (TintList) this.adapter) != null) {
            DrawableTint.tintDrawable(drawable, tintList, imageView.getDrawableState());
        }
    }

    public int getConnectionIconRes() {
        BluetoothAdapter bluetoothAdapter = (BluetoothAdapter) this.adapter;
        // The green color is returned only when the adapter is on and a headset or A2DP profile is
        // connected. A missing adapter, an adapter that is off, or a missing permission all give
        // defaultState.
        if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
            // Profiles are queried only below API 31 or with the connect permission; otherwise the
            // default icon is returned.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S || ((Context) this.view).checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) {
                if (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED || bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED) {
                    return R.color.green;
                }
            }
            return defaultState;
        }
        return defaultState;
    }

    public int getStatusTextRes() {
        BluetoothAdapter bluetoothAdapter = (BluetoothAdapter) this.adapter;
        if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
            boolean headsetConnected = false;
            boolean a2dpConnected = false;
            // Unlike getConnectionIconRes, this makes no permission check. A SecurityException is
            // logged and leaves both flags false, which gives bt_not_connected.
            try {
                headsetConnected = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
                a2dpConnected = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED;
            } catch (SecurityException e) {
                Log.e("BT Status", "Security Exception");
            }
            if (headsetConnected && a2dpConnected) {
                return R.string.bt_both_connected;
            }
            // Example: headset connected and A2DP not gives bt_headset_connected; neither
            // connected gives bt_not_connected.
            return headsetConnected ? R.string.bt_headset_connected : a2dpConnected ? R.string.bt_a2dp_connected : R.string.bt_not_connected;
        }
        // No adapter, or an adapter in any state other than STATE_ON, gives bt_off.
        return R.string.bt_off;
    }

    /**
     * Reads indices 1–3 of imageViewAttrs: a drawable, its tint and its tint mode. The typed array
     * is recycled in finally, even when reading throws.
     */
    public void setImageFromAttrs(int defStyleAttr) {
        ImageView imageView = (ImageView) this.view;
        Context context = imageView.getContext();
        int[] attrs = StyleableIds.imageViewAttrs;
        StyledAttributes styledAttributes = StyledAttributes.obtain(context, null, attrs, defStyleAttr, 0);
        ImageViewCompat.saveAttributeData(imageView, imageView.getContext(), attrs, null, styledAttributes.typedArray, defStyleAttr);
        try {
            Drawable drawable = imageView.getDrawable();
            TypedArray typedArray = styledAttributes.typedArray;
            int resourceId;
            // A resource id of -1 means the attribute is absent. The attribute drawable is loaded
            // only when the view has none, so an image already set is kept.
            if (drawable == null && (resourceId = typedArray.getResourceId(1, -1)) != -1 && (drawable = imageView.getContext().getDrawable(resourceId)) != null) {
                imageView.setImageDrawable(drawable);
            }
            if (drawable != null) {
                DrawableHelper.fixDrawable(drawable);
            }
            if (typedArray.hasValue(2)) {
                ImageViewTint.setImageTintList(imageView, styledAttributes.getColorStateList(2));
            }
            if (typedArray.hasValue(3)) {
                // The tint mode is read as an int with -1 as its default and passed to
                // parseTintMode with a null fallback.
                ImageViewTint.setImageTintMode(imageView, DrawableHelper.parseTintMode(typedArray.getInt(3, -1), null));
            }
        } finally {
            styledAttributes.recycle();
        }
    }

    /**
     * The adapter stays null here, so applyTint only fixes the drawable and applies no tint.
     */
    public BluetoothStatusIcon(ImageView imageView) {
        this.defaultState = 0;
        this.view = imageView;
    }
}
