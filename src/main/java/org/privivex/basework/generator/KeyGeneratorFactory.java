/*
 * Issues keys for table/key-column pairs and keeps one cached generator per pair in a process-wide
 * singleton. The map key is built as tableName + "_" + keyColumn. serialnumber and serialvarchar
 * first get or create that generator under a shared lock. They then call it while holding the
 * generator's own monitor, so calls for one pair run one at a time within this factory. Numeric
 * keys live in one XSYSTEM_KEYSTORE row per table and key name: the first request seeds the row
 * from the table's MAX(key) + 1, and later requests read the row and add one. selfInspection
 * realigns stored values with each table's real maximum and removes rows for tables that no longer
 * exist.
 */
package org.privivex.basework.generator;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.privivex.basework.KeyGenerator;
import org.privivex.basework.KeyGeneratorException;
import org.privivex.mine.DataTrimmerI;
import org.privivex.mine.RandomUtil;

public final class KeyGeneratorFactory {
  /**
   * Created eagerly when the class loads; with the private constructor, getInstance always returns
   * this one object.
   */
  private static KeyGeneratorFactory factory = new KeyGeneratorFactory();
  
  private KeyGeneratorFactory() {}
  
  @SuppressWarnings("rawtypes")
  private Map info = new Hashtable();
  
  public static KeyGeneratorFactory getInstance() {
    return factory;
  }
  
  /**
   * Drops every cached generator so the next request for any pair builds a new one; keystore rows
   * in the database are not touched.
   */
  public void reset() {
    if (!info.isEmpty()) {
      info.clear();
    }
  }
  
  /**
   * Guards the check-then-put in initKeyGenerator, so two threads asking for the same new pair end
   * up with one shared generator.
   */
  private final Object lock = new Object(); 

  /**
   * Locking on the per-pair generator serializes the read-increment-write in number for that pair,
   * while different pairs proceed in parallel; -1 is never returned because number either returns
   * a value or throws.
   */
  public long serialnumber(Connection conn, String tableName, String keyColumn) throws KeyGeneratorException {
    long serialnumber = -1;
    
    KeyGenerator generator = initKeyGenerator(tableName, keyColumn, conn);
    
    synchronized(generator) {
    	serialnumber = generator.number(conn);
    }
    
    return serialnumber;
  }
  
  /**
   * The generator ignores the table and the connection here, so the result is a random string of
   * the given size; the lock only serializes calls for the same pair.
   */
  public String serialvarchar(Connection conn, String tableName, String keyColumn, int size) throws KeyGeneratorException {
    String serialnumber = null;
    
    KeyGenerator generator = initKeyGenerator(tableName, keyColumn, conn);
    
    synchronized(generator) {
      serialnumber = generator.varchar(conn, size);
    }
    
    return serialnumber;
  }
  
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public void selfInspection(Connection conn) throws KeyGeneratorException {
    String sql = "SELECT * FROM XSYSTEM_KEYSTORE";
    
    DataTrimmerI trimmer = new DataTrimmerI(conn);
    List list = trimmer.searchMultiData(sql);
    
    String tableName = null;
    String keyName = null;
    int keyValue = -1;
    
    int realMaxKeyValue = 0;
    
    Map info;
    Map temp;
    
    if ((list != null) && (!list.isEmpty())) {
      for(int i = 0; i < list.size(); i++) {
        info = (Map)list.get(i);
        
        tableName = (String)info.get("TABLENAME");
        keyName = (String)info.get("KEYNAME");
        // KEYVALUE is cast to String, so the trimmer must hand columns back as strings; a
        // non-numeric value throws NumberFormatException.
        keyValue = Integer.parseInt((String)info.get("KEYVALUE"));
        
        if (trimmer.exitsTable(tableName)) {
          // The MAX column is aliased to the key name itself, so the result is read back with
          // keyName.
          temp = trimmer.searchSingleData("SELECT MAX(" + keyName + ") AS " + keyName + " FROM " + tableName);
          
          if (temp != null) {
            realMaxKeyValue = Integer.parseInt((String)temp.get(keyName));
            
            if (realMaxKeyValue != keyValue) {
              if (!trimmer.execute("UPDATE XSYSTEM_KEYSTORE SET KEYVALUE = ? WHERE TABLENAME = ? AND KEYNAME = ?", new Object[] { Integer.valueOf(realMaxKeyValue), tableName, keyName })) {
                throw new KeyGeneratorException("update keystore with real-max-key error.");
              }
            }
          } else if (!trimmer.execute("UPDATE XSYSTEM_KEYSTORE SET KEYVALUE = ? WHERE TABLENAME = ? AND KEYNAME = ?", new Object[] { Integer.valueOf(0), tableName, keyName })){
            throw new KeyGeneratorException("update keystore with zero error.");
          }
        } else {
          // Removes every keystore row for that table, whatever its key name; the delete's result
          // is not checked, unlike the two updates.
          trimmer.execute("DELETE FROM XSYSTEM_KEYSTORE WHERE TABLENAME = ?", new Object[] { tableName });
        }
      }
    }
  }
  
  @SuppressWarnings("unchecked")
  private KeyGenerator initKeyGenerator(String tableName, String keyColumn, Connection conn) {
    KeyGenerator generator = null;
    
    synchronized(lock) {
    if (!info.containsKey(tableName + "_" + keyColumn)) {
      generator = new KeyGeneratorImpl(tableName, keyColumn, conn);
      info.put(tableName + "_" + keyColumn, generator);
    } else {
      generator = (KeyGenerator)info.get(tableName + "_" + keyColumn);
    }
    }
    return generator;
  }
  
