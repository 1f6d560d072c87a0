/*
 * Implementers expose an IBinder, and BinderStub returns itself here.
 */
package binder;

import android.os.IBinder;

public interface BinderCallback
{
    IBinder asBinder();
}
