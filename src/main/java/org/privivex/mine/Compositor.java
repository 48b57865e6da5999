/*
 * Sorts a copy of a list by repeated extraction. Each pass scans the remaining elements for the
 * largest (descending) or smallest (ascending), removes it and appends it to the result, until
 * nothing remains. Elements are compared through their string form, or, when a key name is given,
 * through the value each Map element holds under that key. The comparison type selects string,
 * int, long or float comparison of those string forms. getResult runs the passes once and then
 * drops the working copy.
 */
package org.privivex.mine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 比较器类，可以根据一个指定的对象名来对一个输入的List进行比较，
 * 并按照相应的排序规则对集合中的元素按照由小到大或由大到小的顺序进行排序，
 * 排序后将新的结果返回。List中的每个元素对象
 * 若为Map类型，则需要将对象名作为该对象中的key值
 *
 */
public class Compositor
{
	/**
	 * Any taxisMode other than these two leaves process with an empty result, so getResult returns
	 * an empty list.
	 */
	public final static int ASC = 0;//升序  
    public final static int DESC = 1;//降序

	/**比较器支持的比较类型*/
	public final static String INTEGER = "INTEGER";
	public final static String LONG = "LONG";
	public final static String FLOAT = "FLOAT";
	public final static String VARCHAR = "VARCHAR";
	
	/**比较器的结果集*/
	private List list_ = null;
	/**
	 * Created by process; it stays null when the copy is empty, so getResult returns null for an
	 * empty input list.
	 */
	private ArrayList result = null;
	
	/**
	 * 比较器所要比较的对象类型
	 */
	private String compareObjectType = null;
	
	/**
	 * 比较器所要比较的对象名
	 */
	private String compareObjectName = null;
	
	/**
	 * 比较器的排序模式 
	 */
	private int taxisMode = ASC;
	
	/**
	 * constrctor Compositor<br>
	 * List 的元素为一具体的值(Integer,Long,Float,String)，或为Map<br>
     * @param resource 需要进行排序的List
     * @param compareObjectName 比较器所要比较的对象名，为空时直接比较元素本身
	 * @param compareObjectType 比较器所要比较的对象类型
	 * @param taxisMode 排序模式
	 */
	public Compositor(List resource, String compareObjectName
					, String compareObjectType, int taxisMode)
	{
    	// Copies the caller's list so the passes can remove from the copy without touching the
    	// original; a null resource fails here.
    	list_ = new ArrayList(resource);
    	// Type and name are kept as normalised by StringTool.checkString; an empty name selects
    	// direct comparison of the elements themselves.
    	this.compareObjectType = StringTool.checkString(compareObjectType);
    	this.compareObjectName = StringTool.checkString(compareObjectName);
    	this.taxisMode = taxisMode;
    }
	
	/**
	 * 比较器的核心过程，根据taxisMode的排序模式进行相应的比较排序，将新的结果存入result，
	 * 同时在list中消除比较过的元素。
	 */
	private void process()
	{
		if(list_ == null || list_.isEmpty())
		{
			return;
		}

		result = new ArrayList();
	    // With n elements there are n passes of up to n comparisons each, so sorting takes
	    // quadratic time.
	    if (DESC == taxisMode)//降序处理
	    {
	    	while (!list_.isEmpty()) 
	    	{
	    		orderByDESC(list_, result);
	    	}
	    }else if(taxisMode == ASC)//升序
	    {
	    	while (!list_.isEmpty())//为空时结束
	    	{
	    		orderByASC(list_,result);
	    	}
	    }
	}
	
