/*
 * Records which row fields a DataFilter compares and which it combines, each stored as its Type's
 * string name. Every compare field also gets a TempVariable with a placeholder start value. The
 * getters return the live maps.
 */
package org.privivex.mine.filter;

import java.util.HashMap;
import java.util.Map;

import org.privivex.mine.types.Type;

/**
 *约束数据过滤数据中哪些数据为操作数据，哪些为比较数据
 **/
public class FiltFaith {

    private Map compare = new HashMap();
    private Map operation = new HashMap();
    private Map comParameter = new HashMap();

    /**
     * Re-adding a key replaces both its entries. A type whose name is not one of the four gets a
     * compare entry but no TempVariable.
     */
    public void addCompare(String key, Type type) {
        compare.put(key, type.toString());
        if (type.toString().equals("varchar")) {
            comParameter.put(key, new TempVariable(new String("none")));
        } else if (type.toString().equals("integer")) {
            comParameter.put(key, new TempVariable(new Integer("-9999")));
        } else if (type.toString().equals("float")) {
            comParameter.put(key, new TempVariable(new Float("-9999")));
        } else if (type.toString().equals("long")) {
            comParameter.put(key, new TempVariable(new Long("-9999")));
        }
    }

    /**
     * Removes the compare entry and its TempVariable together, so the two maps keep the same keys.
     */
    public void removeCompare(String key) {
        if (compare.containsKey(key)) {
            compare.remove(key);
            comParameter.remove(key);
        }
    }

    public void addOperation(String key, Type type) {
        operation.put(key, type.toString());
    }

    public void removeOperation(String key) {
        if (operation.containsKey(key)) {
            operation.remove(key);
        }
    }

    public Map getCompareFaith() {
        return compare;
    }

    public Map getOperationFaith() {
        return operation;
    }

    public Map getComParameters() {
        return comParameter;
    }
}
