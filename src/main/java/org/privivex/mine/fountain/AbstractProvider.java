/*
 * Default Provider whose offer1 and offer2 both return null; subclasses override what they supply.
 */
package org.privivex.mine.fountain;

import java.util.List;
import java.util.Map;

public class AbstractProvider implements Provider {
    
    public AbstractProvider(){
        
    }

    public Map offer2() {
        return null;
    }

    public List offer1() {
        return null;
    }
    
}
