/*
 * Checked exception that XSystemConfig.setProperty throws when the config is locked or a key or
 * value is rejected.
 */
package org.privivex.basework.console;

public class XSystemConfigException extends Exception {

	public XSystemConfigException() {
		super();
	}

	public XSystemConfigException(String msg) {
		super(msg);
	}

	public XSystemConfigException(String msg, Throwable error) {
		super(msg, error);
	}
}
