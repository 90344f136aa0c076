/*
 * Fills a table once, at class initialization, that maps seven zzkhw.zzg constants by ordinal to
 * the case numbers 1 to 7.
 */
package com.google.android.gms.internal;

// Ordinal lookup table for switches over zzkhw.zzg.
final class zzkoz {
    /**
     * Sized by the number of constants at run time, so any constant not listed below keeps the
     * default 0.
     */
    static final int[] $SwitchMap$com$google$android$gms$internal$zzkhw$zzg = new int[zzkhw.zzg.values().length];

    static {
        // Each assignment has its own catch, so a constant missing from zzkhw.zzg at run time
        // leaves only its own slot at 0 instead of failing class initialization.
        try {
            $SwitchMap$com$google$android$gms$internal$zzkhw$zzg[zzkhw.zzg.NEW_MUTABLE_INSTANCE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$android$gms$internal$zzkhw$zzg[zzkhw.zzg.NEW_BUILDER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$android$gms$internal$zzkhw$zzg[zzkhw.zzg.BUILD_MESSAGE_INFO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$android$gms$internal$zzkhw$zzg[zzkhw.zzg.GET_DEFAULT_INSTANCE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$android$gms$internal$zzkhw$zzg[zzkhw.zzg.GET_PARSER.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$android$gms$internal$zzkhw$zzg[zzkhw.zzg.GET_MEMOIZED_IS_INITIALIZED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$android$gms$internal$zzkhw$zzg[zzkhw.zzg.SET_MEMOIZED_IS_INITIALIZED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
