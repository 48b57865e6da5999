package org.privivex.basework.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.privivex.mine.types.Type;

/**
 * ParaImpl is the default implemented
 * Parameter.
 * @see org.privivex.basework.Parameter
 */
public class ParaImpl extends ParaAbstract{
	/**
	 * The List will be used to stored
	 * Parameter.
	 */
	private List list=null;
	
	public ParaImpl() {
		super();
		list=new ArrayList();
	}

	/**
	 * Add parameter to Parameter. 
	 * @param name name of parameter
	 */
	public void add(String name) {
		// Each add appends a new map, so repeated names are kept as separate entries.
		Map info=new HashMap();
		info.put(NAME, name);
		this.list.add(info);
	}

	/**
	 * Add parameter to Parameter
	 * @param name name of parameter
	 * @param value value of parameter
	 */
	public void add(String name, Object value) {
		Map info=new HashMap();
		info.put(NAME,name);
    info.put(VALUE,value);
    this.list.add(info);
	}
	
	/**
	 * Add parameter to Parameter
	 * @param name name of parameter.
	 * @param value the corresponding value of parameter
	 * @param type the type of the value of parameter
	 */
	public void add(String name, Object value, Type type) {
		Map info=new HashMap();
		info.put(NAME,name);
    info.put(VALUE,value);
    info.put(TYPE,type);
    this.list.add(info);
	}
	
	/**
	 * Returns the live list, so changes made by the caller show up in this object.
	 */
	public List values() {
		return this.list;
	}
	
	/**
	 * key is a map key such as NAME, VALUE or TYPE, not a parameter name. Returns the first entry
	 * holding it, or null when none does.
	 */
	public Map value(String key) {
		Map info=null;
		Iterator iter=this.list.iterator();
		while (iter.hasNext()) {
			Map temp=(Map)iter.next();
			if (temp.containsKey(key)) {
				info=temp;
				break;
			}
		}
		return info;
	}
	
	/**
	 * Removes only the first entry holding key. The break is required, because continuing to
	 * iterate after list.remove would throw ConcurrentModificationException.
	 */
	public void remove(String key) {
		if (!this.list.isEmpty()){
			Iterator iter=this.list.iterator();
			while (iter.hasNext()) {
				Map temp=(Map)iter.next();
				if (temp.containsKey(key)) {
					this.list.remove(temp);
					break;
				}
			}
		}
	}
}
