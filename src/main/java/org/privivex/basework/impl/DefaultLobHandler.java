/*
 * Writes the LOB columns of one table row through plain JDBC. For each LOB column whose value is
 * found in the bean's resource map, one UPDATE sets the column from an in-memory Blob or Clob,
 * matched on every primary-key column. All values come from that map, each looked up by its
 * column's form name. The LOB binds at position 1 and the key values follow from position 2.
 * loadConnection must supply the connection first. The result maps column names to the byte arrays
 * and strings written; stream values are consumed and written but not returned.
 */
package org.privivex.basework.impl;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.privivex.basework.Column;
import org.privivex.basework.ColumnNotFoundException;
import org.privivex.basework.LobHandlerException;
import org.privivex.basework.LobHandlerWrap;
import org.privivex.basework.SimpleBean;
import org.privivex.basework.Table;
import org.privivex.basework.console.XSystemConfig;
import org.privivex.mine.types.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of LobHandlerWrap, writing the
 * lob fields with the standard PreparedStatement.
 */
public class DefaultLobHandler implements LobHandlerWrap
{
  private Logger logger = LoggerFactory.getLogger(this.getClass());

  /**
   * Set by loadConnection; store calls prepareStatement on it whenever a column has a value to
   * write.
   */
  private Connection conn;

  public DefaultLobHandler() {}

  public void loadConnection(Connection conn)
  {
    this.conn=conn;
  }

  /**
   * Update the lob-fields of a database entry with
   * a simpleBean (if exist).
   */
  public Object store(Table table, SimpleBean simpleBean)
    throws LobHandlerException
  {
    if (simpleBean==null)
    {
      throw new LobHandlerException("Cant store a Null-SimpleBean");
    }
    // Check if there is anything to store ...
    boolean doit = false;

    Map result = new HashMap();
    PreparedStatement ptmt = null;

    List       list=table.LOBColumns();

    // Each pass handles one LOB column with its own statement; doit is reset after the pass so
    // values do not carry over to the next column.
    for (int k=0;k<list.size();k++)
    {
      Column col=(Column)list.get(k);
      String lobName =col.getName();
      Type   lobType =col.getType();

    //
    // Lookup the value for the LOB in the bean's resource
    //
      Map    info    =simpleBean.getResource();
      String formName=col.getFormName();


    //
    // we check for the parameter
    // if the lob-parameter is not found in the resource, just skip to
    // next map-lob ...
    //
    InputStream  input = null;
    DefaultBlobImpl      blob=null;
    DefaultClobImpl      clob=null;

    if ("blob".equals(lobType.toString()))
    {
      // A form name mapped to null is skipped like a missing one.
      if (info.get(formName) != null)
      {
        // A value whose runtime class name contains InputStream is read as a stream. Any other
        // non-null value is cast to byte[] and fails with ClassCastException if it is something
        // else.
        if (info.get(formName).getClass().getName().indexOf("InputStream") > -1)
        {
          input = (InputStream)info.get(formName);
          if (input != null)
          {
            blob = new DefaultBlobImpl(input);
            doit = true;
          }
        }
        else
        if (info.containsKey(formName))
        {
          byte[] temp = (byte[]) info.get(formName);
          if (temp != null)
          {
            blob  = new DefaultBlobImpl(temp);
            result.put(lobName, temp);
            doit  = true;
          }
        }

      }
    }
    else
    if ("clob".equals(lobType.toString()))
    {
      // A clob value must be a String; the cast fails with ClassCastException for any other type.
      if (info.containsKey(formName))
      {
        String temp = (String)info.get(formName);
        if (temp != null)
        {
          clob = new DefaultClobImpl(temp);
          result.put(lobName, temp);
          doit = true;
        }
      }
    }
    else
    {
      // A LOB column typed neither blob nor clob stops the whole call here, so later LOB columns
      // are not written.
      return result;
    }

    StringBuffer lobSql   = new StringBuffer();
    StringBuffer whereSql = new StringBuffer();
    List         keyValues = new ArrayList();
    String[]     keys     = table.getPrimaryKey();

      if (doit)
      {
        try
        {
          if (keys==null)
          {
            throw new LobHandlerException("No Key In Table '"+table.getName()+"'");
          }
          for (int i=0;i<keys.length;i++)
          {
            // An unknown key name raises ColumnNotFoundException, which is wrapped below together
            // with the SQL built so far.
            Column key=table.column(keys[i]);

              whereSql.append(key.getName());
              whereSql.append(" = ");

              // key values are bound as statement parameters
              if ("varchar".equals(key.getType().toString()))
              {
                whereSql.append("?");
                // Varchar keys always bind as text, so a missing value is bound as the string
                // "null".
                keyValues.add(String.valueOf(info.get(key.getFormName())));
              }
              else if (info.get(key.getFormName())==null)
              {
                // A null non-varchar key is written into the SQL as the word null, without a
                // placeholder or a keyValues entry, which keeps later values aligned with their
                // placeholders.
                whereSql.append(info.get(key.getFormName()));
              }
              else
              {
                whereSql.append("?");
                keyValues.add(info.get(key.getFormName()));
              }
              if (i<(keys.length-1))
              {
                whereSql.append(" AND ");
              }
          }

          // preparing the sql

          lobSql.append("UPDATE "); // header
          lobSql.append(table.getName());
          lobSql.append(" SET ");
          lobSql.append(lobName);

          // Example: table T, LOB column DOC and keys ID (7) and CODE ("A") give "UPDATE T SET DOC
          // = ?  WHERE ID = ? AND CODE = ?".
          lobSql.append(" = ? ");

          lobSql.append(" WHERE ");
          lobSql.append(whereSql);

          ptmt=this.conn.prepareStatement(lobSql.toString());

          if ("blob".equals(lobType.toString()))
          {
            ptmt.setBlob(1, blob);
          }
          else if ("clob".equals(lobType.toString()))
          {
             ptmt.setClob(1, clob);
          }
          for (int j=0;j<keyValues.size();j++)
          {
            // Offset by 2 because placeholder 1 is the LOB, so in that example 7 binds to 2 and
            // "A" to 3.
            ptmt.setObject(j+2, keyValues.get(j));
          }

          ptmt.executeUpdate(); // finally we execute the update
          ptmt.close();
          // Cleared so the finally block skips a second close.
          ptmt=null;

          // The statement is logged only after a successful update and only when SQLMARK is set.
          if (XSystemConfig.SQLMARK)
          {
            this.logger.info(lobSql.toString());
          }
        }
        catch (ColumnNotFoundException ex)
        {
          String msg="DefaultLobHandler handle Lob Error.";
          msg+=lobSql.toString();
          throw new LobHandlerException(msg,ex);
        }
        catch (SQLException ex)
        {
          String msg="DefaultLobHandler handle Lob Error.";
          msg+=lobSql.toString();
          throw new LobHandlerException(msg,ex);
        }
        finally
        {
          // The statement and the stream are closed whether or not the update succeeded. A close
          // failure of the stream thrown here replaces any exception already thrown.
          if (ptmt != null)
          {
            try
            {
              ptmt.close();
            }
            catch (SQLException ex)
            {
            }
            ptmt=null;
          }
          if (input != null)
          {
            try
            {
              input.close();
            }
            catch (IOException ex)
            {
              String msg="DefaultLobHandler handle Lob Error.";
              throw new LobHandlerException(msg,ex);
            }
          }
        }
      }
      doit=false;

    }
      // Empty if no column was written from a byte array or a string.
      return result;
  }
}
