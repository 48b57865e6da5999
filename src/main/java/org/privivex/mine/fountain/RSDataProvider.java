/*
 * Provider that runs one fixed SQL statement through a DataTrimmer built on the given connection;
 * offer1 passes it to the multi-row search and offer2 to the single-row search.
 */
package org.privivex.mine.fountain;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.privivex.mine.DataTrimmer;

public class RSDataProvider extends AbstractProvider {
    
    private String sql;
    private DataTrimmer trimmer;
    public RSDataProvider(String sql, Connection conn) throws ProviderException{
        // The SQL is checked first, so blank SQL with a null connection reports the SQL error.
        if (sql==null || sql.trim().equals("")) throw new ProviderException("RSDataProvider\u6784\ufffd?\ufffd\u9519\u8bef\uff0c\ufffd?\u8981\u6709\u6548\u7684SQL\u8bed\u53e5");
        this.sql = sql;
        if (conn==null) throw new ProviderException("RSDataProvider\u6784\ufffd?\ufffd\u9519\u8bef\uff0c\ufffd?\u8981\u6709\u6548\u7684\u6570\u636e\u5e93\u94fe\ufffd?");
        trimmer = new DataTrimmer(conn);
    }
    
    public List offer1(){
        return trimmer.searchMultiData(sql);
    }
    
    public Map offer2(){
        return trimmer.searchSingleData(sql);
    }

}
