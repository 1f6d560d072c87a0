package support;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import binder.BinderHolder;

/**
 * Reads a BinderHolder back from a parcel: the holder gets the binder that was written.
 */
public final class ParcelCreator implements Parcelable.Creator<BinderHolder>
{
    public final int kind;

    public ParcelCreator(int kind)
    {
        this.kind = kind;
    }

    @Override
    public final BinderHolder createFromParcel(Parcel source)
    {
        final IBinder binder = source.readStrongBinder();
        BinderHolder holder = new BinderHolder();
        holder.binder = () -> binder;
        return holder;
    }

    @Override
    public final BinderHolder[] newArray(int size)
    {
        return new BinderHolder[size];
    }
}
