/*
 * Specializes androidx LruCache to map Object keys to Drawable values, adding nothing else.
 */
package com.google.android.gms.internal;

import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;

public final class zzbku extends LruCache<Object, Drawable> {
}
