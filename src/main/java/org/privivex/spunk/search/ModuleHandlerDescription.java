package org.privivex.spunk.search;

import java.util.Map;

/**
 * Describes one .application register file: its name property, its file name as key, and its
 * command entries.
 */
public interface ModuleHandlerDescription {
	
	/**
	 * 获取模块名称
	 * @return
	 */
	public String getName();
	
	/**
	 * 获取模块内部map key,即注册文件名
	 * @return
	 */
	public String getKey();
	
	/**
	 * 获取模块包含的ApplicationHandler map
	 * @return
	 */
	public Map getApplicationHandlers();
	
	/**
	 * 获取模块包含的ApplicationHandler的数量
	 * @return
	 */
	public int getHandlerSize();

}
