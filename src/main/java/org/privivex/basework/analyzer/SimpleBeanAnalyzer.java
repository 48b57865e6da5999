/*
 * Builds SimpleBean maps for one table row or for several rows named by a counter entry.
 */
package org.privivex.basework.analyzer;

import java.util.Map;

import org.privivex.basework.SimpleBean;
import org.privivex.basework.Table;

public interface SimpleBeanAnalyzer {

    public SimpleBean createSingleBean(Table table);

    public SimpleBean createMultiBean(Table table, String counterName);

    public void renew(Map map);

}
