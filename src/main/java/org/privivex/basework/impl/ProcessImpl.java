/*
 * Holds the settings of one processing step: a mode, a table looked up by name in the
 * TableRegisterCenter, a bean, a counter name and an application class name, read back through the
 * process methods and counterName. The table is resolved when its name is set. The application
 * class is loaded and instantiated anew on each processMachining call.
 */
package org.privivex.basework.impl;

import org.privivex.basework.ProcessWrap;
import org.privivex.basework.ProcessorException;
import org.privivex.basework.SimpleBean;
import org.privivex.basework.SimpleBeanMachining;
import org.privivex.basework.Table;
import org.privivex.basework.analyzer.TableRegisterCenter;

public class ProcessImpl implements ProcessWrap {
	
	public static final String SINGLE = "single";
	public static final String MULTI = "multi";
	
	private String mode;
	private String tableName;
	private Table table;
	private SimpleBean bean;
	private String machining;
	private String counterName;
	/**
	 * 获取执行模式
	 * @return 执行模式
	 */
	public String processMode() {
		return mode;
	}
	public void setMode(String mode){
		this.mode = mode;
	}
	/**
	 * 设置配置表名,并查找对应的配置表
	 * @param name 表名
	 */
	public void setTableName(String name){
		tableName = name;
		TableRegisterCenter trCenter = TableRegisterCenter.getInstance();
		// The lookup runs here, so processTable returns what the registry held for this name when
		// the name was set.
		table = trCenter.findTable(tableName);
	}
	/**
	 * 获取业务模型
	 * @return 业务模型
	 */
	public SimpleBean processSimpleBean() {
		return bean;
	}
	/**
	 * 获取配置表
	 * @return 配置表
	 */
	public Table processTable() {
		return table;
	}
	public void setSimpleBean(SimpleBean bean){
		this.bean = bean;
	}
	public void setApplication(String appName){
		machining = appName;
	}
	/**
	 * 获取业务模型处理桥
	 * @return 业务模型处理桥
	 */
	public SimpleBeanMachining processMachining()throws ProcessorException {
		SimpleBeanMachining temp = null;
		// An empty application name gives null without loading any class. Any other value, null
		// included, goes to Class.forName, and a failure to load, cast or instantiate it is thrown
		// as ProcessorException.
		if(!"".equals(machining)){
			try {
				temp = (SimpleBeanMachining)Class.forName(machining).newInstance();
			}catch(Exception ex) {
				throw new ProcessorException("Get ProcessMachining Instance Failure.",ex);
			}
		}
		return temp;
	}
	/**
	 * 获取计数器名称
	 * @return 计数器名称
	 */
	public String counterName() {
		return counterName;
	}
	public void setCounterName(String name){
		counterName = name;
	}
}
