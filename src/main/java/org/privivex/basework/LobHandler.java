package org.privivex.basework;

/**
 * Database keeps one implementation per product code, returned by getLobHandler.
 */
public interface LobHandler {
	/**
	 * 
	 * 返回值可能是个List集合
	 * @param defaulttable
	 * @param bean
	 * @return
	 * @throws LobHandlerException
	 */
	public Object store(Table defaulttable,SimpleBean bean) throws LobHandlerException;
	

}