	/**
	 * 降序排列比较器器的实现<br>
	 * 从list当中的元素由大到小的顺序存放到result当中
	 * @param list 排序前的ArrayList
	 * @param result 用来暂存排序后的顺序的ArrayList　
	 * 		 通过引用传递改变实际变量的输入值
	 */
	private void orderByDESC(List list, ArrayList result)
	{
		// count holds the index of the current maximum; it stays -1 only for an empty list, which
		// process never passes in.
		int count = -1;//用来标记传递过来的list中元素是否移除
	    Object temp = null;//作为比较值出现
	    String tempValue = "";//作为比较值在Map进行比较时的值出现
	    for (int i = 0; i < list.size(); i++) 
	    {
	    	if(compareObjectName.equals(""))//比较对象不是属于Map键值
	    	{
		    	// The first element seeds temp with its string form; that element is then compared
		    	// with itself, and the greater-or-equal test picks it again.
		    	if (i == 0) 
		        {
		        	count = 0;
		        	temp = StringTool.checkString(list.get(i));    	
		        }
		    	//用temp与list的每一个元素比较
		        if(compareObjectType.equals(Compositor.VARCHAR))
		        {
		        	// Because replacement happens on greater-or-equal, a later equal element takes
		        	// over, so equal values leave in reverse input order. For INTEGER values [3,
		        	// 1, 3], the first pass picks index 2 and the second pass picks index 0.
		        	if(compareString(StringTool.checkString(list.get(i))
		        			, StringTool.checkString(temp)))
		        	{
		        		// temp holds the element's toString, not the element, so for plain values
		        		// the result contains strings: sorting Integer values yields their decimal
		        		// strings.
		        		temp = list.get(i).toString();            	  	
		        		count = i;
		        	}
		        }else if(compareObjectType.equals(Compositor.INTEGER))
		        {
		        	if(compareInt(StringTool.checkString(list.get(i))
		        			, StringTool.checkString(temp)))
		        	{
		        		temp = list.get(i).toString();
		        		count = i;
		        	}
		        }else if(compareObjectType.equals(Compositor.LONG))
		        {
		        	if(compareLong(StringTool.checkString(list.get(i))
		        			, StringTool.checkString(temp)))
		        	{
		        		temp = list.get(i).toString();
		        		count = i;
		        	}
		        }else if(compareObjectType.equals(Compositor.FLOAT))
		        {
		        	if(compareFloat(StringTool.checkString(list.get(i))
		        			, StringTool.checkString(temp)))
		        	{
		        		temp = list.get(i).toString();
		        		count = i;
		        	}
		        }
	    	}else//对象存在于Map当中
	    	{
	            // With a key name, every element must be a Map holding that key. A missing key
	            // throws NullPointerException naming the key, and a non-Map element fails the
	            // cast.
	            Map info=(Map)list.get(i);
	    		if(!info.containsKey(compareObjectName))
	            {
	                throw new NullPointerException("Compositor error,compareObjectName '"
	                			+ compareObjectName + "' is invalid");
	            }
	    		
	    		if (i == 0) 
		        {
		        	count = 0;
		        	// In Map mode temp keeps the Map itself, so the result holds the original
		        	// Maps, while tempValue carries the string form of the keyed value used for
		        	// comparison.
		        	temp = info;
		        	tempValue = StringTool.checkString(info.get(compareObjectName));
		        }
	    		
	    		//用tempValue与list的每一个元素比较
		        if(compareObjectType.equals(Compositor.VARCHAR))
		        {       	
		        	if(compareString(StringTool.checkString(info.get(compareObjectName))
		        			, tempValue))
		        	{
		        		temp = info;
		        		tempValue = StringTool.checkString(info.get(compareObjectName));
		        		count = i;
		        	}
		        }else if(compareObjectType.equals(Compositor.INTEGER))
		        {
		        	if(compareInt(StringTool.checkString(info.get(compareObjectName))
		        			, tempValue))
		        	{
		        		temp = info; 
		        		tempValue = StringTool.checkString(info.get(compareObjectName));
		        		count = i;
		        	}
		        }else if(compareObjectType.equals(Compositor.LONG))
		        {
		        	if(compareLong(StringTool.checkString(info.get(compareObjectName))
		        			, tempValue))
		        	{
		        		temp = info;
		        		tempValue = StringTool.checkString(info.get(compareObjectName));
		        		count = i;
		        	}
		        }else if(compareObjectType.equals(Compositor.FLOAT))
		        {
		        	if(compareFloat(StringTool.checkString(info.get(compareObjectName))
		        			, tempValue))
		        	{
		        		temp = info;
		        		tempValue = StringTool.checkString(info.get(compareObjectName));
		        		count = i;
		        	}
		        }
	    	}
	    }//for over
	    
	    // Moves the chosen element from the working list to the result, shrinking the list by one
	    // so that the loop in process ends.
	    if (count > -1) 
	    {
	    	list.remove(count);//list当中移除当前比较的最大元素
	        result.add(temp);//result当中保存当前比较的最大元素
	    }//if over
	}

