package org.privivex.basework;

import java.util.List;
import java.util.Map;

import org.privivex.mine.types.Type;

/**
 * Named parameters passed to SQLKnitter.toSQL. Note that value returns a Map rather than the bare
 * value.
 */
public interface Parameter {
	 void add(String identifier);
	 void add(String identifier,Object value);
	 void add(String identifier,Object value,Type type);
	 /**
	  * all of parameter values of basework
	  */
	 List values();
	 /**
	  * the value of specified parameter
	  * 
	  * @param identifier
	  */
	 Map value(String identifier);
	 void remove(String identifier);

}
