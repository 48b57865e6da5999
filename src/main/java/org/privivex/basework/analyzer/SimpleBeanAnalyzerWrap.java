/*
 * Analyzer reading values from the resource map of an existing CommonBean4HSQ; a null bean yields
 * an empty HashMap instead.
 */
package org.privivex.basework.analyzer;

import java.util.HashMap;

import org.privivex.basework.impl.CommonBean4HSQ;

public class SimpleBeanAnalyzerWrap extends AbstractSimpleBeanAnalyzer implements SimpleBeanAnalyzer {

	public SimpleBeanAnalyzerWrap( CommonBean4HSQ bean ) {
		if ( bean != null ) {
			this.resources = bean.getResource();
		} else {
			this.resources = new HashMap();
		}
	}

}