	/**
	 * 升序排列比较器器的实现<br>
	 * 从list当中的元素由小到大的顺序存放到result当中
	 * @param list 排序前的ArrayList
	 * @param result 用来暂存排序后的顺序的ArrayList　
	 * 		 通过引用传递改变实际变量的输入值
	 */
	private void orderByASC(List list, ArrayList result) 
	{
		int count = -1;//用来标记传递过来的list中元素是否移除
        Object temp = null;//作为比较值出现
        String tempValue = "";//作为比较值在Map进行比较时的值出现
        for (int i = 0; i < list.size(); i++) 
        {
        	if(compareObjectName.equals(""))//比较对象不是属于Map键值
        	{
        		if (i == 0) 
	            {
	                count = 0;
	                temp = StringTool.checkString(list.get(i));
	            }
	            //用temp与list的每一个元素比较
	            if(compareObjectType.equals(Compositor.VARCHAR))
	            {
	            	// The negated test replaces only on strictly smaller, so ties keep the
	            	// earliest index and equal values come out in input order. For [2, 1, 2], the
	            	// passes pick 1, then the first 2, then the second 2.
	            	if(!compareString(StringTool.checkString(list.get(i))
	            			, StringTool.checkString(temp))) 
	            	{//严格小于时替换
	            		temp = list.get(i).toString();
	                          
	            		count = i;
	            	}
	            }else if(compareObjectType.equals(Compositor.INTEGER))
	            {
	            	// A parse failure makes compareInt return false, which this test reads as
	            	// smaller, so an unparseable value replaces the current minimum; in descending
	            	// order the same false means such a value never replaces the maximum.
	            	if(!compareInt(StringTool.checkString(list.get(i))
	            			, StringTool.checkString(temp)))
	            	{//严格小于时替换
	            		temp = list.get(i).toString();
	                            
	            		count = i;
	            	}
	            }else if(compareObjectType.equals(Compositor.LONG))
	            {
	            	if(!compareLong(StringTool.checkString(list.get(i))
	            			, StringTool.checkString(temp)))
	            	{//严格小于时替换
	            		temp = list.get(i).toString();
	            		count = i;
	            	}
	            }else if(compareObjectType.equals(Compositor.FLOAT))
	            {
	            	if(!compareFloat(StringTool.checkString(list.get(i))
	            			, StringTool.checkString(temp)))
	            	{//严格小于时替换
	            		temp = list.get(i).toString();
	            		count = i;
	            	}
	            }
        	}else//集合元素当中的比较对象存在Map key当中
        	{
        		Map info=(Map)list.get(i);
        		if(!info.containsKey(compareObjectName))
        		{
                    throw new NullPointerException("Compositor error,compareObjectName '"
                    			+ compareObjectName + "' is invalid");
        		}
        		
        		if (i == 0) 
	            {
	                count = 0;
	                temp = info;
	                tempValue = StringTool.checkString(info.get(compareObjectName));
	            }
	            //用tempValue与list的每一个元素比较
	            if(compareObjectType.equals(Compositor.VARCHAR))
	            {
	            	if(!compareString(StringTool.checkString(info.get(compareObjectName))
	            			, tempValue)) 
	            	{//严格小于时替换
	            		temp = info;
	            		tempValue = StringTool.checkString(info.get(compareObjectName));
	            		count = i;
	            	}
	            }else if(compareObjectType.equals(Compositor.INTEGER))
	            {
	            	if(!compareInt(StringTool.checkString(info.get(compareObjectName))
	            			, tempValue))
	            	{//严格小于时替换
	            		temp = info;
	            		tempValue = StringTool.checkString(info.get(compareObjectName));
	            		count = i;
	            	}
	            }else if(compareObjectType.equals(Compositor.LONG))
	            {
	            	if(!compareLong(StringTool.checkString(info.get(compareObjectName))
	            			, tempValue))
	            	{//严格小于时替换
	            		temp = info;
	            		tempValue = StringTool.checkString(info.get(compareObjectName));
	            		count = i;
	            	}
	            }else if(compareObjectType.equals(Compositor.FLOAT))
	            {
	            	if(!compareFloat(StringTool.checkString(info.get(compareObjectName))
	            			, tempValue))
	            	{//严格小于时替换
	            		temp = info;
	            		tempValue = StringTool.checkString(info.get(compareObjectName));
	            		count = i;
	            	}
	            }
        	}
        }//for over
        if (count > -1) 
        {
        	list.remove(count);//list当中移除当前比较的最小元素
            result.add(temp);//result当中保存当前比较的最小元素
        }//if over
	}
	
