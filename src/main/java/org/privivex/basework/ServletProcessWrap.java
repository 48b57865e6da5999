/*
 * Setters for ServletProcess; setCommandList takes a single Command, while commandList returns a
 * List.
 */
package org.privivex.basework;

public interface ServletProcessWrap  extends ServletProcess {
	void setServletName(String servletName);
	void setCommandList(Command  command);

}
