package org.privivex.basework.impl;

import it.sauronsoftware.base64.Base64;

import java.io.InputStream;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.privivex.basework.AbstractSimpleBean;
import org.privivex.basework.Column;
import org.privivex.basework.ColumnNotFoundException;
import org.privivex.basework.SimpleBean;
import org.privivex.basework.SimpleBean4Table;
import org.privivex.basework.Table;
import org.privivex.basework.analyzer.TableRegisterCenter;
import org.privivex.basework.tools.BaseworkUtil;
import org.privivex.mine.InputStreamTool;
import org.privivex.mine.StringTool;

/**
 * The values live in the inherited info map. The table describes which of those values
 * getDataSetObject writes out.
 */
public class SimpleBean4TableImpl extends AbstractSimpleBean implements SimpleBean4Table {
	
	private Table table;
	
	/**
	 * 为业务模型制定关联数据表
	 * @param tableName 关联数据表名称
	 */
	public SimpleBean4TableImpl(String tableName){
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		table = center.findTable(tableName);
	}
	
	/**
	 * 为业务模型制定关联数据表
	 * @param tableName 关联数据表名称
	 * @param sb 业务模型数据
	 */
	public SimpleBean4TableImpl(String tableName,SimpleBean sb){
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		table = center.findTable(tableName);
		info.putAll(sb.getResource());
	}
	/**
	 * 为hsq头信息模型制定关联数据表
	 * @param tableName 关联数据表名称
	 * @param cbh hsq头信息
	 */
	public SimpleBean4TableImpl(String tableName,CommonBean4HSQ cbh){
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		table = center.findTable(tableName);
		// A null cbh leaves the map empty.
		if(cbh!=null){
			SimpleBean sb = BaseworkUtil.analyzerSimpleBean(tableName,cbh);
			info.putAll(sb.getResource());
		}
	}
	/**
	 * 为HTML表单信息模型制定关联数据表
	 * @param tableName 关联数据表名称
	 * @param request HTML表单信息
	 */
	public SimpleBean4TableImpl(String tableName,HttpServletRequest request){
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		table = center.findTable(tableName);
		// A null request leaves the map empty.
		if(request!=null){
			SimpleBean sb = BaseworkUtil.analyzerSimpleBean(tableName,request);
			info.putAll(sb.getResource());
		}
		
	}
	
	/**
	 * 为业务模型制定关联数据表
	 * @param table 关联数据表
	 */
	public SimpleBean4TableImpl(Table table){
		this.table = table;
	}
	
	/**
	 * 为业务模型制定关联数据表
	 * @param table 关联数据表
	 * @param sb 业务模型数据
	 */
	public SimpleBean4TableImpl(Table table,SimpleBean sb){
		this.table = table;
		info.putAll(sb.getResource());
	}
	/**
	 * 为Hsq请求信息模型制定关联数据表
	 * @param table 关联数据表
	 * @param cbh Hsq请求信息
	 */
	public SimpleBean4TableImpl(Table table,CommonBean4HSQ cbh){
		this.table = table;
		// table must be non-null because its name is read here.
		SimpleBean sb = BaseworkUtil.analyzerSimpleBean(table.getName(),cbh);
		info.putAll(sb.getResource());
	}
	/**
	 * 为HTML表单请求信息模型制定关联数据表
	 * @param table 关联数据表
	 * @param request HTML表单请求信息
	 */
	public SimpleBean4TableImpl(Table table,HttpServletRequest request){
		this.table = table;
		SimpleBean sb = BaseworkUtil.analyzerSimpleBean(table.getName(),request);
		info.putAll(sb.getResource());
	}
	
	/**
	 * 获取关联数据表信息
	 * @return Table 关联数据表
	 */
	public Table getTable(){
		return table;
	}
	
	/**
	 * 添加表字段数值
	 * @param columnName 字段名称
	 * @param value 字段数值
	 */
	public void setColumnValue(String columnName,Object value){
		// Values are kept under the column's form name, where the processors read them; a name
		// that is no column of the table is kept as given.
		try{
			info.put(table.column(columnName).getFormName(),value);
		}catch(ColumnNotFoundException ex){
			info.put(columnName,value);
		}
	}
	
	/**
	 * 添加表字段数值
	 * @param formName 字段名称
	 * @param value 字段数值
	 */
	public void setFormValue(String formName,Object value){
		info.put(formName,value);
	}
	
	/**
	 * 将业务模型转换为不同的数据格式
	 * @param type 表示业务模型转换的数据格式,暂定"xml"为默认数据格式
	 * 可以选择"xml",返回类型为StringBuffer.toString()
	 * @return 将业务模型转换为不同的数据格式数据
	 */
	public Object getDataSetObject(String type){
		// Both null and "xml" (after trimming) produce XML. Any other type returns null.
		if(type!=null&&!type.trim().equals("xml")){
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		// Only normal columns are written, and each value is read by form name, where the bean
		// keeps it. Example output: <column name="ID" formName="id"><![CDATA[5]]></column>, with
		// no root element.
		List columnList = table.normalColumns();
		if(columnList!=null&&!columnList.isEmpty()){
			for(int i=0;i<columnList.size();i++){
				Column column = (Column)columnList.get(i);
				if(column.getType().toString().equals("blob")){
					// An uploaded blob is kept as a stream: it is read once and its bytes take its
					// place. Base64 keeps binary data as plain ASCII inside CDATA; no value gives "".
					Object value = info.get(column.getFormName());
					if(value instanceof InputStream){
						value = InputStreamTool.input2byte((InputStream)value);
						info.put(column.getFormName(),value);
					}
					String blobString = value==null?"":new String(Base64.encode((byte[])value));
					buffer.append("<column name=\""+column.getName()+
							"\" formName=\""+column.getFormName()+"\"><![CDATA[");
					buffer.append(blobString);
					buffer.append("]]></column>");
				}else{
					buffer.append("<column name=\""+column.getName()+
							"\" formName=\""+column.getFormName()+"\"><![CDATA[");
					// A "]]>" inside the value is split over two CDATA sections, so it cannot close the first.
					buffer.append(StringTool.checkString(info.get(column.getFormName())).replace("]]>","]]]]><![CDATA[>"));
					buffer.append("]]></column>");
				}
			}
		}
		return buffer.toString();
	}
}
