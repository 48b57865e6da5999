/*
 * Base for beans that keep all their data in one shared HashMap. reload replaces that map's
 * contents in place and ignores a null map.
 */
package org.privivex.basework;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractSimpleBean  implements SimpleBean{
	protected Map  info=new HashMap();
	@Override
	public Map getResource() {
		return info;
	}

	@Override
	public void reload(Map map) {
		if(map!=null){
			if(info!=null&&!info.isEmpty())  info.clear(); 
			info.putAll(map); 
		}
	}

}
