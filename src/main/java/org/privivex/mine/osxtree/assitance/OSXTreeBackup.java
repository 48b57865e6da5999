package org.privivex.mine.osxtree.assitance;

import java.sql.Connection;
import java.util.List;

import org.privivex.mine.osxtree.OSXTreeDesign;

/**
 * Gives the nodes of a backup tree under a root, read through the connection passed to
 * setConnection.
 */
public interface OSXTreeBackup {
	/**
	 * 设置数据源连接
	 * @param conn
	 */
	public void setConnection(Connection conn);
	/**
	 * 根据根ID获取备份树。
	 * @param root
	 * @param design
	 * @return 备份树的节点列表
	 */
	public List getBackupTreeNodes(String root,OSXTreeDesign design);
}
