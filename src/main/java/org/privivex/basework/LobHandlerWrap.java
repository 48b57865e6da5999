/*
 * LobHandler that receives the JDBC connection it works with through loadConnection.
 */
package org.privivex.basework;

import java.sql.Connection;

public interface LobHandlerWrap  extends LobHandler{
		public  void loadConnection(Connection  conn);

}
