package org.privivex.spunk.search;

import org.privivex.spunk.ApplicationHandler;

/**
 * ApplicationHandler容器<br/>
 * 
 */
public interface HandlerContainer {

	/**
	 * 判断此容器是否为空
	 * 
	 * @return 是否为空
	 */
	boolean isEmpty();

	/**
	 * 从注册文件加载处理命令注册信息
	 * @throws HanlderContainerLoadingException 
	 */
	void loading() throws HanlderContainerLoadingException;

	/**
	 * 返回ApplicationHandler
	 * 
	 * @param key
	 *            命令字
	 * @return
	 */
	ApplicationHandler getApplicationHandler(String key) throws ApplicationHandlerNotFoundException;

}
