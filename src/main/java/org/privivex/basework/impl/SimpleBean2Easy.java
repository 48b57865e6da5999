/*
 * Builds a bean's value map from an HTTP request, with one entry per column of a named registered
 * table, keyed by the column's form name. The request is read on the first getResource call. The
 * indexed constructor adds a suffix to each field name, so that one row of a repeated form can be
 * picked.
 */
package org.privivex.basework.impl;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.privivex.basework.Column;
import org.privivex.basework.SimpleBean;
import org.privivex.basework.Table;
import org.privivex.basework.analyzer.TableRegisterCenter;
import org.privivex.mine.StringTool;
import org.privivex.mine.annex.AnnexException;
import org.privivex.mine.annex.AnnexFilter;
import org.privivex.mine.annex.AnnexItem;
import org.privivex.mine.annex.CommonAnnexFilter;

public class SimpleBean2Easy implements SimpleBean{
	
	private HttpServletRequest request;
	private String tableName;
	private String countIndex;
	/**
	 * Set only by the three-argument constructor; then request fields are read as
	 * formName_countIndex.
	 */
	private boolean indexed;
	private Map info;
	
	public SimpleBean2Easy(HttpServletRequest request,String tableName){
		this.request = request;
		this.tableName = tableName;
		info = new HashMap();
	}
	public SimpleBean2Easy(HttpServletRequest request,String tableName,String countIndex){
		this.request = request;
		this.tableName = tableName;
		this.countIndex = countIndex;
		info = new HashMap();
		indexed = true;
	}
	/**
	 * The suffix is added to each form name only when reading; the value is stored under the plain
	 * form name, so with countIndex "2" the field "price_2" is stored as "price".
	 */
	private void init(String regex){
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		Table table = center.findTable(tableName);
		AnnexFilter filter = new CommonAnnexFilter(request);
		// A request that names no charset is read as UTF-8, as CommonAnnexFilter reads it.
		String encoding = StringTool.checkString(request.getCharacterEncoding(), "UTF-8");
		if(filter.isMultipartContent()){
			try{
				filter.filterAnnex();
				Iterator iter = table.columns().iterator();
				while(iter.hasNext()){
					Column column = (Column)iter.next();
					byte[] temp = filter.getRequestFieldValue(column.getFormName()+regex);
					// A column missing from a multipart request gets empty bytes, so it ends up as
					// an empty array or an empty string instead of null.
					temp = temp==null?new byte[0]:temp;
					// In multipart requests, clob and blob columns keep the raw bytes, and other
					// columns are decoded with the request encoding.
					if("clob".equals(column.getType().toString())){
						info.put(column.getFormName(),temp);
					}else if("blob".equals(column.getType().toString())){
						info.put(column.getFormName(),temp);
					}else{
						String value = new String(temp,encoding);
						info.put(column.getFormName(),value);
					}
				}
				/**
				 * 处理标准Field以外的附件信息
				 */
				AnnexItem annexItem = filter.getAnnexInfo();
				// Attachments beyond the table's fields are stored under AnnexItem.ANNEX only when
				// there are any.
				if(!annexItem.isEmpty()){
					info.put(AnnexItem.ANNEX,annexItem);
				}
			}catch(AnnexException ex){
				// Read and decoding failures are rethrown as ExceptionInInitializerError, an
				// unchecked error, because getResource declares no exception.
				throw new ExceptionInInitializerError(ex);
			}catch(UnsupportedEncodingException ex){
				throw new ExceptionInInitializerError(ex);
			}
		}else{
			Iterator iter = table.columns().iterator();
			while(iter.hasNext()){
				Column column = (Column)iter.next();
				try{
					if("clob".equals(column.getType().toString())){
						info.put(column.getFormName(),
								StringTool.checkString(request.getParameter(column.getFormName()+regex)).getBytes(encoding));
					}else if("blob".equals(column.getType().toString())){
						// Clob text is converted with the request encoding, but blob text is
						// converted to bytes with the platform default charset.
						info.put(column.getFormName(),
								StringTool.checkString(request.getParameter(column.getFormName()+regex)).getBytes());
					}else{
						info.put(column.getFormName(),
								StringTool.checkString(request.getParameter(column.getFormName()+regex)));
					}
				}catch(UnsupportedEncodingException ex){
					throw new ExceptionInInitializerError(ex);
				}
			}
		}
	}
	/**
	 * The first call reads the request. Later calls return the same map, so values put into it
	 * (a generated key) stay.
	 */
	public Map getResource(){
		// If init adds nothing, for example when the table has no columns, the map stays empty and
		// each call reads the request again.
		if(!info.isEmpty()){
			return info;
		}
		if(indexed){
			init("_"+countIndex);
		}else{
			init("");
		}
		return info;
	}
	/**
	 * Does nothing, so the values cannot be replaced through reload.
	 */
	public void reload(Map map){}
}
