package org.privivex.mine.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.privivex.mine.fountain.Provider;

/**
 *主要用于数据涌的过滤
 *<u>注意：该方法<i>只能处理可以比较大小的数值以及可以比较相等或不等的字符串</i></u>
 **/
public class DataFilter {
    /**
     * These are the FiltFaith's own maps, not copies, so later changes to the rule set reach this
     * filter.
     */
    private Map compList = null;
    private Map operList = null;
    private Map comParameter = null;
    private String delim;
    private boolean clear = false; //是否清除最终所需数源中的数据
    // Follows each compare value in a row's key, so (1, 11) and (11, 1) stay apart.
    private static final char SEPARATOR = '\u0001';

    public DataFilter(FiltFaith faith, String delim) throws DataFilterException {
        if (faith == null) throw new DataFilterException("过滤约定为null，初始化错误，数据过滤需要有效的过滤约定\ufffd?");

        this.delim = delim;
        operList = faith.getOperationFaith();
        compList = faith.getCompareFaith();
        comParameter = faith.getComParameters();
    }

    public DataFilter(FiltFaith faith) throws DataFilterException {
        this.delim = " ";
        if (faith == null) throw new DataFilterException("过滤约定为null，初始化错误，数据过滤需要有效的过滤约定\ufffd?");
        operList = faith.getOperationFaith();
        compList = faith.getCompareFaith();
        comParameter = faith.getComParameters();
    }

    /**
     * 是否在进行数据过滤的同时清除源数据
     **/
    public void clearSourceData() {
        clear = true;
    }

    /**
     * Merges rows whose compare-field values match a row seen earlier. The first such row is kept;
     * a later row's operation fields are added into it and the later row is dropped. With compare
     * "id" and integer operation "qty", {id=1,qty=2} and {id=1,qty=3} become {id=1,qty=5}.
     */
    public List doFilt(Provider provider) {
        List list = cloneList(provider.offer1());
        // An empty list or no compare fields returns the copy unchanged.
        if (list.isEmpty() || compList.isEmpty()) return list;

        HashMap hadComp = new HashMap(); //比较数据之后的集合

        int index = 0;
        // The bound is recomputed after each pass because removals shrink the list. index advances
        // only when a row is kept, so it stays that row's position in the result.
        for (int size = index; index <= size; size = list.size() - 1) {

            boolean rnt = false;
            Map hash = (Map) list.get(index);

            rnt = compare(hash, hadComp);
            if (!rnt) {
                // Stores the kept row's compare values into the shared TempVariables.
                update(compList, comParameter, hash);
                recordComparedData(index, hadComp, hash);
                index++;
            } else {
                mergeRow(hash, hadComp, list);
                list.remove(index);
            }
        }
        return list;
    }

    //aimParameter--临时变量，resource--数据源
    private void update(Map aim, Map aimParameter, Map resource) {
        Set enumeration = aim.keySet();
        Iterator iter = enumeration.iterator();
        String key;
        String type;
        while (iter.hasNext()) {
            key = iter.next().toString();
            type = aim.get(key).toString();
            ((TempVariable) aimParameter.get(key)).setObject(resource.get(key));
        }
    }

    private boolean compare(Map resource, HashMap map) {
        boolean rnt = false;
        Set enumeration = compList.keySet();
        Iterator iter = enumeration.iterator();
        String key;
        String type;
        StringBuffer buffer = new StringBuffer();
        while (iter.hasNext()) {
            key = iter.next().toString();
            type = compList.get(key).toString();
            Object object = ((TempVariable) comParameter.get(key)).getObject();
            if (type.equals("integer")) //INTEGER
            {
                rnt = ((Integer) handleFigure(type, object.toString())).intValue() == ((Integer) handleFigure(type, (resource.get(key).toString()))).intValue();
            } else if (type.equals("varchar")) {
                rnt = object.toString().equals(resource.get(key));
            } else if (type.equals("long")) {
                rnt = ((Long) handleFigure(type, object.toString())).longValue() == ((Long) handleFigure(type, resource.get(key).toString())).longValue();
            } else if (type.equals("float")) {
                rnt = ((Float) handleFigure(type, object.toString())).floatValue() == ((Float) handleFigure(type, resource.get(key).toString())).floatValue();
            }
            buffer.append(resource.get(key).toString()).append(SEPARATOR);
        }
        // The result is whether the concatenated compare values were already recorded. The first
        // row always counts as new.
        rnt = map.isEmpty() ? false : map.containsKey(buffer.toString());
        return rnt;
    }

