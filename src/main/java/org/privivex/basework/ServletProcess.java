/*
 * Pairs a servlet name with the list of commands it handles.
 */
package org.privivex.basework;

import java.util.List;

public interface ServletProcess {
	String  servletName();
	List commandList();

}
