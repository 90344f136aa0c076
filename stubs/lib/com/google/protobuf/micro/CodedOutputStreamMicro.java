/* Stand-in for the protobuf micro runtime's writer: encodes the protobuf wire format. */
package com.google.protobuf.micro;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class CodedOutputStreamMicro {
  private final byte[] buffer;
  private int pos;

  CodedOutputStreamMicro(byte[] buffer) {
    this.buffer = buffer;
  }

  public void writeBool(int field, boolean value) throws IOException {
    writeRawVarint(field << 3);
    writeRawVarint(value ? 1 : 0);
  }

  public void writeInt32(int field, int value) throws IOException {
    writeRawVarint(field << 3);
    writeRawVarint(value);
  }

  public void writeString(int field, String value) throws IOException {
    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    writeRawVarint(field << 3 | 2);
    writeRawVarint(bytes.length);
    writeRawBytes(bytes);
  }

  public void writeMessage(int field, MessageMicro value) throws IOException {
    writeRawVarint(field << 3 | 2);
    writeRawVarint(value.getCachedSize());
    value.writeTo(this);
  }

  public static int computeBoolSize(int field, boolean value) {
    return varintSize(field << 3) + 1;
  }

  public static int computeInt32Size(int field, int value) {
    return varintSize(field << 3) + varintSize(value);
  }

  public static int computeStringSize(int field, String value) {
    int length = value.getBytes(StandardCharsets.UTF_8).length;
    return varintSize(field << 3) + varintSize(length) + length;
  }

  public static int computeMessageSize(int field, MessageMicro value) {
    int length = value.getSerializedSize();
    return varintSize(field << 3) + varintSize(length) + length;
  }

  /** Negative int32 values take ten bytes, sign-extended as the wire format wants. */
  private static int varintSize(long value) {
    int size = 1;
    while ((value & ~0x7fL) != 0) {
      value >>>= 7;
      size++;
    }
    return size;
  }

  private void writeRawVarint(long value) throws IOException {
    while ((value & ~0x7fL) != 0) {
      writeRawBytes(new byte[] {(byte) ((value & 0x7f) | 0x80)});
      value >>>= 7;
    }
    writeRawBytes(new byte[] {(byte) value});
  }

  private void writeRawBytes(byte[] bytes) throws IOException {
    // Running out of room throws a plain IOException in this stub, while the protobuf micro
    // runtime throws its OutOfSpaceException, a subclass of IOException.
    if (bytes.length > buffer.length - pos) {
      throw new IOException("out of space");
    }
    System.arraycopy(bytes, 0, buffer, pos, bytes.length);
    pos += bytes.length;
  }
}
