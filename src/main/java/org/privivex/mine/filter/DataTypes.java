/*
 * Holds one shared instance of each of the four Type implementations and offers type checks and
 * parsing based on them. parse turns a name into a new Type by matching it against each constant's
 * toString.
 */
package org.privivex.mine.filter;

import java.util.Hashtable;
import java.util.Map;

import org.privivex.mine.types.FloatTypeImpl;
import org.privivex.mine.types.IntegerTypeImpl;
import org.privivex.mine.types.InvalidTypeException;
import org.privivex.mine.types.LongTypeImpl;
import org.privivex.mine.types.Type;
import org.privivex.mine.types.VarcharTypeImpl;

public final class DataTypes {

    private static Map map = new Hashtable();
    public static final Type INTEGER = new IntegerTypeImpl();
    public static final Type VARCHAR = new VarcharTypeImpl();
    public static final Type FLOAT = new FloatTypeImpl();
    public static final Type LONG = new LongTypeImpl();

    /**
     * Tests whether the shared constant is an instance of the argument's runtime class. A null
     * argument throws NullPointerException.
     */
    public static boolean isInteger(Object type) {
        return type.getClass().isInstance(INTEGER);
    }

    public static boolean isFloat(Object type) {
        return type.getClass().isInstance(FLOAT);
    }

    public static boolean isVarchar(Object type) {
        return type.getClass().isInstance(VARCHAR);
    }

    public static boolean isLong(Object type) {
        return type.getClass().isInstance(LONG);
    }

    /**
     * Returns a fresh instance, not the shared constant. When nothing matches, the message cast
     * throws ClassCastException if obj is not a String; otherwise it throws InvalidTypeException.
     */
    public static Type parse(Object obj) {
        if (DataTypes.INTEGER.toString().equals(obj)) {
            return new IntegerTypeImpl();
        } else if (DataTypes.FLOAT.toString().equals(obj)) {
            return new FloatTypeImpl();
        } else if (DataTypes.LONG.toString().equals(obj)) {
            return new LongTypeImpl();
        } else if (DataTypes.VARCHAR.toString().equals(obj)) {
            return new VarcharTypeImpl();
        }
        throw new InvalidTypeException(((String) obj) + " can't be parsed.");
    }
}
