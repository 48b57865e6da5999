/*
 * Checked exception XSystemConsole throws when no process is registered for a servlet path or a
 * processing step fails.
 */
package org.privivex.basework.console;

public class XSystemConsoleRunException extends Exception {

	public XSystemConsoleRunException() {
		super();
	}

	public XSystemConsoleRunException(String msg) {
		super(msg);
	}

	public XSystemConsoleRunException(String msg, Throwable error) {
		super(msg, error);
	}

}
