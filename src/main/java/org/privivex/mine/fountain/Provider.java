/*
 * Two-method contract: offer1 supplies a List and offer2 a Map, both raw types.
 */
package org.privivex.mine.fountain;

import java.util.List;
import java.util.Map;

public interface Provider {
    
    public Map offer2();
    public List offer1();
    
}
