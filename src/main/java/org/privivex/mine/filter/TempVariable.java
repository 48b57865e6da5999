package org.privivex.mine.filter;

/**
 * A changeable holder for one value that FiltFaith and DataFilter share while merging rows.
 */
public class TempVariable {

	private Object object;

	public TempVariable(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
