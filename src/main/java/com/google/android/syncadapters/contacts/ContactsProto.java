/*
 * Holds two protobuf messages in the micro runtime's wire format: a top-level sync record with a
 * version, a photo-upload flag and two nested per-feed records, and that per-feed record with an
 * incremental-sync flag, a last-fetched index and id, and three strings. Each field keeps a
 * has-flag next to its value, and only that flag decides whether the field is written, sized or
 * reported present. writeTo and getSerializedSize walk the fields in number order. mergeFrom reads
 * tags until end of input and routes each one to the matching setter, so parsed fields end up
 * flagged as present.
 */
package com.google.android.syncadapters.contacts;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

public final class ContactsProto {
  /**
   * Top-level record; its two FeedState values go on the wire as length-delimited submessages
   * under field numbers 3 and 4.
   */
  public static final class SyncState extends MessageMicro {

    // optional int32 version = 1;
    private boolean hasVersion;
    /**
     * Reads as 0 until set; setVersion(0) still marks the field present, so field 1 is then
     * written as a tag byte plus a value byte, 2 bytes in all.
     */
    private int version_ = 0;
    public int getVersion() { return version_; }
    public boolean hasVersion() { return hasVersion; }
    public SyncState setVersion(int value) {
      hasVersion = true;
      version_ = value;
      return this;
    }

    // optional bool hiresPhotoUploadNeeded = 2;
    private boolean hasHiresPhotoUploadNeeded;
    private boolean hiresPhotoUploadNeeded_ = false;
    public boolean getHiresPhotoUploadNeeded() { return hiresPhotoUploadNeeded_; }
    public boolean hasHiresPhotoUploadNeeded() { return hasHiresPhotoUploadNeeded; }
    public SyncState setHiresPhotoUploadNeeded(boolean value) {
      hasHiresPhotoUploadNeeded = true;
      hiresPhotoUploadNeeded_ = value;
      return this;
    }

    // optional FeedState contactFeedState = 3;
    private boolean hasContactFeedState;
    private FeedState contactFeedState_ = null;
    public boolean hasContactFeedState() { return hasContactFeedState; }
    public FeedState getContactFeedState() { return contactFeedState_; }
    public SyncState setContactFeedState(FeedState value) {
      // Rejecting null keeps the rule that a true hasContactFeedState always comes with a message
      // that writeTo and getSerializedSize can serialize.
      if (value == null) {
        throw new NullPointerException();
      }
      hasContactFeedState = true;
      contactFeedState_ = value;
      return this;
    }
    /**
     * Resets the flag and the reference together, so field 3 is left out of the output and the
     * getter returns null again.
     */
    public SyncState clearContactFeedState() {
      hasContactFeedState = false;
      contactFeedState_ = null;
      return this;
    }

    // optional FeedState groupFeedState = 4;
    private boolean hasGroupFeedState;
    private FeedState groupFeedState_ = null;
    public boolean hasGroupFeedState() { return hasGroupFeedState; }
    public FeedState getGroupFeedState() { return groupFeedState_; }
    public SyncState setGroupFeedState(FeedState value) {
      if (value == null) {
        throw new NullPointerException();
      }
      hasGroupFeedState = true;
      groupFeedState_ = value;
      return this;
    }

    @Override
    public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
      // Only flagged fields are emitted, in ascending field-number order, the same order
      // getSerializedSize counts them.
      if (hasVersion()) {
        output.writeInt32(1, getVersion());
      }
      if (hasHiresPhotoUploadNeeded()) {
        output.writeBool(2, getHiresPhotoUploadNeeded());
      }
      if (hasContactFeedState()) {
        output.writeMessage(3, getContactFeedState());
      }
      if (hasGroupFeedState()) {
        output.writeMessage(4, getGroupFeedState());
      }
    }

    /**
     * -1 means no size has been computed yet; a non-negative value is the size from the last
     * getSerializedSize call, and no setter resets it.
     */
    private int cachedSize = -1;
    @Override
    public int getCachedSize() {
      // The size is computed on first use and then reused until getSerializedSize runs again.
      if (cachedSize < 0) {
        // getSerializedSize sets cachedSize
        getSerializedSize();
      }
      return cachedSize;
    }

    @Override
    public int getSerializedSize() {
      // Example: with only version set to 1 and hiresPhotoUploadNeeded set to true, each field
      // takes one tag byte and one value byte, giving 2 + 2 = 4.
      int size = 0;
      if (hasVersion()) {
        size += CodedOutputStreamMicro.computeInt32Size(1, getVersion());
      }
      if (hasHiresPhotoUploadNeeded()) {
        size += CodedOutputStreamMicro.computeBoolSize(2, getHiresPhotoUploadNeeded());
      }
      if (hasContactFeedState()) {
        size += CodedOutputStreamMicro.computeMessageSize(3, getContactFeedState());
      }
      if (hasGroupFeedState()) {
        size += CodedOutputStreamMicro.computeMessageSize(4, getGroupFeedState());
      }
      cachedSize = size;
      return size;
    }

    @Override
    public SyncState mergeFrom(
        CodedInputStreamMicro input) throws java.io.IOException {
      while (true) {
        // A tag packs the field number shifted left by three with the wire type in the low three
        // bits; readTag yields 0 at the end of the input.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          // Tags with no case go to parseUnknownField, and parsing stops if it returns false;
          // because the default case is listed first, the cases below are still matched by value.
          default: {
            if (!parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // 8 is field 1 with varint wire type (1 << 3 | 0); 16 below is field 2 the same way.
          case 8: {
            setVersion(input.readInt32());
            break;
          }
          case 16: {
            setHiresPhotoUploadNeeded(input.readBool());
            break;
          }
          case 26: {
            // 26 is field 3 with wire type 2. A fresh FeedState is filled from the length-prefixed
            // bytes, so if the field appears again, the later value replaces the earlier one
            // instead of merging into it.
            FeedState value = new FeedState();
            input.readMessage(value);
            setContactFeedState(value);
            break;
          }
          case 34: {
            // 34 is field 4, length-delimited, read the same way into its own fresh FeedState.
            FeedState value = new FeedState();
            input.readMessage(value);
            setGroupFeedState(value);
            break;
          }
        }
      }
    }
  }

