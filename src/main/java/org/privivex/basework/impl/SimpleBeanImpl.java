/*
 * Keeps a bean's values in a map; reload swaps in the given map itself, so later changes are
 * shared.
 */
package org.privivex.basework.impl;

import java.util.HashMap;
import java.util.Map;

import org.privivex.basework.SimpleBean;

public class SimpleBeanImpl implements SimpleBean {
	
	private Map info = new HashMap();
	
	public Map getResource(){
		return info;
	}
	public void reload(Map map){
		info = map;
	}
}
