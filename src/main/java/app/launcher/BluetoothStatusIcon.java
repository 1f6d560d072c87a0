package app.launcher;

import app.compat.ImageViewCompat;
import app.drawable.DrawableHelper;
import app.drawable.DrawableTint;
import app.drawable.TintList;
import app.util.StyledAttributes;
import app.view.ImageViewTint;
import styleables.StyleableIds;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

/**
 * The two constructors load the same fields differently. The Context one holds a Context and a
 * BluetoothAdapter; the ImageView one holds the view and leaves adapter for a TintList. Call only
 * the methods matching the constructor used, or the casts fail.
 */
public final class BluetoothStatusIcon {
    public final Object view;
    public Object adapter;
    public int defaultState;

    public BluetoothStatusIcon(Context context, int i) {
        this.adapter = null;
        this.defaultState = i;
        this.view = context;
        // Without a Bluetooth service, adapter stays null and both status methods fall back to
        // their off results.
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService("bluetooth");
        if (bluetoothManager != null) {
            this.adapter = bluetoothManager.getAdapter();
        }
    }

    public void applyTint() {
        TintList tintList;
        ImageView imageView = (ImageView) this.view;
        Drawable drawable2 = imageView.getDrawable();
        if (drawable2 != null) {
            DrawableHelper.fixDrawable(drawable2);
        }
        if (drawable2 != null && (tintList = (TintList) this.adapter) != null) {
            DrawableTint.tintDrawable(drawable2, tintList, imageView.getDrawableState());
        }
    }

    public int getConnectionIconRes() {
        BluetoothAdapter bluetoothAdapter = (BluetoothAdapter) this.adapter;
        int i = this.defaultState;
        // 12 is BluetoothAdapter.STATE_ON. Profiles 1 and 2 are HEADSET and A2DP, and connection
        // state 2 is STATE_CONNECTED.
        if (bluetoothAdapter != null && bluetoothAdapter.getState() == 12) {
            // Profiles are queried only below API 31 or when this check returns 0; otherwise the
            // default icon is returned.
            if (android.os.Build.VERSION.SDK_INT < 31 || ((Context) this.view).checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == 0) {
                if (bluetoothAdapter.getProfileConnectionState(1) == 2 || bluetoothAdapter.getProfileConnectionState(2) == 2) {
                    return 2131034156;
                }
            }
            return i;
        }
        return i;
    }

    public int getStatusTextRes() {
        BluetoothAdapter bluetoothAdapter = (BluetoothAdapter) this.adapter;
        if (bluetoothAdapter != null && bluetoothAdapter.getState() == 12) {
            boolean z = false;
            boolean z2 = false;
            // Here no permission check is made first. A SecurityException is logged and leaves
            // both flags false, giving the not-connected text.
            try {
                z = bluetoothAdapter.getProfileConnectionState(1) == 2;
                z2 = bluetoothAdapter.getProfileConnectionState(2) == 2;
            } catch (SecurityException e) {
                Log.e("BT Status", "Security Exception");
            }
            // Both profiles, headset only, A2DP only, and neither each get their own text; an
            // adapter that is off or missing gets a fifth.
            if (z && z2) {
                return 2131623996;
            }
            return z ? 2131623995 : z2 ? 2131623994 : 2131623998;
        }
        return 2131623997;
    }

    /**
     * Reads indices 1–3 of attrIdsSet5. The typed array is recycled in finally, even when reading
     * throws.
     */
    public void setImageFromAttrs(int i) {
        ImageView imageView = (ImageView) this.view;
        Context context = imageView.getContext();
        int[] iArr = StyleableIds.attrIdsSet5;
        StyledAttributes styledAttributes = StyledAttributes.obtain(context, null, iArr, i, 0);
        ImageViewCompat.saveAttributeData(imageView, imageView.getContext(), iArr, null, (TypedArray) styledAttributes.typedArray, i);
        try {
            Drawable drawable = imageView.getDrawable();
            TypedArray typedArray = (TypedArray) styledAttributes.typedArray;
            int resourceId;
            // A drawable already on the view is kept; index 1 only supplies one when none is set,
            // with -1 meaning no resource.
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
                ImageViewTint.setImageTintMode(imageView, DrawableHelper.parseTintMode(typedArray.getInt(3, -1), null));
            }
        } finally {
            styledAttributes.recycle();
        }
    }

    /**
     * adapter stays null here, so applyTint skips tinting until a TintList is assigned.
     */
    public BluetoothStatusIcon(ImageView imageView) {
        this.defaultState = 0;
        this.view = imageView;
    }
}
