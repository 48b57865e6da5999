/*
 * Holds a string as a read-only java.sql.Clob, backed by the kept string and a marked
 * BufferedReader over it. getAsciiStream and getCharacterStream share one reset flag, so whichever
 * runs second rewinds that reader. getSubString and length work on the kept string directly and
 * never touch the reader.
 */
package org.privivex.basework.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

import org.apache.commons.io.input.ReaderInputStream;

public class DefaultClobImpl
  implements Clob
{
  private Reader reader;
  private int length;
  /**
   * Shared by getAsciiStream and getCharacterStream: once either has been called, every later call
   * to either rewinds the reader to its start.
   */
  private boolean reset=false;
  private String text;

  public DefaultClobImpl(String text)
  {
    // The text is kept as given, and the reader is marked at its start so a later call can reset
    // it. A null argument throws NullPointerException.
    this.text=new String(text);
    this.reader=new BufferedReader(new StringReader(this.text));
    this.length=text.length();
    try
    {
      // A limit one past the text length lets the whole text be read before reset while the mark
      // still holds.
      this.reader.mark(this.length+1);
    }
    catch (IOException ioe)
    {
      throw new ExceptionInInitializerError(ioe);
    }
  }

  public InputStream getAsciiStream() throws SQLException {
    try {
      if (this.reset)
        this.reader.reset();
    }
    catch (IOException ioe)
    {
      throw new SQLException("Could not reset reader.");
    }

    this.reset = true;
    // Wraps the shared reader itself, so reads through one returned stream move the position the
    // next caller starts from, until a later call rewinds it.
    return new ReaderInputStream(this.reader);
  }

  public Reader getCharacterStream() throws SQLException {
    try {
      if (this.reset)
        this.reader.reset();
    }
    catch (IOException ioe)
    {
      throw new SQLException("could not reset reader");
    }

    this.reset = true;
    // A fresh StringReader over the kept text is returned, so this caller always starts at the
    // first character; the reset above only affects the reader that getAsciiStream wraps.
    return new StringReader(this.text);
  }

  /**
   * For the text "hello world", pos 6 and length 5 give "world". A range past the end throws
   * StringIndexOutOfBoundsException, not SQLException.
   */
  public String getSubString(long pos, int length) throws SQLException {
    // pos is a zero-based index here, and length characters are returned.
    return this.text.substring((int)pos,(int)pos+length);
  }

  public long length()
    throws SQLException
  {
    return this.length;
  }

  public long position(String searchstr, long start) throws SQLException {
    return 0L;
  }

  public long position(Clob searchstr, long start) throws SQLException {
    return 0L;
  }

  public OutputStream setAsciiStream(long pos)
    throws SQLException
  {
    return null;
  }

  public Writer setCharacterStream(long pos)
    throws SQLException
  {
    return null;
  }

  public int setString(long pos, String str)
    throws SQLException
  {
    return 0;
  }

  public int setString(long pos, String str, int offset, int len)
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

  public Reader getCharacterStream(long pos, long length)
    throws SQLException
  {
    return null;
  }
}
