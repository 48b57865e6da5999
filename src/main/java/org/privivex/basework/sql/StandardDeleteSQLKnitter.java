/*
 * Builds a parameterized DELETE for one table and picks its WHERE columns from what the bean's
 * resource map holds. It records in ptmtSet which column name belongs to each 1-based placeholder
 * position, with the position stored as a string key. toSQL appends to the same buffer and map
 * that clear() resets, so clear() must run before an instance is reused, or the earlier
 * statement's text stays in front. returnValue() hands out the map filled by the last toSQL.
 */
package org.privivex.basework.sql;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.privivex.basework.Column;
import org.privivex.basework.Parameter;
import org.privivex.basework.SQLKnitter;
import org.privivex.basework.SQLKnitterException;
import org.privivex.basework.SimpleBean;
import org.privivex.basework.Table;
import org.privivex.mine.StringTool;

public class StandardDeleteSQLKnitter implements SQLKnitter {

  private StringBuffer sql = new StringBuffer();

  private Table table;

  private Map ptmtSet = new HashMap();

  private SimpleBean sBean;

  /**
   * DELETE语句编织器.
   */
  public StandardDeleteSQLKnitter( Table table , SimpleBean bean ) {
    this.table = table;
    this.sBean = bean;
  }

  /**{@inheritDoc}*/
  public void clear() {
    sql = new StringBuffer();
    ptmtSet.clear();
  }

  /**
   * 返回预处理参数集.
   * key为参数序号,value为对应的列名.
   * @return Object 预处理参数集.其为Map类型对象.
   */
  public Object returnValue() {
    return ptmtSet;
  }

  /**{@inheritDoc}*/
  public String toSQL( Parameter param ) throws SQLKnitterException {

    if ( table == null )
      throw new SQLKnitterException( "Null-Table In StandardDeleteSQLKnitter." );

    
    sql.append( "DELETE FROM " );
    sql.append( table.getName() );
    sql.append( " WHERE " );

    if ( param == null ) {

      // 如果主键在页面中有值，则直接使用主键名做为删除的条件
      String[] keys = table.getPrimaryKey();
      String keyValue = null;
      try {
        // Only the first key column's form value is looked up to choose between key and fallback
        // conditions; a value that is not a String fails the cast and ends in the catch below.
        keyValue = keys == null || keys.length <= 0 ? null : ( String ) sBean.getResource().get( table.column( keys[ 0 ] ).getFormName() );
      }
      // 如果读取资源异常，则抛出异常，这里我们认为资源必须能够被读取
      catch ( Exception ex ) {
        throw new SQLKnitterException( "invalid column In StandardDeleteSQLKnitter." );
      }

      // With no key, or an empty first-key value, the conditions fall back to the foreign key
      // columns; if there are none, they fall back to the common columns that have a value.
      if ( keys == null || keys.length <= 0 || StringTool.checkString( keyValue ).equals( "" ) ) {

        // 查询外键列
        List foreignColumns = table.foreignKeyColumns();
        if ( !foreignColumns.isEmpty() ) {
          for ( int i = 0; i < foreignColumns.size(); i++ ) {

            Column column = ( Column ) foreignColumns.get( i );

            sql.append( column.getName() );
            sql.append( " = " );
            sql.append( "?" );

            if ( i < foreignColumns.size() - 1 )
              sql.append( " AND " );

            ptmtSet.put( String.valueOf( i + 1 ), column.getName() );
          }
        }
        else {
          // 没有外键，则按照普通列从资源往表格删除，这样很容易引起错误
          int count = 1;
          List list = table.commonColumns();
          for ( int i = 0; i < list.size(); i++ ) {

            Column column = ( Column ) list.get( i );

            // Example: a resource holding name=a and age=3 gives name=? AND age=? AND , which is
            // cut below to name=? AND age=? , with positions 1 and 2 mapped to name and age.
            String value = StringTool.checkString( sBean.getResource().get( column.getFormName() ) );
            if ( !"".equals( value ) ) {
              sql.append( column.getName() );
              sql.append( "=" );
              sql.append( "? AND " );

              ptmtSet.put( String.valueOf( count ), column.getName() );
              count++;
            }
          }

          if ( count > 1 ) {
            // 去掉最右边的"AND "
            sql = new StringBuffer( sql.substring( 0, sql.lastIndexOf( "AND " ) ) );
          }
          else {
            // No column had a value, so a condition that is always false is used and the statement
            // matches no rows.
            sql.append( " 1 = -1 " );
          }
        }
      }
      else {
        // Every key column is a condition, so a composite key deletes only its own row.
        for ( int i = 0; i < keys.length; i++ ) {
          sql.append( keys[ i ] );
          sql.append( " = " );
          sql.append( "?" );
          if ( i < keys.length - 1 )
            sql.append( " AND " );

          ptmtSet.put( String.valueOf( i + 1 ), keys[ i ] );
        }
      }
    }

    return sql.toString();
  }
}
