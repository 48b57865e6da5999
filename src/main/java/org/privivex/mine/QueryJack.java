/*
 * Contract for a paginated query: set parameters, run work, then read the label and the
 * controller.
 */
package org.privivex.mine;

import java.util.List;

public interface QueryJack {
	public void setParameter(String key, Object value);

	public List work() throws PaginationException;

	public Label getLabel();

	public Controller getController(String formName);
}
