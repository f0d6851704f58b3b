/*
 * Wraps a byte array as a growable buffer with a read/write cursor, converting between big- or
 * little-endian byte groups and Java integers. Reads and writes start at pointer and advance it,
 * peeks read without moving it, and writes grow the array by doubling. The array's capacity can
 * exceed length, the count of bytes getData returns. The typed methods build on the static value
 * and bytes conversions together with read, peek and write.
 */
package tw.org.seldeno.util;

public class DataManipulator
{
  /**
   * Backing array; its length is the capacity, and it is also the object the instance methods lock
   * on.
   */
  private byte[] data;
  /**
   * Logical size: bytes below this are content, even when the array is larger.
   */
  private int length;
  /**
   * Next offset for read, write and pointer-based peeks.
   */
  private int pointer;

  /**
   * The given array is used directly, not copied, and all of it counts as content.
   */
  public DataManipulator(byte[] data)
  { this.data = data;
    this.length = this.data.length;
    this.pointer = 0;
  }

  /**
   * Starts with zero capacity, so the first write allocates exactly the bytes it needs.
   */
  public DataManipulator()
  { this(new byte[0]);
  }

  /**
   * Bytes past the array end add nothing, and masking with 0xff stops sign extension. For {0x12,
   * 0x34} with length 2, big-endian shifts the first byte by 8 to give 0x1234, while little-endian
   * gives 0x3412.
   */
  public static final long value(byte[] bytes, int offset, int length, boolean bigEndian)
  { long value = 0l;

    for(int i = 0; i < length && offset + i < bytes.length; i++)
      value |= ((long)(bytes[offset + i] & 0xff)) << (bigEndian ? ((length - 1) * 8) - i * 8 : i * 8);
    return value;
  }

  public static final long value(byte[] bytes, int offset, int length)
  { return value(bytes, offset, length, true);
  }

  /**
   * Keeps only the low length*8 bits: 0x1234 with length 2 gives {0x12, 0x34} big-endian, and -2
   * gives {0xFF, 0xFE}.
   */
  public static final byte[] bytes(long value, int length, boolean bigEndian)
  { byte[] bytes = new byte[length];

    for(int i = 0; i < length; i++)
      bytes[i] = (byte)(value >>> (bigEndian ? ((length - 1) * 8) - (i * 8) : i * 8));
    return bytes;
  }

  public static final byte[] bytes(long value, int length)
  { return bytes(value, length, true);
  }

  /**
   * Replaces the content and rewinds the pointer to 0.
   */
  public void setData(byte[] data)
  { synchronized(this.data)
    { this.data = data;
      this.length = this.data.length;
      this.pointer = 0;
    }
  }

  /**
   * Returns a copy trimmed to length, so spare capacity is left out.
   */
  public byte[] getData()
  { byte[] data;

    synchronized(this.data)
    { data = new byte[length];
      System.arraycopy(this.data, 0, data, 0, Math.min(this.data.length, data.length));
    }
    return data;
  }

  /**
   * Growing takes the larger of double the capacity and the request, so capacity 8 with
   * setLength(20) gives 20; shrinking keeps the array and pulls the pointer back inside the new
   * length.
   */
  public void setLength(int length)
  { synchronized(this.data)
    { if(length > this.data.length)
      { byte[] data = new byte[Math.max(this.data.length * 2, length)];

        System.arraycopy(this.data, 0, data, 0, Math.min(this.data.length, data.length));
        this.data = data;
      }
      this.length = length;
      this.pointer = Math.min(this.pointer, this.length);
    }
  }

  public int getLength()
  { synchronized(this.data)
    { return this.length;
    }
  }

  public void setPointer(int pointer)
  { synchronized(this.data)
    { this.pointer = pointer;
    }
  }

  public int getPointer()
  { synchronized(this.data)
    { return this.pointer;
    }
  }

