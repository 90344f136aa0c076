/*
 * Models a response with three optional fields, loggingId, type and value, which FastJsonResponse
 * reaches through the static FIELDS map and which zzedw reads back from a parcel. Presence is
 * tracked by the ids in fieldIds, not by null checks. writeToParcel writes only ids in the set,
 * and hashCode and equals consider only set fields, fetching values by id through getFieldValue.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.response.FastJsonResponse;
import com.google.android.gms.common.server.response.FastSafeParcelableJsonResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class zzedv extends FastSafeParcelableJsonResponse {
    public static final Parcelable.Creator<zzedv> CREATOR = new zzedw();
    /**
     * Maps each JSON name to a field with id 2, 3 or 4; these ids must match the switch in
     * getFieldValue and the cases in zzedw.
     */
    private static final HashMap<String, FastJsonResponse.Field<?, ?>> FIELDS = new HashMap<>();
    /**
     * The no-argument constructor starts this empty, so such an object writes no fields, hashes to
     * 0 and equals any other object with an empty set.
     */
    private final Set<Integer> fieldIds;
    private String loggingId;
    private String type;
    private double value;

    static {
        FIELDS.put("loggingId", FastJsonResponse.Field.forString("loggingId", 2));
        FIELDS.put("type", FastJsonResponse.Field.forString("type", 3));
        FIELDS.put("value", FastJsonResponse.Field.forDouble("value", 4));
    }

    public zzedv() {
        this.fieldIds = new HashSet();
    }

    public zzedv(Set<Integer> fieldIds, String loggingId, String type, double value) {
        this.fieldIds = fieldIds;
        this.loggingId = loggingId;
        this.type = type;
        this.value = value;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // start is passed back to zzbky.zza after the last field, so these two calls must enclose
        // every field write.
        int start = zzbky.zza(parcel);
        Set<Integer> set = this.fieldIds;
        if (set.contains(2)) {
            zzbky.zza(parcel, 2, this.loggingId, true);
        }
        if (set.contains(3)) {
            zzbky.zza(parcel, 3, this.type, true);
        }
        if (set.contains(4)) {
            zzbky.zza(parcel, 4, this.value);
        }
        zzbky.zza(parcel, start);
    }

    @Override // com.google.android.gms.common.server.response.FastJsonResponse
    protected final boolean isFieldSet(FastJsonResponse.Field field) {
        return this.fieldIds.contains(Integer.valueOf(field.getSafeParcelableFieldId()));
    }

    @Override // com.google.android.gms.common.server.response.FastJsonResponse
    protected final Object getFieldValue(FastJsonResponse.Field field) {
        switch (field.getSafeParcelableFieldId()) {
            case 2:
                return this.loggingId;
            case 3:
                return this.type;
            case 4:
                return Double.valueOf(this.value);
            default:
                // Only a field whose id is not 2, 3 or 4 reaches this branch, such as a Field not
                // taken from FIELDS.
                int safeParcelableFieldId = field.getSafeParcelableFieldId();
                StringBuilder sb = new StringBuilder(38);
                sb.append("Unknown safe parcelable id=");
                sb.append(safeParcelableFieldId);
                throw new IllegalStateException(sb.toString());
        }
    }

    @Override
    public final int hashCode() {
        // The result is the sum, over each set field, of its id plus its value's hash, so HashMap
        // iteration order does not change it; with only loggingId "a" set, the result is 2 + 97 =
        // 99.
        int i = 0;
        Iterator<FastJsonResponse.Field<?, ?>> it = FIELDS.values().iterator();
        while (true) {
            int current = i;
            if (!it.hasNext()) {
                return current;
            }
            FastJsonResponse.Field<?, ?> next = it.next();
            if (isFieldSet(next)) {
                i = current + next.getSafeParcelableFieldId() + getFieldValue(next).hashCode();
            } else {
                i = current;
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof zzedv)) {
            return false;
        }
        // The type check runs first, so a null argument returns false before identity is tested.
        if (this == obj) {
            return true;
        }
        zzedv other = (zzedv) obj;
        Iterator<FastJsonResponse.Field<?, ?>> it = FIELDS.values().iterator();
        while (it.hasNext()) {
            FastJsonResponse.Field<?, ?> next = it.next();
            // A field set on only one side makes the objects unequal; when set on both, values are
            // compared with equals, so for value this is Double.equals.
            if (isFieldSet(next)) {
                if (!other.isFieldSet(next) || !getFieldValue(next).equals(other.getFieldValue(next))) {
                    return false;
                }
            } else if (other.isFieldSet(next)) {
                return false;
            }
        }
        return true;
    }

    @Override // com.google.android.gms.common.server.response.FastJsonResponse
    public final Map getFieldMappings() {
        return FIELDS;
    }
}