  /**
   * Per-feed record nested inside SyncState; each of its fields is optional and tracked by its own
   * has-flag.
   */
  public static final class FeedState extends MessageMicro {

    // optional bool doIncrementalSync = 1;
    private boolean hasDoIncrementalSync;
    private boolean doIncrementalSync_ = false;
    public boolean getDoIncrementalSync() { return doIncrementalSync_; }
    public boolean hasDoIncrementalSync() { return hasDoIncrementalSync; }
    public FeedState setDoIncrementalSync(boolean value) {
      hasDoIncrementalSync = true;
      doIncrementalSync_ = value;
      return this;
    }
    /**
     * Clearing restores both the flag and the default, so hasDoIncrementalSync is false and field
     * 1 is left out on write.
     */
    public FeedState clearDoIncrementalSync() {
      hasDoIncrementalSync = false;
      doIncrementalSync_ = false;
      return this;
    }

    // optional string feedUpdatedTime = 2;
    private boolean hasFeedUpdatedTime;
    /**
     * String fields read as "" until set, but presence comes only from the flag, so a set empty
     * string is still written.
     */
    private java.lang.String feedUpdatedTime_ = "";
    public java.lang.String getFeedUpdatedTime() { return feedUpdatedTime_; }
    public boolean hasFeedUpdatedTime() { return hasFeedUpdatedTime; }
    public FeedState setFeedUpdatedTime(java.lang.String value) {
      hasFeedUpdatedTime = true;
      feedUpdatedTime_ = value;
      return this;
    }
    public FeedState clearFeedUpdatedTime() {
      hasFeedUpdatedTime = false;
      feedUpdatedTime_ = "";
      return this;
    }

    // optional int32 indexOfLastFetched = 3;
    private boolean hasIndexOfLastFetched;
    private int indexOfLastFetched_ = 0;
    public int getIndexOfLastFetched() { return indexOfLastFetched_; }
    public boolean hasIndexOfLastFetched() { return hasIndexOfLastFetched; }
    public FeedState setIndexOfLastFetched(int value) {
      hasIndexOfLastFetched = true;
      indexOfLastFetched_ = value;
      return this;
    }
    public FeedState clearIndexOfLastFetched() {
      hasIndexOfLastFetched = false;
      indexOfLastFetched_ = 0;
      return this;
    }

    // optional string idOfLastFetched = 4;
    private boolean hasIdOfLastFetched;
    private java.lang.String idOfLastFetched_ = "";
    public java.lang.String getIdOfLastFetched() { return idOfLastFetched_; }
    public boolean hasIdOfLastFetched() { return hasIdOfLastFetched; }
    public FeedState setIdOfLastFetched(java.lang.String value) {
      hasIdOfLastFetched = true;
      idOfLastFetched_ = value;
      return this;
    }
    public FeedState clearIdOfLastFetched() {
      hasIdOfLastFetched = false;
      idOfLastFetched_ = "";
      return this;
    }

    // optional string feedUri = 5;
    private boolean hasFeedUri;
    private java.lang.String feedUri_ = "";
    public java.lang.String getFeedUri() { return feedUri_; }
    public boolean hasFeedUri() { return hasFeedUri; }
    public FeedState setFeedUri(java.lang.String value) {
      hasFeedUri = true;
      feedUri_ = value;
      return this;
    }

    // optional string feedVersion = 6;
    private boolean hasFeedVersion;
    private java.lang.String feedVersion_ = "";
    public java.lang.String getFeedVersion() { return feedVersion_; }
    public boolean hasFeedVersion() { return hasFeedVersion; }
    public FeedState setFeedVersion(java.lang.String value) {
      hasFeedVersion = true;
      feedVersion_ = value;
      return this;
    }

    @Override
    public void writeTo(CodedOutputStreamMicro output) throws java.io.IOException {
      // Each field is written only when its flag is set, in field-number order from 1 to 6.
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
     * Follows the same lazy rule as SyncState: -1 until getSerializedSize runs, then whatever that
     * call last stored.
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
      // Example: with only feedUri set to "abc", the field costs one tag byte, one length byte and
      // three content bytes, 5 in all; embedded as SyncState field 3, it adds a tag and a length
      // byte, giving 7.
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
    public FeedState mergeFrom(
        CodedInputStreamMicro input) throws java.io.IOException {
      // Fields are stored through the setters, so any field present in the input, even one holding
      // a default value, reads back as present.
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 8: {
            setDoIncrementalSync(input.readBool());
            break;
          }
          // 18 is field 2, wire type 2, a length-prefixed string; 24 below is field 3 as a varint.
          case 18: {
            setFeedUpdatedTime(input.readString());
            break;
          }
          case 24: {
            setIndexOfLastFetched(input.readInt32());
            break;
          }
          // 34 here is field 4 as a string, the same tag value SyncState uses for its nested
          // message field.
          case 34: {
            setIdOfLastFetched(input.readString());
            break;
          }
          // 42 and 50 are fields 5 and 6, both length-prefixed strings.
          case 42: {
            setFeedUri(input.readString());
            break;
          }
          case 50: {
            setFeedVersion(input.readString());
            break;
          }
        }
      }
    }
  }
}