  /**
   * Stores only the table and column names; each call supplies its own connection.
   */
  class KeyGeneratorImpl implements KeyGenerator {
    private String tableName;
    private String keyColumn;
    
    /**
     * A failed check is printed to standard output and the object is still constructed, so
     * initKeyGenerator caches it either way.
     */
    public KeyGeneratorImpl(String tableName, String keyColumn, Connection conn) {
      this.tableName = tableName;
      this.keyColumn = keyColumn;
      
      try {
        init(conn);
      } catch(KeyGeneratorException ex) {
    	  ex.printStackTrace(System.out);
      }
    }
    
    /**
     * Checks only for null values; names and connection are not validated against the database.
     */
    private void init(Connection conn) throws KeyGeneratorException {
      if (tableName == null) {
        throw new KeyGeneratorException("table-name is null.");
      }

      if (keyColumn == null) {
        throw new KeyGeneratorException("key-column-name is null.");
      }
      
      if (conn == null) {
        throw new KeyGeneratorException("KeyGenerator need a valid database connection.");
      }
    }

    @Override
    public String varchar(Connection conn, int size) throws KeyGeneratorException {
      // Depends only on size; neither conn nor the keystore is used.
      return RandomUtil.getRandomString(size);
    }
    
    @Override
    public long number(Connection conn) throws KeyGeneratorException {
      long keyValue = -1;
      
      String sql = "SELECT KEYVALUE FROM XSYSTEM_KEYSTORE WHERE TABLENAME = ? AND KEYNAME = ?";
      
      DataTrimmerI trimmer = new DataTrimmerI(conn);

      Map info = trimmer.searchSingleData(sql, new Object[] { this.tableName, this.keyColumn });
      if (info == null) {
        keyValue = getDefaultMaxKeyValue(trimmer, this.tableName, this.keyColumn);
        
        // Autocommit is forced on so the keystore write commits at once, separate from the
        // caller's transaction, and it is restored before any throw.
        boolean orgConnAutoCommit = tempsetConnectionAutoCommit(conn);
        if (!trimmer.execute("INSERT INTO XSYSTEM_KEYSTORE (TABLENAME, KEYNAME, KEYVALUE) VALUES (?, ?, ?)", new Object[] { this.tableName, this.keyColumn, Long.valueOf(keyValue) })){
          recoverConnectionAutoCommit(conn, orgConnAutoCommit);
          
          throw new KeyGeneratorException("initial generate keyvalue for table(" + this.tableName + "), column(" + this.keyColumn + ") error.");
        }
        recoverConnectionAutoCommit(conn, orgConnAutoCommit); 
      } else {
        // Parsed as int, so a stored value above 2147483647 throws NumberFormatException instead
        // of being incremented.
        keyValue = Integer.parseInt((String)info.get("KEYVALUE")) + 1;
        
        boolean orgConnAutoCommit = tempsetConnectionAutoCommit(conn);
        if (!trimmer.execute("UPDATE XSYSTEM_KEYSTORE SET KEYVALUE = ? WHERE TABLENAME = ? AND KEYNAME = ?", new Object[] { Long.valueOf(keyValue), this.tableName, this.keyColumn })) {
          recoverConnectionAutoCommit(conn, orgConnAutoCommit);
          
          throw new KeyGeneratorException("continued generate keyvalue for table(" + this.tableName + "), column(" + this.keyColumn + ") error.");
        }
        recoverConnectionAutoCommit(conn, orgConnAutoCommit); 
      }
      
      return keyValue;
    }
    
    @SuppressWarnings("rawtypes")
    private int getDefaultMaxKeyValue(DataTrimmerI trimmer, String tableName, String keyName) {
      int realMaxKeyValue = 1;

      Map temp = trimmer.searchSingleData("SELECT MAX(" + keyName + ") AS " + keyName + " FROM " + tableName);
      if (temp != null) {
        realMaxKeyValue = Integer.parseInt((String)temp.get(keyName)) + 1;
      }
      
      return realMaxKeyValue;
    }
    
    /**
     * Returns the caller's original setting so it can be restored; JDBC failures are wrapped in
     * KeyGeneratorException.
     */
    private boolean tempsetConnectionAutoCommit(Connection conn) throws KeyGeneratorException {
      boolean orgConnAutoCommit = true;
      
      try {
        orgConnAutoCommit = conn.getAutoCommit();
        if (!orgConnAutoCommit) {
          conn.setAutoCommit(true);
        }
        
        return orgConnAutoCommit;
      } catch(Exception ex) {
        throw new KeyGeneratorException("initial generate keyvalue for table(" + this.tableName + "), column(" + this.keyColumn + ") error.", ex);
      }
    }
    
    private void recoverConnectionAutoCommit(Connection conn, boolean orgConnAutoCommit) throws KeyGeneratorException {
      // Acts only if autocommit was originally off; a connection that was already in autocommit
      // mode is left as it is.
      if (!orgConnAutoCommit) {
        try {
          conn.setAutoCommit(false);
        } catch(Exception ex) {
          throw new KeyGeneratorException("initial generate keyvalue for table(" + this.tableName + "), column(" + this.keyColumn + ") error.", ex);
        }
      }
    }
  }
}
