/*
 * Turns a Table definition into DDL strings, picked by the operation code given to toSQL: 0 builds
 * one CREATE TABLE, 1 builds one ALTER TABLE per newly added column, and 2 builds one DROP TABLE.
 * The create and alter builders map a column's type text to a column type in the same way. varchar
 * and integer take the length, decimal takes length and scale, and clob and blob become longtext
 * and longblob. All names are backtick-quoted. The create, alter and drop builders each return a
 * new list, so an instance keeps no state between calls.
 */
package org.privivex.basework.sql;

import java.util.ArrayList;
import java.util.List;

import org.privivex.basework.Column;
import org.privivex.basework.SQLFormer;
import org.privivex.basework.SQLFormerException;
import org.privivex.basework.Table;

/**
 * SQL创建、修改格式器.
 *
 */
public class SQLFormer4Sybase implements SQLFormer {

  /**{@inheritDoc}*/
  public List<String> toSQL( Table table, int type ) throws SQLFormerException {

    List<String> sql = null;

    // 0:创建 1:修改 2:删除 3:检查
    if ( type == 0 ) {
      sql = getCreateTableSQL( table );
    }
    else if ( type == 1 ) {
      sql = getAlterTableSQL( table );
    }
    else if ( type == 2 ) {
      sql = getDropTableSQL( table );
    }
    else if ( type == 3 ) {
      sql = getCheckTableSQL( table );
    }
    else {
      // Any code other than 0 to 3 is rejected here, before any table data is read.
      throw new SQLFormerException( "unknown operation type " + type );
    }

    return sql;
  }

  // 创建表
  private List<String> getCreateTableSQL( Table table ) {

    List<String> sqlList = new ArrayList<String>();

    StringBuffer sql = new StringBuffer();
    sql.append( "CREATE TABLE " );
    // An extra space comes before the quoted name, giving for example CREATE TABLE  `user` (.
    sql.append( " `" + table.getName() + "` (\n" );

    boolean hasKey = false;
    // Holds the PRIMARY KEY clause as it grows during the loop; it is appended only after all
    // columns, and only once hasKey shows at least one key column was seen.
    String keyString = "";

    // If several columns are primary keys, each one is named in the PRIMARY KEY clause, in column
    // order.
    List list = table.normalColumns();
    for ( int i = 0; i < list.size(); i++ ) {
      Column column = ( Column ) list.get( i );

      if ( column.isPrimaryKey() ) {
        // Example: with keys id then code, the first pass gives PRIMARY KEY  (`id`)\n, and the
        // replace of the closing `)\n on the second pass gives PRIMARY KEY  (`id`,`code`)\n.
        keyString = hasKey ? keyString.replace( "`)\n", "`,`" + column.getName() + "`)\n" ) : "PRIMARY KEY  (`" + column.getName() + "`)\n";
        hasKey = true;
      }
      // Each branch writes the quoted name and its type; a type text that matches none of the
      // eight branches writes neither, but the constraint text below is still appended.
      if ( "varchar".equals( column.getType().toString() ) ) {
        sql.append( "`" + column.getName() + "`" );
        sql.append( " varchar(" + column.length() + ")" );
      }
      else if ( "integer".equals( column.getType().toString() ) ) {
        sql.append( "`" + column.getName() + "`" );
        sql.append( " int(" + column.length() + ")" );
      }
      else if ( "long".equals( column.getType().toString() ) ) {
        sql.append( "`" + column.getName() + "`" );
        sql.append( " bigint" );
      }
      else if ( "float".equals( column.getType().toString() ) ) {
        sql.append( "`" + column.getName() + "`" );
        sql.append( " float" );
      }
      else if ( "decimal".equals( column.getType().toString() ) ) {
        sql.append( "`" + column.getName() + "`" );
        sql.append( " decimal(" + column.length() + "," + column.scale() + ")" );
      }
      else if ( "double".equals( column.getType().toString() ) ) {
        sql.append( "`" + column.getName() + "`" );
        sql.append( " double" );
      }
      else if ( "clob".equals( column.getType().toString() ) ) {
        sql.append( "`" + column.getName() + "`" );
        sql.append( " longtext" );
      }
      else if ( "blob".equals( column.getType().toString() ) ) {
        sql.append( "`" + column.getName() + "`" );
        sql.append( " longblob" );
      }

      // The last column gets the same constraint text as the others; the only difference is that
      // earlier columns end with a comma and newline, while the last leaves its separator to the
      // key clause or the closing parenthesis.
      if ( i == list.size() - 1 ) {
        if ( !column.isPrimaryKey() ) {
          // Key columns get no null or default text. A NOT NULL column with a non-empty default is
          // written as default 'value' in place of NOT NULL, for example default '0'. clob, blob
          // and empty-default columns get NOT NULL, and nullable columns get default NULL.
          if(column.isNotNULL()){
            if(!"clob".equals(column.getType().toString()) && !"blob".equals(column.getType().toString())
                && !column.getDefaultValue().equals("")){
              sql.append( " default '" + column.getDefaultValue() + "'" );
            }else{
              //clob和blob类型不能有default值，没有默认值时使用NOT NULL
              sql.append( " NOT NULL" );
            }
          }else{
            sql.append( " default NULL" );
          }
        }
        // auto_increment is written only for a column that is both a key and marked
        // auto-increment.
        if ( column.isPrimaryKey() && column.autoIncrement() ) {
          sql.append( " auto_increment" );
        }
      }
      else {
        if ( !column.isPrimaryKey() ) {
          if(column.isNotNULL()){
            if(!"clob".equals(column.getType().toString()) && !"blob".equals(column.getType().toString())
                && !column.getDefaultValue().equals("")){
              sql.append( " default '" + column.getDefaultValue() + "'" );
            }else{
              //clob和blob类型不能有default值，没有默认值时使用NOT NULL
              sql.append( " NOT NULL" );
            }
          }else{
            sql.append( " default NULL" );
          }
        }
        if ( column.isPrimaryKey() && column.autoIncrement() ) {
          sql.append( " auto_increment" );
        }

        sql.append( ",\n" );
      }
    }

    // With a key the text ends with a comma, a newline, PRIMARY KEY  (`id`) and a newline from
    // keyString itself, then the closing parenthesis; without a key it ends with just a newline
    // and the parenthesis.
    if ( hasKey ) {
      sql.append( "," );
      sql.append( "\n" );
      sql.append( keyString );
    }
    else {
      sql.append( "\n" );
    }
    sql.append( ")" );
    
    // The whole statement goes into the list as a single entry.
    sqlList.add( sql.toString() );

    return sqlList;
  }

