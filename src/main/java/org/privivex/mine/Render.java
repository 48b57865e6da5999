/*
 * Per-row callback run while a page is read, given each row map.
 */
package org.privivex.mine;

import java.sql.Connection;
import java.util.Map;

public interface Render {
	public void render(Map result, int rowIndex, int offset, Connection conn);
}