  /**
   * From an empty buffer, 2-byte writes grow capacity 2, 4, 8, each time taking the larger of
   * double capacity and pointer plus length. Length only grows, so overwriting after moving the
   * pointer back keeps the old size.
   */
  public void write(byte[] bytes, int offset, int length)
  { synchronized(this.data)
    { if(this.pointer + length > this.data.length)
      { byte[] data = new byte[Math.max(this.data.length * 2, this.pointer + length)];

        System.arraycopy(this.data, 0, data, 0, Math.min(this.data.length, data.length));
        this.data = data;
      }
      System.arraycopy(bytes, offset, this.data, this.pointer, length);
      this.pointer += length;
      this.length = Math.max(this.length, this.pointer);
    }
  }

  public void write(byte[] bytes)
  { synchronized(data)
    { write(bytes, 0, bytes.length);
    }
  }

  /**
   * If the request runs past the array end, System.arraycopy throws IndexOutOfBoundsException and
   * the pointer stays put; the bound checked is the array, not length.
   */
  public byte[] read(int length)
  { byte[] result;

    synchronized(data)
    { result = new byte[length];
      System.arraycopy(data, this.pointer, result, 0, result.length);
      this.pointer += length;
    }
    return result;
  }

  /**
   * Reads at an absolute offset and leaves the pointer alone.
   */
  public byte[] peek(int offset, int length)
  { byte[] result;

    synchronized(data)
    { result = new byte[length];
      System.arraycopy(data, offset, result, 0, result.length);
    }
    return result;
  }

  public byte[] peek(int length)
  { byte[] result;

    synchronized(data)
    { result = peek(this.pointer, length);
    }
    return result;
  }

  /**
   * Only the low 8 bits are written, so 300 becomes 44.
   */
  public void writeByte(short value)
  { synchronized(data)
    { write(bytes(value, 1, true));
    }
  }

  /**
   * Masked to 0..255, unlike readChar, which returns the signed byte.
   */
  public short readByte()
  { short result;

    synchronized(data)
    { result = (short)(read(1)[0] & 0xff);
    }
    return result;
  }

  public short peekByte(int offset)
  { short result;

    synchronized(data)
    { result = (short)(peek(offset, 1)[0] & 0xff);
    }
    return result;
  }

  public short peekByte()
  { short result;

    synchronized(data)
    { result = (short)(peek(1)[0] & 0xff);
    }
    return result;
  }

  public void writeChar(byte value)
  { synchronized(data)
    { write(bytes(value, 1, true));
    }
  }

  public byte readChar()
  { byte result;

    synchronized(data)
    { result = read(1)[0];
    }
    return result;
  }

  public byte peekChar(int offset)
  { byte result;

    synchronized(data)
    { result = peek(offset, 1)[0];
    }
    return result;
  }

  public byte peekChar()
  { byte result;

    synchronized(data)
    { result = peek(1)[0];
    }
    return result;
  }

  public void writeUnsignedShort(int value, boolean bigEndian)
  { synchronized(data)
    { write(bytes(value, 2, bigEndian));
    }
  }

  public void writeUnsignedShort(int value)
  { writeUnsignedShort(value, true);
  }

  /**
   * Returns 0..65535; the bytes FF FE give 65534 here and -2 from readShort.
   */
  public int readUnsignedShort(boolean bigEndian)
  { int result;

    synchronized(data)
    { result = (int)value(read(2), 0, 2, bigEndian);
    }
    return result;
  }

  public int readUnsignedShort()
  { return readUnsignedShort(true);
  }

  public int peekUnsignedShort(int offset, boolean bigEndian)
  { int result;

    synchronized(data)
    { result = (int)value(peek(offset, 2), 0, 2, bigEndian);
    }
    return result;
  }

  public int peekUnsignedShort(int offset)
  { return peekUnsignedShort(offset, true);
  }

  public int peekUnsignedShort(boolean bigEndian)
  { int result;

    synchronized(data)
    { result = (int)value(peek(2), 0, 2, bigEndian);
    }
    return result;
  }

  public int peekUnsignedShort()
  { return peekUnsignedShort(true);
  }

  public void writeShort(short value, boolean bigEndian)
  { synchronized(data)
    { write(bytes(value, 2, bigEndian));
    }
  }

  public void writeShort(short value)
  { writeShort(value, true);
  }

