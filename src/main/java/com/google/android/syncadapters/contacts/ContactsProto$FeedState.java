package com.google.android.syncadapters.contacts;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

/**
 * Sync progress for one feed. Each field has a has-flag, and only fields whose flag is set are
 * written or sized, so an explicitly set default value still goes on the wire.
 */
public final class ContactsProto$FeedState
        extends MessageMicro {
    private boolean hasDoIncrementalSync;
    private boolean doIncrementalSync_ = false;
    public boolean getDoIncrementalSync() { return doIncrementalSync_; }
    public boolean hasDoIncrementalSync() { return hasDoIncrementalSync; }
    public ContactsProto$FeedState setDoIncrementalSync(boolean value) {
        hasDoIncrementalSync = true;
        doIncrementalSync_ = value;
        return this;
    }
    /**
     * Clearing resets both the flag and the value, so the field is left out of the output.
     */
    public ContactsProto$FeedState clearDoIncrementalSync() {
        hasDoIncrementalSync = false;
        doIncrementalSync_ = false;
        return this;
    }

    private boolean hasFeedUpdatedTime;
    private String feedUpdatedTime_ = "";
    public String getFeedUpdatedTime() { return feedUpdatedTime_; }
    public boolean hasFeedUpdatedTime() { return hasFeedUpdatedTime; }
    public ContactsProto$FeedState setFeedUpdatedTime(String value) {
        hasFeedUpdatedTime = true;
        feedUpdatedTime_ = value;
        return this;
    }
    public ContactsProto$FeedState clearFeedUpdatedTime() {
        hasFeedUpdatedTime = false;
        feedUpdatedTime_ = "";
        return this;
    }

    private boolean hasIndexOfLastFetched;
    private int indexOfLastFetched_ = 0;
    public int getIndexOfLastFetched() { return indexOfLastFetched_; }
    public boolean hasIndexOfLastFetched() { return hasIndexOfLastFetched; }
    public ContactsProto$FeedState setIndexOfLastFetched(int value) {
        hasIndexOfLastFetched = true;
        indexOfLastFetched_ = value;
        return this;
    }
    public ContactsProto$FeedState clearIndexOfLastFetched() {
        hasIndexOfLastFetched = false;
        indexOfLastFetched_ = 0;
        return this;
    }

    private boolean hasIdOfLastFetched;
    private String idOfLastFetched_ = "";
    public String getIdOfLastFetched() { return idOfLastFetched_; }
    public boolean hasIdOfLastFetched() { return hasIdOfLastFetched; }
    public ContactsProto$FeedState setIdOfLastFetched(String value) {
        hasIdOfLastFetched = true;
        idOfLastFetched_ = value;
        return this;
    }
    public ContactsProto$FeedState clearIdOfLastFetched() {
        hasIdOfLastFetched = false;
        idOfLastFetched_ = "";
        return this;
    }

    private boolean hasFeedUri;
    private String feedUri_ = "";
    public String getFeedUri() { return feedUri_; }
    public boolean hasFeedUri() { return hasFeedUri; }
    public ContactsProto$FeedState setFeedUri(String value) {
        hasFeedUri = true;
        feedUri_ = value;
        return this;
    }

    private boolean hasFeedVersion;
    private String feedVersion_ = "";
    public String getFeedVersion() { return feedVersion_; }
    public boolean hasFeedVersion() { return hasFeedVersion; }
    public ContactsProto$FeedState setFeedVersion(String value) {
        hasFeedVersion = true;
        feedVersion_ = value;
        return this;
    }

    /**
     * Field numbers here must match those in getSerializedSize and the tag values in mergeFrom.
     */
    @Override
    public void writeTo(CodedOutputStreamMicro output) throws IOException {
        if (hasDoIncrementalSync()) {
            output.writeBool(1, getDoIncrementalSync());
        }
        if (hasFeedUpdatedTime()) {
            output.writeString(2, getFeedUpdatedTime());
        }
        if (hasIndexOfLastFetched()) {
            output.writeInt32(3, getIndexOfLastFetched());
        }
        if (hasIdOfLastFetched()) {
            output.writeString(4, getIdOfLastFetched());
        }
        if (hasFeedUri()) {
            output.writeString(5, getFeedUri());
        }
        if (hasFeedVersion()) {
            output.writeString(6, getFeedVersion());
        }
    }

    /**
     * -1 marks the size as not yet computed. Only getSerializedSize refreshes it; setters leave it
     * unchanged.
     */
    private int cachedSize = -1;
    @Override
    public int getCachedSize() {
        if (cachedSize < 0) {
            // getSerializedSize sets cachedSize
            getSerializedSize();
        }
        return cachedSize;
    }

    @Override
    public int getSerializedSize() {
        int size = 0;
        if (hasDoIncrementalSync()) {
            size += CodedOutputStreamMicro.computeBoolSize(1, getDoIncrementalSync());
        }
        if (hasFeedUpdatedTime()) {
            size += CodedOutputStreamMicro.computeStringSize(2, getFeedUpdatedTime());
        }
        if (hasIndexOfLastFetched()) {
            size += CodedOutputStreamMicro.computeInt32Size(3, getIndexOfLastFetched());
        }
        if (hasIdOfLastFetched()) {
            size += CodedOutputStreamMicro.computeStringSize(4, getIdOfLastFetched());
        }
        if (hasFeedUri()) {
            size += CodedOutputStreamMicro.computeStringSize(5, getFeedUri());
        }
        if (hasFeedVersion()) {
            size += CodedOutputStreamMicro.computeStringSize(6, getFeedVersion());
        }
        cachedSize = size;
        return size;
    }

    @Override
    public ContactsProto$FeedState mergeFrom(CodedInputStreamMicro in) throws IOException {
        while (true) {
            // A tag packs field number and wire type as (field << 3) | type. For example, 8 is
            // field 1 as a varint and 18 is field 2 length-delimited (2 << 3 | 2). Tag 0 means the
            // input is exhausted.
            int tag = in.readTag();
            switch (tag) {
                case 0:
                    return this;
                default:
                    // Unrecognised fields are skipped. A false result ends parsing and returns
                    // what has been read so far.
                    if (!parseUnknownField(in, tag)) {
                        return this;
                    }
                    break;
                case 8:
                    // Each field goes through its setter, so a repeated tag overwrites the earlier
                    // value and sets the has-flag.
                    setDoIncrementalSync(in.readBool());
                    break;
                case 18:
                    setFeedUpdatedTime(in.readString());
                    break;
                case 24:
                    setIndexOfLastFetched(in.readInt32());
                    break;
                case 34:
                    setIdOfLastFetched(in.readString());
                    break;
                case 42:
                    setFeedUri(in.readString());
                    break;
                case 50:
                    setFeedVersion(in.readString());
                    break;
            }
        }
    }
}
