/*
 * Builds a parameterized INSERT for one table from its common columns and records in ptmtSet the
 * column for each 1-based placeholder position. Which columns appear depends on the bean's
 * resource map. toSQL also writes defaults into that map, so the call changes the bean passed in.
 * Like the other knitters, toSQL appends to fields that only clear() resets.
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

/**
 * INSERT语句编织器.
 * 通用的编织逻辑,需要一个Table实例参数.
 */
public class StandardInsertSQLKnitter implements SQLKnitter {

  private StringBuffer sql = new StringBuffer();

  private Table table;

  private Map ptmtSet = new HashMap();

  /** simple bean */
  private SimpleBean sBean;

  /**
   * INSERT语句编织器.
   */
  public StandardInsertSQLKnitter( Table table , SimpleBean bean ) {
    this.table = table;
    this.sBean = bean;
  }

  /**{@inheritDoc}*/
  public void clear() {
    sql = new StringBuffer();
    ptmtSet.clear();
  }

  /**{@inheritDoc}*/
  public String toSQL( Parameter param ) throws SQLKnitterException {

    if ( table == null )
      throw new SQLKnitterException( "Null-Table In StandardInsertSQLKnitter." );

    StringBuffer temp = new StringBuffer();

    List list = table.commonColumns();
    if ( list.isEmpty() )
      throw new SQLKnitterException( "Empty common column in table '" + table.getName() + "'." );

    sql.append( "INSERT INTO " );
    sql.append( table.getName() );
    sql.append( " (" );

    int count = 1;
    for ( int i = 0; i < list.size(); i++ ) {

      Column column = ( Column ) list.get( i );

      // 自增主键列不参与插入，非自增的主键列需要赋值
      if ( column.isPrimaryKey() && !column.autoIncrement() ) {
        sql.append( column.getName() );
        sql.append( "," );
        temp.append( "?," );
        ptmtSet.put( String.valueOf( count ), column.getName() );
        count++;
      }
      else if ( !column.isPrimaryKey() ) {
        // 只要列在resource中存在，则说明该列已经被赋值
        if ( sBean.getResource().containsKey( column.getFormName() ) ) {
          sql.append( column.getName() );
          sql.append( "," );
          temp.append( "?," );
          ptmtSet.put( String.valueOf( count ), column.getName() );
          count++;
        }
        // 只要列有默认值，就必须赋值
        else {
          // A non-key column missing from the resource is listed only when it has a non-empty
          // default; otherwise it is left out of the statement.
          String dftValue = StringTool.checkString( column.getDefaultValue() );
          if ( !"".equals( dftValue ) ) {

            // 如果是数字类型，则必须保证默认值可以被转换成数字，否则抛出异常
            if ( column.isNumber() ) {
              try {
                // Only whether the default can be parsed is tested; the parsed value is thrown
                // away and the default stays a string, so 12.5 passes and abc raises.
                Float.parseFloat( dftValue );
              }
              catch ( Exception ex ) {
                // 表的定义上的错误，直接抛出异常
                throw new SQLKnitterException( "invalid default-value for column("
                    + column.getName() + ")" + " in table '" + table.getName() + "'." );
              }
            }

            // 默认值赋值
            sBean.getResource().put( column.getFormName(), dftValue );

            sql.append( column.getName() );
            sql.append( "," );
            temp.append( "?," );
            ptmtSet.put( String.valueOf( count ), column.getName() );
            count++;
          }
        }
      }
    }

    // Both buffers end with a comma; cutting at the last one turns INSERT INTO t (a,b, and ?,?,
    // into INSERT INTO t (a,b) VALUES (?,?).
    sql = new StringBuffer( sql.toString().substring( 0, sql.toString().lastIndexOf( "," ) ) );
    temp = new StringBuffer( temp.toString().substring( 0, temp.toString().lastIndexOf( "," ) ) );
    sql.append( ") VALUES (" );
    sql.append( temp );
    sql.append( ")" );

    return sql.toString();
  }

  /**
   * 返回预处理参数集.
   * key为参数序号,value为对应的列名.
   * @return Object 预处理参数集.
   */
  public Object returnValue() {
    return ptmtSet;
  }
}
