/*
 * One processing step: a mode, a counter name, a bean, a table, and the machining applied to them.
 */
package org.privivex.basework;

public interface Process {
	String  processMode();
	String  counterName();
	SimpleBean  processSimpleBean();
	Table  processTable();
	SimpleBeanMachining  processMachining() throws ProcessorException;

}
