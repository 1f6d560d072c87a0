package binder;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

/**
 * The binder that a BinderHolder writes to a parcel; a transaction carrying a result code and a
 * bundle is handed to the holder's onResult.
 */
public final class BinderStub extends Binder implements BinderCallback
{
    public final BinderHolder holder;

    public BinderStub(BinderHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public final IBinder asBinder()
    {
        return this;
    }

    @Override
    protected final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    {
        if (code != FIRST_CALL_TRANSACTION)
            return false;
        int resultCode = data.readInt();
        Bundle resultData = data.readBundle(getClass().getClassLoader());
        holder.onResult(resultCode, resultData);
        return true;
    }
}
