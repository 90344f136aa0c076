/*
 * Immutable parcelable holding a last-callback flag, a query and a widget name, created by the
 * package-private constructor or through the Builder returned by zza(). equals and hashCode cover
 * all three fields. writeToParcel writes them under ids 2, 3 and 4 between the position returned
 * by zzbig.zza(parcel) and the closing zzbig.zza(parcel, start) call.
 */
package com.google.android.gms.people.datalayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.zzak;
import com.google.android.gms.internal.zzbid;
import com.google.android.gms.internal.zzbig;

import java.util.Arrays;

public class DataLayerCallbackInfo extends zzbid {

    private final boolean zza;
    private final String zzb;
    private final String zzc;
    public static final Parcelable.Creator<DataLayerCallbackInfo> CREATOR = new zzh();

    public static Builder zza() {
        return new Builder();
    }

    public boolean getIsLastCallback() {
        return zza;
    }

    public String getQuery() {
        return zzb;
    }

    public String getWidgetName() {
        return zzc;
    }

    DataLayerCallbackInfo(boolean isLastCallback, String query, String widgetName) {
        zza = isLastCallback;
        zzb = query;
        zzc = widgetName;
    }

    private DataLayerCallbackInfo(Builder builder) {
        this(builder.zza, builder.zzb, builder.zzc);
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test comes first, so a null argument returns false.
        if (!(obj instanceof DataLayerCallbackInfo)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        DataLayerCallbackInfo other = (DataLayerCallbackInfo) obj;
        // Reads the other instance through its getters and compares each field with zzak.zza,
        // boxing the flag first.
        return zzak.zza(Boolean.valueOf(zza), Boolean.valueOf(other.getIsLastCallback())) && zzak.zza(zzb, other.getQuery()) && zzak.zza(zzc, other.getWidgetName());
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode counts a null string as 0, so a null query or widget name is fine here.
        return Arrays.hashCode(new Object[] {
                Boolean.valueOf(zza), zzb, zzc
        });
    }

    @Override
    public String toString() {
        return zzak.zza(this).zza("isLastCallback", zza).zza("query", zzb).zza("widgetName", zzc).toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = zzbig.zza(parcel);
        zzbig.zza(parcel, 2, getIsLastCallback());
        zzbig.zza(parcel, 3, getQuery(), false);
        zzbig.zza(parcel, 4, getWidgetName(), false);
        zzbig.zza(parcel, start);
    }

    /**
     * Has no setter for the widget name, so every instance it builds has a null widget name.
     */
    public static final class Builder {

        /**
         * Unset fields keep their defaults: false for the flag, null for both strings.
         */
        private boolean zza;
        private String zzb;
        private String zzc;

        private Builder() {
        }

        public final Builder setIsLastCallback(boolean isLastCallback) {
            zza = isLastCallback;
            return this;
        }

        public final Builder setQuery(String query) {
            zzb = query;
            return this;
        }

        public final DataLayerCallbackInfo build() {
            return new DataLayerCallbackInfo(this);
        }
    }
}