  // 根据表结构的变更，对表进行修改
  private List<String> getAlterTableSQL( Table table ) {

    List<String> sqlList = new ArrayList<String>();

    List list = table.normalColumns();

    // 查找被标记为新加的列（newborn  = true）
    List temp = new ArrayList();
    // Only columns marked newborn are collected, and annex, freeannex and restrictannex columns
    // are skipped even when newborn.
    for ( int i = 0; i < list.size(); i++ ) {
      Column column = ( Column ) list.get( i );
      if ( !"annex".equals( column.getType().toString() ) 
          && !"freeannex".equals( column.getType().toString() ) 
          && !"restrictannex".equals( column.getType().toString() ) && column.isNewborn() ) {
        temp.add( column );
      }
    }
    // 根据新加的列，生成alter sql语句，字段一个一个的添加
    if ( !temp.isEmpty() ) {
      for ( int i = 0; i < temp.size(); i++ ) {
        // Each new column gets its own statement, for example alter table `user`  add column `age`
        // int(11) NOT NULL.
        StringBuffer sql = new StringBuffer( "" );
        sql.append( "alter table `" + table.getName() + "` " );

        Column column = ( Column ) temp.get( i );
        if ( "varchar".equals( column.getType().toString() ) ) {
          sql.append( " add column `" + column.getName() + "`" );
          sql.append( " varchar(" + column.length() + ")" );
        }
        else if ( "integer".equals( column.getType().toString() ) ) {
          sql.append( " add column `" + column.getName() + "`" );
          sql.append( " int(" + column.length() + ")" );
        }
        else if ( "long".equals( column.getType().toString() ) ) {
          sql.append( " add column `" + column.getName() + "`" );
          sql.append( " bigint" );
        }
        else if ( "float".equals( column.getType().toString() ) ) {
          sql.append( " add column `" + column.getName() + "`" );
          sql.append( " float" );
        }
        else if ( "decimal".equals( column.getType().toString() ) ) {
          sql.append( " add column `" + column.getName() + "`" );
          sql.append( " decimal(" + column.length() + "," + column.scale() + ")" );
        }
        else if ( "double".equals( column.getType().toString() ) ) {
          sql.append( " add column `" + column.getName() + "`" );
          sql.append( " double" );
        }
        else if ( "clob".equals( column.getType().toString() ) ) {
          sql.append( " add column `" + column.getName() + "`" );
          sql.append( " longtext" );
        }
        else if ( "blob".equals( column.getType().toString() ) ) {
          sql.append( " add column `" + column.getName() + "`" );
          sql.append( " longblob" );
        }

        // Unlike create, no default value is written here: NOT NULL or DEFAULT NULL is chosen from
        // isNotNULL alone, for key columns too.
        if ( column.isNotNULL() ) {
          sql.append( " NOT NULL" );
        }
        else {
          sql.append( " DEFAULT NULL" );
        }

        if ( column.isPrimaryKey() && column.autoIncrement() ) {
          sql.append( " auto_increment" );
        }

        // A key column also adds the key in the same statement, so that key names this one column
        // alone.
        if ( column.isPrimaryKey() ) {
          sql.append( ", add PRIMARY KEY  (`" + column.getName() + "`)" );
        }

        sqlList.add( sql.toString() );
      }
      return sqlList;
    }
    else {
      // With no new columns the list is empty, not null.
      return sqlList;
    }
  }

  private List<String> getDropTableSQL( Table table ) {
    List<String> sqlList = new ArrayList<String>();

    // if exists lets the drop run even when the table is absent.
    String sql = "drop table if exists `" + table.getName() + "`";

    sqlList.add( sql );

    return sqlList;
  }

  private List<String> getCheckTableSQL( Table table ) {
    return null;
  }
}
