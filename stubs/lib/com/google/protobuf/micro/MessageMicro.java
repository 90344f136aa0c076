/*
 * Stand-in for the protobuf micro runtime's message base class (the outside library that
 * ContactsProto is written for): protobuf wire format over byte arrays.
 */
package com.google.protobuf.micro;

import java.io.IOException;

public abstract class MessageMicro {
  public abstract void writeTo(CodedOutputStreamMicro output) throws IOException;

  public abstract int getCachedSize();

  public abstract int getSerializedSize();

  public abstract MessageMicro mergeFrom(CodedInputStreamMicro input) throws IOException;

  public final byte[] toByteArray() {
    byte[] result = new byte[getSerializedSize()];
    try {
      writeTo(new CodedOutputStreamMicro(result));
    } catch (IOException e) {
      throw new IllegalStateException("serializing to a byte array", e);
    }
    return result;
  }

  public MessageMicro mergeFrom(byte[] data, int off, int len)
      throws InvalidProtocolBufferMicroException {
    try {
      return mergeFrom(new CodedInputStreamMicro(data, off, len));
    } catch (InvalidProtocolBufferMicroException e) {
      throw e;
    } catch (IOException e) {
      throw new InvalidProtocolBufferMicroException(e.getMessage());
    }
  }

  /** Skips a field this message does not know; false when the tag ends a group. */
  protected boolean parseUnknownField(CodedInputStreamMicro input, int tag) throws IOException {
    return input.skipField(tag);
  }
}
