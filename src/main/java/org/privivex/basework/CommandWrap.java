/*
 * Setters for a Command; setProcessList takes a single ProcessWrap, while processList returns a
 * List.
 */
package org.privivex.basework;

public interface CommandWrap  extends Command{
	void setMethodName(String  methodName);
	void setMethodValue(String  methodValue);
	void setProcessList(ProcessWrap   process);
}
