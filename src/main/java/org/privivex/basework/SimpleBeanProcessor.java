/*
 * Runs remix, save, update and delete operations for a bean against a default table, each
 * reporting failure as ProcessorException; loadHelp supplies an untyped helper object.
 */
package org.privivex.basework;

public interface SimpleBeanProcessor {
	Object doRemix(SimpleBean simplex,Table defaultTable) throws ProcessorException;
	Object doSave(SimpleBean simplex,Table defaultTable) throws ProcessorException;
	Object doUpdate(SimpleBean simplex,Table defaultTable) throws ProcessorException;
	Object doDelete(SimpleBean simplex,Table defaultTable) throws ProcessorException;
	void loadHelp(Object help);

}
