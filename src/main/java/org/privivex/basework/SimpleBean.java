/*
 * Bean whose data is one map, read through getResource and replaced as a whole through reload; it
 * also declares shared key constants.
 */
package org.privivex.basework;

import java.util.Map;

public interface SimpleBean {
	public final static String  KEY="org.privivex.basework.impl.MultiBean";
	public final static String  MULTIKEYIDX="org.privivex.basework.impl.MultiBeanMultiKeyIdx";
	public final static String  ANNEXREPOSITORY="BASEWORK_ANNEXREPOSITORY";
	public Map getResource();
	public void reload(Map map);


}
