/*
 * Declares a writer for message fields in which every method except zzfit takes the field number
 * first and may throw IOException. Method names are shared across unrelated parameter types, so
 * the parameter types pick the overload, not the name: zzb alone covers a double, a float, an
 * object with a schema, a list with a schema and an Integer list. Scalar methods take one value,
 * and the list methods for numbers and booleans also take a packed flag.
 */
package com.google.android.gms.internal;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/** Writes message fields, each addressed by its field number. */
interface zzklw {

    /**
     * Takes a single zzkgj value; zzf further down takes a list of them.
     */
    void zza(int fieldNumber, zzkgj value) throws IOException;

    <K, V> void zza(int fieldNumber, zzkjd<K, V> metadata, Map<K, V> map) throws IOException;

    /**
     * The object and list overloads take a zzkkh schema next to the value, and the deprecated zzb
     * overloads below have the same parameters.
     */
    void zza(int fieldNumber, Object value, zzkkh schema) throws IOException;

    void zza(int fieldNumber, List<?> values, zzkkh schema) throws IOException;

    /**
     * Lists of Integer, Long, Float, Double and Boolean each come with a packed flag, while the
     * String list of zze and the zzkgj list of zzf do not.
     */
    void zza(int fieldNumber, List<Integer> values, boolean packed) throws IOException;

    /**
     * Deprecated; it takes only a field number and no value, as does zzaca below.
     */
    @Deprecated
    void zzabz(int fieldNumber) throws IOException;

    @Deprecated
    void zzaca(int fieldNumber) throws IOException;

    void zzb(int fieldNumber, double value) throws IOException;

    void zzb(int fieldNumber, float value) throws IOException;

    @Deprecated
    void zzb(int fieldNumber, Object value, zzkkh schema) throws IOException;

    @Deprecated
    void zzb(int fieldNumber, List<?> values, zzkkh schema) throws IOException;

    void zzb(int fieldNumber, List<Integer> values, boolean packed) throws IOException;

    void zzbe(int fieldNumber, int value) throws IOException;

    void zzbf(int fieldNumber, int value) throws IOException;

    void zzbg(int fieldNumber, int value) throws IOException;

    void zzbh(int fieldNumber, int value) throws IOException;

    void zzbp(int fieldNumber, int value) throws IOException;

    void zzbq(int fieldNumber, int value) throws IOException;

    void zzc(int fieldNumber, List<Long> values, boolean packed) throws IOException;

    void zzd(int fieldNumber, List<Long> values, boolean packed) throws IOException;

    void zze(int fieldNumber, List<String> values) throws IOException;

    void zze(int fieldNumber, List<Long> values, boolean packed) throws IOException;

    void zzf(int fieldNumber, List<zzkgj> values) throws IOException;

    void zzf(int fieldNumber, List<Float> values, boolean packed) throws IOException;

    /**
     * The only method with no field number; it returns an int and declares no IOException.
     */
    int zzfit();

    void zzg(int fieldNumber, long value) throws IOException;

    /**
     * Takes a bare Object with no zzkkh schema, unlike the object overloads of zza and zzb.
     */
    void zzg(int fieldNumber, Object value) throws IOException;

    void zzg(int fieldNumber, List<Double> values, boolean packed) throws IOException;

    void zzh(int fieldNumber, long value) throws IOException;

    void zzh(int fieldNumber, List<Integer> values, boolean packed) throws IOException;

    void zzi(int fieldNumber, long value) throws IOException;

    void zzi(int fieldNumber, List<Boolean> values, boolean packed) throws IOException;

    void zzj(int fieldNumber, List<Integer> values, boolean packed) throws IOException;

    void zzk(int fieldNumber, List<Integer> values, boolean packed) throws IOException;

    void zzl(int fieldNumber, List<Long> values, boolean packed) throws IOException;

    void zzm(int fieldNumber, List<Integer> values, boolean packed) throws IOException;

    void zzn(int fieldNumber, List<Long> values, boolean packed) throws IOException;

    void zzo(int fieldNumber, long value) throws IOException;

    void zzp(int fieldNumber, long value) throws IOException;

    void zzr(int fieldNumber, String value) throws IOException;

    void zzs(int fieldNumber, boolean value) throws IOException;
}
