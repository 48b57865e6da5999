/*
 * Caches one OSXTreeDesign per concrete subclass in a static table keyed by the runtime class
 * name, shared by every instance of that subclass. The first getOSXTreeDesign call loads it from
 * the OSXTreePlug singleton; setOSXTreeDesign replaces it for all instances.
 */
package org.privivex.mine.osxtree.assitance;

import java.util.Hashtable;
import java.util.Map;

import org.privivex.mine.osxtree.OSXTree;
import org.privivex.mine.osxtree.OSXTreeDesign;
import org.privivex.mine.osxtree.OSXTreePlug;

public abstract class OSXTreeAssistance implements OSXTree {
    private static Map cache = new Hashtable();
    
	public OSXTreeDesign getOSXTreeDesign() {
	    OSXTreeDesign design = (OSXTreeDesign) cache.get(this.getClass().getName());
	    if(design == null) {
		    OSXTreePlug plug = OSXTreePlug.getInstance();
		    // Hashtable rejects null values, so the plug must return a design here or put throws
		    // NullPointerException.
		    design = plug.getOSXTreeDesign(this.getClass().getName());
		    cache.put(this.getClass().getName(), design);
	    }
	    return design;
	}
	
	/**
     * @param design The design to set.
     */
    public void setOSXTreeDesign(OSXTreeDesign design) {
        if(design != null) {
            // A null design is ignored, leaving any cached design in place.
            cache.put(this.getClass().getName(), design);
        }
    }
    
}
