/*
 * Builds the Feedback API descriptor from a client key and a builder, and defines an abstract base
 * for calls whose result is a Status.
 */
package com.google.android.gms.feedback;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.zzn;
import com.google.android.gms.internal.zzcgy;

public final class Feedback {
    public static final Api<Object> API;
    private static final Api.zza<zzcgy, Object> CLIENT_BUILDER = new com.google.android.gms.feedback.zzb();
    private static final Api.zzf<zzcgy> CLIENT_KEY = new Api.zzf<>();
    private static final Status zza = new Status(13);

    static {
        // CLIENT_KEY and CLIENT_BUILDER are already set here, because their initializers come
        // earlier in the class.
        API = new Api<>("Feedback.API", CLIENT_BUILDER, CLIENT_KEY);
    }

    abstract static class zza extends zzn {
        /**
         * Passes null for both zzn constructor arguments.
         */
        protected zza() {
            super(null, null);
        }

        /**
         * Maps a null status to Status.zzc and returns any other status unchanged, so this never
         * yields null.
         */
        @Override
        public final Result zza(Status status) {
            Status result;
            if (status == null) {
                result = Status.zzc;
            } else {
                result = status;
            }

            return result;
        }

        /**
         * Casts the argument to Status first, so a non-Status object throws ClassCastException
         * here instead of being passed on.
         */
        @Override
        public final void zza(Object o) {
            super.zza((Result)((Status)o));
        }
    }
}
