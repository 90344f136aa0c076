/*
 * Declares an empty package-private interface; implementers take on no methods.
 */
package com.google.android.gms.internal;

interface zzbkc {
}
