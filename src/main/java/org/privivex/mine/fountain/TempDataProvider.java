package org.privivex.mine.fountain;

import java.util.List;
import java.util.Map;

public class TempDataProvider extends AbstractProvider {
    
    private List list;
    private Map map;
    
    public TempDataProvider(List list) {
        this.list = list;
    }
    
    public TempDataProvider(Map map) {
        this.map = map;
    }
    
    public void set(List list){
        this.list = list;
    }
    
    /**
     * Returns the held list as is, not a copy; null when built from a map.
     */
    public List offer1(){
        return this.list;
    }
    
    /**
     * Returns the held map as is, not a copy; null when built from a list.
     */
    public Map offer2(){
        return this.map;
    }
    
}
