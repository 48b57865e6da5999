/*
 * Maps an OSXTreeNode to a raw Map, failing with OSXTreeException.
 */
package org.privivex.mine.osxtree;

import java.util.Map;

public interface OSXTreeNodeCore{
    
    public Map getNodeCore(OSXTreeNode xTreeNode) throws OSXTreeException;
    
}
