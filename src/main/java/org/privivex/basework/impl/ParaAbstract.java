/*
 * Shared constants for parameter holders: three value types taken from DataTypes, and the three
 * map keys under which ParaImpl stores each parameter's name, value and type.
 */
package org.privivex.basework.impl;

import org.privivex.basework.Parameter;
import org.privivex.mine.filter.DataTypes;
import org.privivex.mine.types.Type;

public abstract class ParaAbstract implements Parameter{

	public static final Type FLOAT_TYPE=DataTypes.FLOAT;
	public static final Type VARCHAR_TYPE=DataTypes.VARCHAR;
	public static final Type INTEGER_TYPE=DataTypes.INTEGER;
	/**
	 * Name of Parameters
	 */
	public static final String NAME="PARA_NAME";
	/**
	 * Value of Parameters
	 */
  public static final String VALUE="PARA_VALUE";
	/**
	 * Value type of Parameters
	 */
  public static final String TYPE ="PARA_TYPE";
}
