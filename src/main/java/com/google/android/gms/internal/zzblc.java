/*
 * Static handles for the "Common.API" API: its client key, the zzbld builder and the zzblf
 * operations.
 */
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;

public final class zzblc {
    public static final Api.ClientKey<zzblk> zza = new Api.ClientKey<>();
    private static final Api.zza<zzblk, Object> CLIENT_BUILDER = new zzbld();
    /**
     * Static fields initialize in textual order, so CLIENT_BUILDER and zza must stay declared above
     * this line or they would be null here.
     */
    public static final Api<Object> zzb = new Api<>("Common.API", CLIENT_BUILDER, zza);
    public static final zzble zzc = new zzblf();
}
