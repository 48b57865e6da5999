/*
 * Transforms a SimpleBean against a default table, using a CommonBean4HSQ, a connection and a
 * position index, and returns the resulting bean.
 */
package org.privivex.basework;

import java.sql.Connection;

import org.privivex.basework.impl.CommonBean4HSQ;

public interface SimpleBeanMachining {
	SimpleBean  machining(SimpleBean  simplex,Table defaultTable,CommonBean4HSQ  bean,Connection conn,int positionIndex) throws MachiningException;

}
