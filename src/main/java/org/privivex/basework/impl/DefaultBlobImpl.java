/*
 * Wraps a byte array, or the bytes read from a stream, as a read-only java.sql.Blob held in one
 * buffered in-memory stream. Only length, getBinaryStream and getBytes return data.
 * getBinaryStream hands out that same stream object on every call, rewinding it to the start from
 * the second call on. getBytes reads from wherever that shared stream then stands.
 */
package org.privivex.basework.impl;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

import org.privivex.mine.InputStreamTool;

public class DefaultBlobImpl
  implements Blob
{
  private InputStream stream;
  private int length;
  /**
   * False until the first getBinaryStream call, so the first caller gets the stream as built and
   * each later caller gets it rewound to the mark set in the constructor.
   */
  private boolean reset=false;

  public DefaultBlobImpl(byte[] bytes)
  {
    // The readlimit of length+1 covers every byte, so the mark still holds after the whole array
    // has been read.
    this.stream=new BufferedInputStream(new ByteArrayInputStream(bytes));
    this.length=bytes.length;
    // Marked at the start, so a later getBinaryStream can reset to it.
    this.stream.mark(this.length+1);
  }

  /**
   * The whole stream is read here, so length is its real size and not what available() reports
   * of a stream that has more to come.
   */
  public DefaultBlobImpl(InputStream input)
  {
    this(InputStreamTool.input2byte(input));
  }

  public InputStream getBinaryStream() throws SQLException {
    try {
      if (this.reset)
        this.stream.reset();
    }
    catch (IOException ioe)
    {
      throw new SQLException("could not reset stream.");
    }

    this.reset = true;
    return this.stream;
  }

  public OutputStream setBinaryStream(long pos)
    throws SQLException
  {
    return null;
  }

  public byte[] getBytes(long pos, int length) throws SQLException {
    // Reads through the same stream that getBinaryStream returns, without rewinding it, so after a
    // caller has read part of that stream only the remaining bytes come back.
    return InputStreamTool.input2byte(this.stream);
  }

  public long length() throws SQLException {
    return this.length;
  }

  public long position(byte[] pattern, long start) throws SQLException {
    return 0L;
  }

  public long position(Blob pattern, long start)
    throws SQLException
  {
    return 0L;
  }

  public int setBytes(long pos, byte[] bytes)
    throws SQLException
  {
    return 0;
  }

  public int setBytes(long pos, byte[] bytes, int offset, int len)
    throws SQLException
  {
    return 0;
  }

  public void truncate(long len)
    throws SQLException
  {
  }

  public void free()
    throws SQLException
  {
  }

  public InputStream getBinaryStream(long pos, long length)
    throws SQLException
  {
    return null;
  }
}
