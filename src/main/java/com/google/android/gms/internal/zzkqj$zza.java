/*
 * Defines a message type that holds a list of nested zza messages, each with two longs, an int
 * read as the event code, a string and presence bits. The outer and nested classes follow one
 * pattern: a private constructor, a static default instance built and passed to zzkhw.zza in the
 * static initializer, a builder seeded with that default, and a dynamicMethod that answers each
 * zzkhw.zzg request. zzcd parses bytes through zzkhw.zza, handing it the same default instance.
 */
package com.google.android.gms.internal;

import java.util.List;

public final class zzkqj$zza
        extends zzkhw<zzkqj$zza, zzkqj$zza.zzb>
        implements zzkjo {

    /**
     * The parser shared by all callers; it is volatile, so a parser published under the lock is
     * seen fully by threads that read it without locking.
     */
    private static volatile zzkjv<zzkqj$zza> zzei;
    /**
     * The single default instance, returned by zzfrb and GET_DEFAULT_INSTANCE and given to every
     * builder and parser created here.
     */
    private static final zzkqj$zza zzaihy;

    static {
        // Assigned before the zzkhw.zza call, so that call receives a constructed instance and not
        // null.
        zzaihy = new zzkqj$zza();
        zzkhw.zza(zzkqj$zza.class, zzaihy);
    }

    /**
     * Starts from zzkhw.zzfjw(); zzfra hands out this same list object, not a copy.
     */
    private zzkij<zzkqj$zza.zza> zzaihx = zzkhw.zzfjw();

    public final List<zzkqj$zza.zza> zzfra() {
        return zzaihx;
    }

    /**
     * Passes the default instance and the bytes to zzkhw.zza, and any zzkim from that call reaches
     * the caller.
     */
    public static zzkqj$zza zzcd(byte[] input) throws zzkim {
        return zzkhw.zza(zzaihy, input);
    }
    /**
     * Every call returns the same object.
     */
    public static zzkqj$zza zzfrb() {
        return zzaihy;
    }

    /**
     * Private, so new instances come only from the static initializer and NEW_MUTABLE_INSTANCE.
     */
    private zzkqj$zza() {
    }

    @Override
    protected final Object dynamicMethod(zzkhw.zzg method, Object obj, Object obj2) {

        // The first two cases build a fresh object on each call, while the default instance and
        // the parser are shared by all calls.
        switch (method) {

            case NEW_MUTABLE_INSTANCE:
                return new zzkqj$zza();

            case NEW_BUILDER:
                return new zzkqj$zza.zzb();

            case BUILD_MESSAGE_INFO:
                // Lists zzkqj$zza.zza.class, the element type held in zzaihx.
                Object[] objects = new Object[]{"", zzkqj$zza.zza.class};
                return zzkhw.zza(zzaihy, "", objects);

            case GET_DEFAULT_INSTANCE:
                return zzaihy;

            case GET_PARSER:
                // Lazily creates the shared parser with double-checked locking.
                zzkjv<zzkqj$zza> parser = zzkqj$zza.zzei;
                if (parser == null) {
                    synchronized (zzkqj$zza.class) {
                        // Read again under the lock, because another thread may have set the
                        // parser between the first check and entering the monitor; this keeps it
                        // to one instance.
                        parser = zzkqj$zza.zzei;
                        if (parser == null) {
                            parser = new zzkhw.zza<>(zzaihy);
                            zzkqj$zza.zzei = parser;
                        }
                    }
                }
                return parser;

            // Always reports 1 whatever the fields hold, and the SET case below stores nothing.
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;

            case SET_MEMOIZED_IS_INITIALIZED:
                return null;

            // Any other constant is rejected.
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * The builder type; NEW_BUILDER is the only place in this class that creates one, and its
     * constructor seeds it with the default instance.
     */
    public static final class zzb
            extends zzkhw.zzb<zzkqj$zza, zzkqj$zza.zzb>
            implements zzkjo {

        private zzb() {
            super(zzkqj$zza.zzaihy);
        }
    }

    /**
     * Message type held in the outer message's list.
     */
    public static final class zza
            extends zzkhw<zzkqj$zza.zza, zzkqj$zza.zza.zza_2>
            implements zzkjo {

        /**
         * A separate parser slot for the nested type, locked on its own class and not on the outer
         * one.
         */
        private static volatile zzkjv<zzkqj$zza.zza> zzei;
        private static final zzkqj$zza.zza zzaiic;

        static {
            zzaiic = new zzkqj$zza.zza();
            zzkhw.zza(zzkqj$zza.zza.class, zzaiic);
        }

        /**
         * Two longs read through zzfrf and zzfrg; both start at 0.
         */
        private long zzaiia;
        private long zzaiib;
        /**
         * Read back by getEventCode.
         */
        private int zzawi;
        /**
         * Presence bits tested by zzfrd; they start at 0, so on a fresh instance zzfrd returns
         * false.
         */
        private int zzdu;
        /**
         * Starts as an empty string, not null.
         */
        private String zzaihz = "";

        private zza() {
        }

        // Checks bit 0 of the presence flags.
        public final boolean zzfrd() {
            return (zzdu & 1) != 0;
        }
        public final int getEventCode() {
            return this.zzawi;
        }
        public final String zzfre() {
            return this.zzaihz;
        }
        public final long zzfrf() {
            return this.zzaiia;
        }
        public final long zzfrg() {
            return this.zzaiib;
        }

        @Override
        protected final Object dynamicMethod(zzkhw.zzg method, Object obj, Object obj2) {

            switch (method) {

                case NEW_MUTABLE_INSTANCE:
                    return new zzkqj$zza.zza();

                case NEW_BUILDER:
                    return new zza_2();

                case BUILD_MESSAGE_INFO:
                    // Holds five entries, all strings, and no class reference, unlike the outer
                    // message's array.
                    Object[] objects = new Object[]{"", "", "", "", ""};
                    return zzkhw.zza(zzaiic, "", objects);

                case GET_DEFAULT_INSTANCE:
                    return zzaiic;

                case GET_PARSER:
                    // Lazily creates the shared parser with double-checked locking.
                    zzkjv<zzkqj$zza.zza> parser = zzkqj$zza.zza.zzei;
                    if (parser == null) {
                        synchronized (zzkqj$zza.zza.class) {
                            parser = zzkqj$zza.zza.zzei;
                            if (parser == null) {
                                parser = new zzkhw.zza<>(zzaiic);
                                zzkqj$zza.zza.zzei = parser;
                            }
                        }
                    }
                    return parser;

                case GET_MEMOIZED_IS_INITIALIZED:
                    // As in the outer class, this is always 1.
                    return (byte) 1;

                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;

                default:
                    throw new UnsupportedOperationException();
            }
        }

        /**
         * The builder for the nested message, seeded with zzaiic.
         */
        public static final class zza_2
                extends zzkhw.zzb<zzkqj$zza.zza, zza_2>
                implements zzkjo {

            private zza_2() {
                super(zzkqj$zza.zza.zzaiic);
            }
        }
    }
}
