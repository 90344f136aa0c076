package com.google.android.syncadapters.contacts;

import com.google.protobuf.micro.CodedInputStreamMicro;
import com.google.protobuf.micro.CodedOutputStreamMicro;
import com.google.protobuf.micro.MessageMicro;

import java.io.IOException;

/**
 * Top-level state stored by GDataSyncState. Contact and group progress are nested FeedState
 * messages, and GDataSyncState only accepts version 1.
 */
public final class ContactsProto$SyncState
        extends MessageMicro {
    private boolean hasVersion;
    private int version_ = 0;
    public int getVersion() { return version_; }
    public boolean hasVersion() { return hasVersion; }
    public ContactsProto$SyncState setVersion(int value) {
        hasVersion = true;
        version_ = value;
        return this;
    }

    private boolean hasHiresPhotoUploadNeeded;
    private boolean hiresPhotoUploadNeeded_ = false;
    public boolean getHiresPhotoUploadNeeded() { return hiresPhotoUploadNeeded_; }
    public boolean hasHiresPhotoUploadNeeded() { return hasHiresPhotoUploadNeeded; }
    public ContactsProto$SyncState setHiresPhotoUploadNeeded(boolean value) {
        hasHiresPhotoUploadNeeded = true;
        hiresPhotoUploadNeeded_ = value;
        return this;
    }

    private boolean hasContactFeedState;
    /**
     * Stays null until set or parsed, so callers of getContactFeedState must handle null.
     */
    private ContactsProto$FeedState contactFeedState_ = null;
    public boolean hasContactFeedState() { return hasContactFeedState; }
    public ContactsProto$FeedState getContactFeedState() { return contactFeedState_; }
    public ContactsProto$SyncState setContactFeedState(ContactsProto$FeedState value) {
        // Null is rejected; use clearContactFeedState to unset the field.
        if (value == null) {
            throw new NullPointerException();
        }
        hasContactFeedState = true;
        contactFeedState_ = value;
        return this;
    }

  public ContactsProto$SyncState clearContactFeedState() {
    hasContactFeedState = false;
    contactFeedState_ = null;
    return this;
  }

  private boolean hasGroupFeedState;
  /**
   * Stays null until set or parsed, so callers of getGroupFeedState must handle null.
   */
  private ContactsProto$FeedState groupFeedState_ = null;
  public boolean hasGroupFeedState() { return hasGroupFeedState; }
  public ContactsProto$FeedState getGroupFeedState() { return groupFeedState_; }
  public ContactsProto$SyncState setGroupFeedState(ContactsProto$FeedState value) {
    if (value == null) {
      throw new NullPointerException();
    }
    hasGroupFeedState = true;
    groupFeedState_ = value;
    return this;
  }

  @Override
  public void writeTo(CodedOutputStreamMicro output) throws IOException {
    if (hasVersion()) {
      output.writeInt32(1, getVersion());
    }
    if (hasHiresPhotoUploadNeeded()) {
      output.writeBool(2, getHiresPhotoUploadNeeded());
    }
    // Nested messages are written with a length prefix, so computeMessageSize in getSerializedSize
    // must agree with what is written here.
    if (hasContactFeedState()) {
      output.writeMessage(3, getContactFeedState());
    }
    if (hasGroupFeedState()) {
      output.writeMessage(4, getGroupFeedState());
    }
  }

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
  public ContactsProto$SyncState mergeFrom(
      CodedInputStreamMicro in) throws IOException {
    while (true) {
      int tag = in.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          if (!parseUnknownField(in, tag)) {
            return this;
          }
          break;
        }
        case 8: {
          setVersion(in.readInt32());
          break;
        }
        case 16: {
          setHiresPhotoUploadNeeded(in.readBool());
          break;
        }
        // Tag 26 is field 3, length-delimited. Each occurrence parses into a fresh FeedState that
        // replaces the previous one instead of merging into it.
        case 26: {
          ContactsProto$FeedState value = new ContactsProto$FeedState();
          in.readMessage(value);
          setContactFeedState(value);
          break;
        }
        case 34: {
          ContactsProto$FeedState value = new ContactsProto$FeedState();
          in.readMessage(value);
          setGroupFeedState(value);
          break;
        }
      }
    }
  }
}
