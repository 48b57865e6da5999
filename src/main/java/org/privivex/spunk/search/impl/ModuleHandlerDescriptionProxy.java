/*
 * Adds setters to the read-only ModuleHandlerDescription so HandlerContainerImpl can fill a
 * description that callers then read through the getters.
 */
package org.privivex.spunk.search.impl;

import java.util.Map;

import org.privivex.spunk.search.ModuleHandlerDescription;

public interface ModuleHandlerDescriptionProxy extends ModuleHandlerDescription {

	
	public void setName(String name);
	
	public void setKey(String key);
	
	public void setApplicationHandler(Map info);
	
}