  public short readShort(boolean bigEndian)
  { short result;

    synchronized(data)
    { result = (short)value(read(2), 0, 2, bigEndian);
    }
    return result;
  }

  public short readShort()
  { return readShort(true);
  }

  public short peekShort(int offset, boolean bigEndian)
  { short result;

    synchronized(data)
    { result = (short)value(peek(offset, 2), 0, 2, bigEndian);
    }
    return result;
  }

  public short peekShort(int offset)
  { return peekShort(offset, true);
  }

  public short peekShort(boolean bigEndian)
  { short result;

    synchronized(data)
    { result = (short)value(peek(2), 0, 2, bigEndian);
    }
    return result;
  }

  public short peekShort()
  { return peekShort(true);
  }

  public void writeUnsignedLong(long value, boolean bigEndian)
  { synchronized(data)
    { write(bytes(value, 4, bigEndian));
    }
  }

  public void writeUnsignedLong(long value)
  { writeUnsignedLong(value, true);
  }

  /**
   * Returned as a long so the full unsigned 32-bit range survives; readLong casts the same value
   * to int, giving a signed result.
   */
  public long readUnsignedLong(boolean bigEndian)
  { long value;

    synchronized(data)
    { value = value(read(4), 0, 4, bigEndian);
    }
    return value;
  }

  public long readUnsignedLong()
  { return readUnsignedLong(true);
  }

  public long peekUnsignedLong(int offset, boolean bigEndian)
  { long value;

    synchronized(data)
    { value = value(peek(offset, 4), 0, 4, bigEndian);
    }
    return value;
  }

  public long peekUnsignedLong(int offset)
  { return peekUnsignedLong(offset, true);
  }

  public long peekUnsignedLong(boolean bigEndian)
  { long value;

    synchronized(data)
    { value = value(peek(4), 0, 4, bigEndian);
    }
    return value;
  }

  public long peekUnsignedLong()
  { return peekUnsignedLong(true);
  }

  /**
   * The int is sign-extended to long, but bytes keeps only the low 32 bits, so the written pattern
   * equals the int's own bits.
   */
  public void writeLong(int value, boolean bigEndian)
  { synchronized(data)
    { write(bytes((long)value, 4, bigEndian));
    }
  }

  public void writeLong(int value)
  { writeLong(value, true);
  }

  public int readLong(boolean bigEndian)
  { int result;

    synchronized(data)
    { result = (int)value(read(4), 0, 4, bigEndian);
    }
    return result;
  }

  public int readLong()
  { return readLong(true);
  }

  public int peekLong(int offset, boolean bigEndian)
  { int result;

    synchronized(data)
    { result = (int)value(peek(offset, 4), 0, 4, bigEndian);
    }
    return result;
  }

  public int peekLong(int offset)
  { return peekLong(offset, true);
  }

  public int peekLong(boolean bigEndian)
  { int result;

    synchronized(data)
    { result = (int)value(peek(4), 0, 4, bigEndian);
    }
    return result;
  }

  public int peekLong()
  { return peekLong(true);
  }

  public void writeFixed(int value, boolean bigEndian)
  { synchronized(data)
    { write(bytes((long)value, 4, bigEndian));
    }
  }

  public void writeFixed(int value)
  { writeFixed(value, true);
  }

  /**
   * Returns the raw 32-bit pattern, identical to readLong, with no scaling applied.
   */
  public int readFixed(boolean bigEndian)
  { int result;

    synchronized(data)
    { result = (int)value(read(4), 0, 4, bigEndian);
    }
    return result;
  }

  public int readFixed()
  { return readFixed(true);
  }

  public int peekFixed(int offset, boolean bigEndian)
  { int result;

    synchronized(data)
    { result = (int)value(peek(offset, 4), 0, 4, bigEndian);
    }
    return result;
  }

  public int peekFixed(int offset)
  { return peekFixed(offset, true);
  }

  public int peekFixed(boolean bigEndian)
  { int result;

    synchronized(data)
    { result = (int)value(peek(4), 0, 4, bigEndian);
    }
    return result;
  }

  public int peekFixed()
  { return peekFixed(true);
  }
}
