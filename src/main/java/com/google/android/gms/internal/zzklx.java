package com.google.android.gms.internal;

public enum zzklx {
    INT(0),
    LONG(0L),
    FLOAT(0f),
    DOUBLE(0d),
    BOOLEAN(false),
    STRING(""),
    BYTE_STRING(zzkgj.zzaemz),
    ENUM(null),
    MESSAGE(null);

    /** The default value for objects of the appropriate type for each field type.*/
    private final Object defaultValue;

    zzklx(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
