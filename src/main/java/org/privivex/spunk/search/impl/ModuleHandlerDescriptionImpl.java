/*
 * Holds one registration file's description: the file name as key, the module name and the map
 * from command keys to entry values, filled through the setters by HandlerContainerImpl.
 */
package org.privivex.spunk.search.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * ApplicationHandler 描述
 * 
 */
public class ModuleHandlerDescriptionImpl implements ModuleHandlerDescriptionProxy {

	/** 模块名称 */
	private String name;
	/** 模块内部map key,即注册文件名 */
	private String key;
	/** 内部的handler容器 */
	private Map info = new HashMap();

	/**
	 * Package-private, so only code in this package creates descriptions.
	 */
	ModuleHandlerDescriptionImpl() {
	}

	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}

	public Map getApplicationHandlers() {
		return info;
	}

	public int getHandlerSize() {
		// After setApplicationHandler this counts the properties left once name is removed.
		return info.isEmpty() ? 0 : info.size();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setApplicationHandler(Map info) {
		this.info = info;
	}

}
