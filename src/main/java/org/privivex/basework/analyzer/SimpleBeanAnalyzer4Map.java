/*
 * Analyzer that uses the given map as its resources, so renew writes into it; a null map yields a
 * new HashMap.
 */
package org.privivex.basework.analyzer;

import java.util.HashMap;
import java.util.Map;

public class SimpleBeanAnalyzer4Map extends AbstractSimpleBeanAnalyzer implements SimpleBeanAnalyzer {

	public SimpleBeanAnalyzer4Map( Map map ) {
		if ( map != null ) {
			this.resources = map;
		} else {
			this.resources = new HashMap();
		}
	}

}