	/**
	 * 字符转的比较<br>
     * 比较str1是否大于等于str2(按ASCII码值进行比较)
     * @param str1 需要比较的第一个字符串,str1.compareTo(str2)
     * @param str2 需要比较的第二个字符串
     * @return str1大于等于str2则返回true 反之返回false
     */
    private boolean compareString(String str1, String str2) 
    {
    	boolean rnt = false;
        // String.compareTo orders by UTF-16 code units, so "B" sorts before "a" and "10" before
        // "9".
        if (str1.compareTo(str2) == 0 || str1.compareTo(str2) > 0) 
        {
        	rnt = true;
        }
        return rnt;
    }
    
	/**
	 * 整数的比较<br>
     * 比较str1是否大于等于str2 (按整数值进行比较)
     * @param str1 需要比较的第一个字符串
     * @param str2 需要比较的第二个字符串
     * @return str1大于等于str2则返回true 反之返回false
     */
    private boolean compareInt(String str1, String str2)
	{    	    	
		boolean rnt = false;
    	int number1, number2;
    	
		try 
		{
			// Either string failing to parse as int, including an empty string or a value outside
			// int range, is caught and printed, and false is returned.
			number1 = Integer.parseInt(str1);
			number2 = Integer.parseInt(str2);
	        if (number1 >= number2)//大于,及等于情况
	        {
	        	rnt = true;
	        }else//小于的情况
	        {
	        	rnt = false;
	        }	
		} catch(Exception ex) 
		{
			ex.printStackTrace(System.out);
		}
		return rnt;
    }
    
    /**
	 * 长整数的比较<br>
     * 比较str1是否大于等于str2 (按整数值进行比较)
     * @param str1 需要比较的第一个字符串
     * @param str2 需要比较的第二个字符串
     * @return str1大于等于str2则返回true 反之返回false
     */
    private boolean compareLong(String str1, String str2)
	{    	    	
		boolean rnt = false;
    	long number1, number2;
    	
		try 
		{
			// A parse failure prints a fixed message to standard error and returns false.
			number1 = Long.parseLong(str1);
			number2 = Long.parseLong(str2);
	        if (number1 >= number2)
	        {
	        	rnt = true;
	        }else
	        {
	        	rnt = false;
	        }	
		} 
		catch(Exception ex) 
		{
			System.err.println("\ufffd\ufffd\u02bd\ufffd\ufffd\ufffd\u05b7\ufffd\u03aa\ufffd\ufffd\ufffd\ufffd\u02b1\ufffd\ufffd\ufffd\ufffd");
		}
		return rnt;
    }
    
    /**
	 * 浮点数的比较<br>
     * 比较str1是否大于等于str2 (按浮点数字值进行比较)
     * @param str1 需要比较的第一个字符串
     * @param str2 需要比较的第二个字符串
     * @return str1大于等于str2则返回true 反之返回false
     */
 	private  boolean compareFloat(String str1, String str2)
	{    	    	
		boolean rnt = false;
    	float number1, number2;
    	
		try 
		{
			// A parse failure is printed with its stack trace and gives false. Values compare as
			// float, so digits beyond float precision are lost: "16777217" and "16777216" compare
			// equal.
			number1 = Float.parseFloat(str1);
			number2 = Float.parseFloat(str2);
	        if (number1 >= number2)
	        {
	        	rnt = true;
	        }else
	        {
	        	rnt = false;
	        }	
		} 
		catch(Exception ex) 
		{
			ex.printStackTrace(System.out);
		}
		return rnt;
    }
 	
	/**
	 * 获取比较的结果
	 * @return 返回按排序模式排序后的List，比较类型无效时返回原List
	 */
	public List getResult()
	{
		// After sorting, list_ is released, and a later call returns the same result. An
		// unrecognised type returns the unsorted copy, not the caller's list.
		if(this.validType())
		{
			// Sorting runs only for a recognised type.
			process();//调用比较器过程
			if(list_ != null && !list_.isEmpty())
			{
				// Releases the emptied working copy; later calls return the stored result.
				list_.clear();
			}
			list_ = null;
			return result;
		}
		else
		{
			// For an unrecognised type the unsorted copy is returned and list_ is kept, so every
			// such call returns that same copy.
			return list_;
		}
	}
	
	private boolean validType()
	{
		boolean type = false;
		// Only the four type constants are accepted, matched exactly, so "integer" in lower case
		// is rejected and the list stays unsorted.
		if(!compareObjectType.equals(Compositor.INTEGER) 
				&& !compareObjectType.equals(Compositor.LONG)
				&& !compareObjectType.equals(Compositor.FLOAT)
				&& !compareObjectType.equals(Compositor.VARCHAR))
		{
			type = false;
		}
		else
		{
			type = true;
		}
		return type;
	}
}
