package org.privivex.spunk.search;

import java.io.InputStream;
import java.util.Properties;

import org.privivex.spunk.ApplicationHandler;
import org.privivex.spunk.search.impl.HandlerContainerImpl;

/**
 * @description ApplicationHandler搜索单例
 * 
 */
public final class ApplicationHandlerSearch {
	
	private static ApplicationHandlerSearch search = null;

	/**
	 * ApplicationHandler容器
	 */
	private HandlerContainer container = null;

	/**
	 * 构造函数，加载ApplicationHandler注册数据
	 */
	private ApplicationHandlerSearch() {
		InputStream input = null;
		try {
			input = this.getClass().getResourceAsStream("/spunk.properties");
			Properties prop = new Properties();
			prop.load(input);
			String filePath = prop.getProperty("spunk");
			container = new HandlerContainerImpl(filePath);
			if (container.isEmpty()) {
				container.loading();
			}
		} catch (Exception ex) {
			// Any failure, such as a missing spunk.properties or a loading error, is printed, and
			// the container is dropped, so the next getInstance loads it again.
			ex.printStackTrace(System.out);
			container = null;
		}finally{
			if(input != null){
				try {
					input.close();
					input = null;
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 单例
	 * 
	 * @return
	 */
	public static synchronized ApplicationHandlerSearch getInstance() {
		// The synchronized method makes the null check and the creation one step, so only one
		// instance is ever built, or built again while its registrations failed to load.
		if (search == null || search.container == null) {
			search = new ApplicationHandlerSearch();
		}
		return search;
	}

	/**
	 * 根据命令查找对应的handler并进行实例化
	 * 
	 * @param key
	 *            命令字
	 * @return
	 */
	public ApplicationHandler findHandler(String key) {
		// Returns null when the key is unknown, its class cannot be created or no registration
		// loaded, so callers must check for null.
		if (container == null) {
			return null;
		}
		try {
			ApplicationHandler handler = container.getApplicationHandler(key);
			return handler;
		} catch (ApplicationHandlerNotFoundException ex) {
			ex.printStackTrace(System.out);
		}
		return null;
	}
}
