/*
 * Describes one servlet command: a method name and value, plus a list of processes, filled in from
 * an HTTP request.
 */
package org.privivex.basework;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface Command {
	String  methodName();
	String  methodValue();
	List  processList();
	void analyzeHttpServletRequest(HttpServletRequest request);
}
