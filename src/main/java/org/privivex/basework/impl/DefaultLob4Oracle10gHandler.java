/*
 * Writes the LOB columns of one table row from a bean's resource map, using the two-step form that
 * Oracle LOB locators need. For each LOB column with a value, an UPDATE first sets the column to
 * an empty LOB. Next, a SELECT ... FOR UPDATE with the same key condition locks the row and
 * returns the driver's LOB object. The bytes or text are then streamed into it through a driver
 * output method found by reflection. The returned map holds each byte array or string written, by
 * column name; stream values are written but not put in it.
 */
package org.privivex.basework.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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

public class DefaultLob4Oracle10gHandler
  implements LobHandlerWrap
{
  private Logger logger = LoggerFactory.getLogger(this.getClass());
  /**
   * Set by loadConnection. store neither commits nor rolls back, so the row lock taken by FOR
   * UPDATE lasts until the caller ends the transaction on this connection.
   */
  private Connection conn;

  public void loadConnection(Connection conn)
  {
    this.conn=conn;
  }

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

    // Each pass handles one LOB column; doit is cleared at the end of the pass.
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
        // Values whose class name contains InputStream are read as streams; every other non-null
        // value is cast to byte[].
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
      // A LOB column typed neither blob nor clob ends the whole call here, and later columns in
      // the list are skipped.
      return result;
    }

    StringBuffer lobSql   = new StringBuffer();
    StringBuffer whereSql = new StringBuffer();
    List keyValues = new ArrayList();
    String[] keys=table.getPrimaryKey();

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
            Column key=table.column(keys[i]);

              whereSql.append(key.getName());
              whereSql.append(" = ");

              // key values are bound as statement parameters
              if ("varchar".equals(key.getType().toString()))
              {
                whereSql.append("?");
                keyValues.add(String.valueOf(info.get(key.getFormName())));
              }
              else if (info.get(key.getFormName())==null)
              {
                // A null non-varchar key is written as the word null with no placeholder, so
                // keyValues stays aligned with the question marks in both the UPDATE and the
                // SELECT.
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
          // There is no placeholder for the LOB itself. Setting the column to an empty LOB gives a
          // locator to write into, so the key parameters start at position 1.
          if ("blob".equals(lobType.toString()))
          {
            lobSql.append(" = EMPTY_BLOB() ");
          }
          else if ("clob".equals(lobType.toString()))
          {
            lobSql.append(" = EMPTY_CLOB() ");
          }
          lobSql.append(" WHERE ");
          lobSql.append(whereSql);

          ptmt=this.conn.prepareStatement(lobSql.toString());
          for (int j=0;j<keyValues.size();j++)
          {
            ptmt.setObject(j+1, keyValues.get(j));
          }

          ptmt.executeUpdate(); // finally we execute the update

          ptmt.close();

          //now we select the blob/clob ...

          lobSql  = new StringBuffer("SELECT ");
          // lobSql is replaced here, so the log line below and any error raised from now on show
          // the SELECT rather than the UPDATE.
          lobSql.append(lobName);
          lobSql.append(" FROM ");
          lobSql.append(table.getName());
          lobSql.append(" WHERE ");
          lobSql.append(whereSql);

          // FOR UPDATE locks the row so its LOB can be written. Reusing whereSql and keyValues
          // makes both statements target the same row.
          lobSql.append(" FOR UPDATE ");
          ptmt = this.conn.prepareStatement(lobSql.toString());
          for (int j=0;j<keyValues.size();j++)
          {
            ptmt.setObject(j+1, keyValues.get(j));
          }
          ResultSet rs = ptmt.executeQuery();

          // rs.next runs only when the type matches, so each path advances the cursor at most
          // once. If no row matches, nothing is written and no error is raised.
          if (("blob".equals(lobType.toString()))
            &&(rs.next()))
          {
            Blob  blobField = rs.getBlob(lobName);

            // getBinaryOutputStream is not a java.sql.Blob method, so it is looked up on the
            // driver's runtime class. A driver without it throws NoSuchMethodException, which the
            // general catch below wraps.
            Method  method = blobField.getClass().getMethod("getBinaryOutputStream",null);

            OutputStream writer = (OutputStream)method.invoke(blobField, null);

            // getBytes reads the in-memory blob's stream from its current position; nothing has
            // read that stream earlier in this method, so all its bytes are written.
            writer.write(blob.getBytes(0, 0));
            writer.flush();
            writer.close();
          }
          else
          if (("clob".equals(lobType.toString()))
             &&(rs.next()))
          {
            Clob  clobField = rs.getClob(lobName);

            Method  method = clobField.getClass().getMethod("getCharacterOutputStream",null);

            Writer writer = (Writer)method.invoke(clobField, null);

            // getSubString(0, n) with n equal to the length returns the whole text, for example
            // all 11 characters of "hello world".
            writer.write(clob.getSubString(0,(int) clob.length()));
            writer.flush();
            writer.close();
          }

          rs.close();
          rs=null;
          ptmt.close();
          ptmt=null;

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
        } catch (IOException ex) {
          String msg="DefaultLobHandler handle Lob Error.";
          msg+=lobSql.toString();
          throw new LobHandlerException(msg,ex);
        } catch(Exception ex)
        {
          String msg="DefaultLobHandler handle Lob Error.";
          msg+=lobSql.toString();
          throw new LobHandlerException(msg,ex);
        }
        finally
        {
          // The source stream is closed whether or not writing succeeded. A close failure thrown
          // here replaces any exception already thrown.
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
