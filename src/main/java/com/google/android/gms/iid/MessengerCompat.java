/*
 * Wraps a binder so it can be parceled and compared. On API 21 and above it holds a platform
 * Messenger; below that it holds a zzi interface taken from the binder. getBinder reads whichever
 * field is set, and equals, hashCode and writeToParcel work on that underlying binder, so two
 * wrappers of one binder compare equal and hash alike.
 */
package com.google.android.gms.iid;

import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ReflectedParcelable;

public class MessengerCompat implements ReflectedParcelable {
    public static final Parcelable.Creator<MessengerCompat> CREATOR = new zzk();
    private Messenger zza;
    private zzi zzb;

    public MessengerCompat(IBinder binder) {
        // Exactly one of zza and zzb is assigned; the other stays null, and getBinder and
        // writeToParcel rely on that.
        if (Build.VERSION.SDK_INT >= 21) {
            this.zza = new Messenger(binder);
        } else {
            zzi compat;
            // Below API 21 a null binder leaves zzb null, so a later getBinder, hashCode or
            // writeToParcel throws NullPointerException.
            if (binder == null) {
                compat = null;
            } else {
                // queryLocalInterface returns the in-process implementation when the binder is
                // local; otherwise zzj wraps the remote binder.
                IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.iid.IMessengerCompat");
                if (localInterface instanceof zzi) {
                    compat = (zzi)localInterface;
                } else {
                    compat = new zzj(binder);
                }
            }
            this.zzb = compat;
        }
    }

    private final IBinder getBinder() {
        IBinder binder;
        if (this.zza != null) {
            binder = this.zza.getBinder();
        } else {
            binder = this.zzb.asBinder();
        }
        return binder;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null) {
            boolean result;
            try {
                // A non-MessengerCompat argument makes the cast throw, which is caught and
                // reported as not equal.
                result = this.getBinder().equals(((MessengerCompat)o).getBinder());
            } catch (ClassCastException e) {
                result = false;
            }
            return result;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.getBinder().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (this.zza != null) {
            parcel.writeStrongBinder(this.zza.getBinder());
        } else {
            parcel.writeStrongBinder(this.zzb.asBinder());
        }
    }
}
