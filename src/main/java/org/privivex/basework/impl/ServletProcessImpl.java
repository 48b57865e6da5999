/*
 * Collects a servlet name and the commands added for it, kept in the order they were added.
 */
package org.privivex.basework.impl;

import java.util.ArrayList;
import java.util.List;

import org.privivex.basework.Command;
import org.privivex.basework.ServletProcessWrap;

public class ServletProcessImpl implements ServletProcessWrap{
	
	private String servletName;
	private List list = new ArrayList();
	public void setCommandList(Command command){
		// Each call appends, and commandList returns this same list rather than a copy.
		list.add(command);
	}
	
	public void setServletName(String name){
		servletName = name;
	}
	public String servletName(){
		return servletName;
	}
	public List commandList(){
		return list;
	}
}
