/*
 * Passes a String key and String value straight to the generic zzbjw constructor.
 */
package com.google.android.gms.internal;

final class zzbkb extends zzbjw<String> {
    zzbkb(String key, String value) {
        super(key, value);
    }
}
