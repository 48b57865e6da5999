package org.privivex.mine;

/**
 * <p>名称:TaggingException.java</p>
 * <p>描述:自定义异常类</p>
 */
public class TaggingException extends Exception {

	/**
	 * <p>描述: 自定义异常类</p>
	 */
	public TaggingException() {
		super();
	}

	/**
	 * <p>描述: 封装异常错误</p>
	 * 
	 * @param error 可抛出异常
	 */
	public TaggingException(Throwable error) {
		// Throwable sets the message to the cause's toString(), or null when there is no cause.
		super(error);
	}

	/**
	 * <p>描述: 创建异常信息</p>
	 * 
	 * @param msg 异常信息
	 */
	public TaggingException(String msg) {
		super(msg);
	}

	/**
	 * <p>描述: 创建异常信息</p>
	 * 
	 * @param msg 异常信息
	 * @param error 可抛出异常
	 */
	public TaggingException(String msg, Throwable error) {
		super(msg, error);
	}

}
