/* Stand-in for the protobuf micro runtime's reader: decodes the protobuf wire format. */
package com.google.protobuf.micro;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class CodedInputStreamMicro {
  private final byte[] buffer;
  private int pos;
  private int limit;

  CodedInputStreamMicro(byte[] buffer, int off, int len) {
    this.buffer = buffer;
    this.pos = off;
    this.limit = off + len;
  }

  /** Returns 0 at the end of the input. */
  public int readTag() throws IOException {
    if (pos == limit) {
      return 0;
    }
    int tag = (int) readRawVarint();
    if (tag >>> 3 == 0) {
      throw new InvalidProtocolBufferMicroException("invalid tag " + tag);
    }
    return tag;
  }

  public boolean readBool() throws IOException {
    return readRawVarint() != 0;
  }

  public int readInt32() throws IOException {
    return (int) readRawVarint();
  }

  public String readString() throws IOException {
    int size = readLength();
    String value = new String(buffer, pos, size, StandardCharsets.UTF_8);
    pos += size;
    return value;
  }

  public void readMessage(MessageMicro message) throws IOException {
    int size = readLength();
    int oldLimit = limit;
    limit = pos + size;
    message.mergeFrom(this);
    if (pos != limit) {
      throw new InvalidProtocolBufferMicroException("message did not end at its length");
    }
    limit = oldLimit;
  }

  boolean skipField(int tag) throws IOException {
    switch (tag & 7) {
      case 0:
        readRawVarint();
        return true;
      case 1:
        skip(8);
        return true;
      case 2:
        skip(readLength());
        return true;
      // Unlike the library, this skips a group without checking that the end-group tag that stops
      // it has the group's field number.
      case 3:
        while (true) {
          int inner = readTag();
          if (inner == 0 || !skipField(inner)) {
            break;
          }
        }
        return true;
      case 4:
        return false;
      case 5:
        skip(4);
        return true;
      default:
        throw new InvalidProtocolBufferMicroException("invalid wire type in tag " + tag);
    }
  }

  private int readLength() throws IOException {
    int size = (int) readRawVarint();
    if (size < 0 || size > limit - pos) {
      throw new InvalidProtocolBufferMicroException("truncated message");
    }
    return size;
  }

  private void skip(int size) throws IOException {
    if (size > limit - pos) {
      throw new InvalidProtocolBufferMicroException("truncated message");
    }
    pos += size;
  }

  private long readRawVarint() throws IOException {
    long result = 0;
    for (int shift = 0; shift < 64; shift += 7) {
      if (pos == limit) {
        throw new InvalidProtocolBufferMicroException("truncated message");
      }
      byte b = buffer[pos++];
      result |= (long) (b & 0x7f) << shift;
      if ((b & 0x80) == 0) {
        return result;
      }
    }
    throw new InvalidProtocolBufferMicroException("malformed varint");
  }
}
