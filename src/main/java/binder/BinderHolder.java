/*
 * Parcelable that writes itself as a strong binder, creating its BinderStub on the first write
 * under the object's lock so that every write shares one stub. onResult is an empty hook that
 * subclasses can override to receive a result code and bundle.
 */
package binder;

import support.ParcelCreator;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class BinderHolder implements Parcelable
{
    public BinderCallback binder;
    
    public final int describeContents()
    {
        return 0;
    }
    
    public void onResult(int resultCode, Bundle resultData)
    {
    }
    
    public final void writeToParcel(Parcel dest, int flags)
    {
        synchronized (this)
        {
            if (this.binder == null)
            {
                this.binder = new BinderStub(this);
            }
            dest.writeStrongBinder(this.binder.asBinder());
        }
    }
    
    static
    {
        CREATOR = new ParcelCreator(5);
    }
    
    public static final Creator<BinderHolder> CREATOR;
}
