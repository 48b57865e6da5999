/*
 * Builds a parameterized UPDATE that sets each non-key common column present in the bean's
 * resource. It then adds a WHERE on the primary keys, or on the foreign key columns when the table
 * reports no key array. ptmtSet maps each 1-based placeholder position to a column, numbering the
 * SET columns first and carrying on into the WHERE columns. toSQL appends to fields that only
 * clear() resets.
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

/**
 * UPDATE语句编织器.
 * 通用的编织逻辑,需要一个Table实例参数.
 */
public class StandardUpdateSQLKnitter implements SQLKnitter {

  private StringBuffer sql = new StringBuffer();

  private Table table;

  /**
   * 用于保存预处理参数集.
   */
  private Map ptmtSet = new HashMap();

  private SimpleBean sBean;

  /**
   * UPDATE语句编织器.
   */
  public StandardUpdateSQLKnitter( Table table, SimpleBean bean ) {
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
   * @return Object 预处理参数集.
   */
  public Object returnValue() {
    return ptmtSet;
  }

  /**{@inheritDoc}*/
  public String toSQL( Parameter param ) throws SQLKnitterException {

    if ( table == null )
      throw new SQLKnitterException( "Null-Table in StandardUpdateSQLKnitter." );

    List list = table.commonColumns();// 获取普通列
    if ( list.isEmpty() )
      throw new SQLKnitterException( "empty common column in table '" + table.getName() + "'." );

    sql.append( "UPDATE " );
    sql.append( table.getName() );
    sql.append( " SET " );

    int count = 0;

    // 只更新表中有的字段
    for ( int i = 0; i < list.size(); i++ ) {
      Column column = ( Column ) list.get( i );

      // 只有在resource中存在，并且不是主键列时，才更新
      if ( sBean.getResource().containsKey( column.getFormName() ) && !column.isPrimaryKey() ) {
        sql.append( column.getName() );
        sql.append( "=" );
        sql.append( "?," );
        count++;
        // count is raised before the put, so positions start at 1.
        ptmtSet.put( String.valueOf( count ), column.getName() );
      }
    }

    // 如果存在更新的字段
    if ( count != 0 ) {

      // 去掉最右边的"," 然后组合WHERE条件
      sql = new StringBuffer( sql.toString().substring( 0, sql.toString().lastIndexOf( "," ) ) );
      sql.append( " WHERE " );

      // 如果参数为空，则根据主键设置更新
      if ( param == null ) {

        String[] keys = table.getPrimaryKey();
        // 如果存在主键
        if ( keys != null ) {
          // Example: SET columns name and age take positions 1 and 2, and key id then takes 3,
          // giving UPDATE t SET name=?,age=? WHERE id=?.
          for ( int i = 0; i < keys.length; i++ ) {
            sql.append( keys[ i ] );
            sql.append( "=" );
            sql.append( "?" );
            if ( i < keys.length - 1 )
              sql.append( " AND " );
            count++;
            ptmtSet.put( String.valueOf( count ), keys[ i ] );
          }
        }
        else {
          // 查询外键列
          List foreignColumns = table.foreignKeyColumns();
          // With neither key kind the update would have no row condition, so it fails here.
          if ( foreignColumns.isEmpty() )
            throw new SQLKnitterException(
                "NO foreign & primary key in table '" + table.getName()
                    + "',can not execute update." );

          for ( int i = 0; i < foreignColumns.size(); i++ ) {
            Column column = ( Column ) foreignColumns.get( i );
            sql.append( column.getName() );
            sql.append( " = " );
            sql.append( "?" );
            if ( i < foreignColumns.size() - 1 )
              sql.append( " AND " );

            count++;
            ptmtSet.put( String.valueOf( count ), column.getName() );
          }
        }
      }
    }

    // 没有可更新的字段时，返回空语句
    else {
      // An empty string, not null, shows there was nothing to set, and no positions were added in
      // this call.
      sql = new StringBuffer();
    }

    return sql.toString();
  }
}