    /**
     * resource--源数据，list--已过滤数据
     **/
    private void mergeRow(Map resource, Map map, List list) {
        StringBuffer buffer = new StringBuffer();
        Set enumeration = comParameter.keySet();
        Iterator iter = enumeration.iterator();
        String key_;
        String key;
        while (iter.hasNext()) {
            key_ = iter.next().toString();
            buffer.append(resource.get(key_).toString()).append(SEPARATOR);
        }
        // hadComp maps the concatenated compare values to the kept row's index, stored as a
        // string.
        int index = Integer.parseInt(map.get(buffer.toString()).toString());

        Map hash = (Map) list.get(index);
        enumeration = operList.keySet();
        Iterator iter1 = enumeration.iterator();
        String type;

        int p;
        long o;
        float q;
        StringBuffer temp;
        while (iter1.hasNext()) {
            key = iter1.next().toString();
            type = operList.get(key).toString();
            if (type.equals("integer")) {
                // Numeric sums are stored back as strings. Varchar values are joined with delim,
                // for example "a" + " " + "b".
                p = ((Integer) handleFigure(type, hash.get(key).toString())).intValue() + ((Integer) handleFigure(type, resource.get(key).toString())).intValue();
                ((Map) list.get(index)).put(key, String.valueOf(p));
            } else if (type.equals("varchar")) {
                temp = new StringBuffer(hash.get(key).toString());
                temp.append(this.delim);
                temp.append(resource.get(key).toString());
                ((Map) list.get(index)).put(key, temp.toString());
            } else if (type.equals("long")) {
                o = ((Long) handleFigure(type, hash.get(key).toString())).longValue() + ((Long) handleFigure(type, resource.get(key).toString())).longValue();
                ((Map) list.get(index)).put(key, String.valueOf(o));
            } else if (type.equals("float")) {
                q = ((Float) handleFigure(type, hash.get(key).toString())).floatValue() + ((Float) handleFigure(type, resource.get(key).toString())).floatValue();
                ((Map) list.get(index)).put(key, String.valueOf(q));
            }
        }
    }

    //index--需要比较的数据行号
    private void recordComparedData(int index, Map map, Map hash1) {
        Iterator iter = comParameter.keySet().iterator();
        StringBuffer temp = new StringBuffer();
        String key;
        while (iter.hasNext()) {
            key = iter.next().toString();
            temp.append(hash1.get(key).toString()).append(SEPARATOR);
        }
        map.put(temp.toString(), String.valueOf(index));
    }

    /**
     * The copy is taken before clearing, so the returned rows survive clearSourceData.
     */
    private List cloneList(List list) {
        List cloneList = new ArrayList(list);
        if (clear) {
            list.clear();
        }
        return cloneList;
    }

    /**
     * Returns null for an unparsable value or an unknown type. Callers cast and unbox the result,
     * so a null ends in NullPointerException.
     */
    private Object handleFigure(String type, String value) {
        Object object = null;
        if (type.equals("integer")) {
            int rnt = -1;
            try {
                object = new Integer(Integer.parseInt(value));
            } catch (Exception ex) {
                System.err.println("Data filter error," + value + " is not valid integer");
            }
        } else if (type.equals("long")) {
            try {
                object = new Long(Long.parseLong(value));
            } catch (Exception ex) {
                System.err.println("Data filter error," + value + " is not valid long");
            }
        } else if (type.equals("float")) {
            try {
                object = new Float(Float.parseFloat(value));
            } catch (Exception ex) {
                System.err.println("Data filter error," + value + " is not valid float");
            }
        }
        return object;
    }
}
