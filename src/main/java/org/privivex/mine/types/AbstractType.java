/*
 * Names of attribute value types as string constants; each subclass returns one from toString.
 * toString builds a new String, so results equal a constant by equals but are not the same object.
 */
package org.privivex.mine.types;

public abstract class AbstractType implements Type {
    public static final String VARCHAR = "varchar";
    public static final String INTEGER = "integer";
    public static final String FLOAT = "float";
    public static final String DECIMAL = "decimal";
    public static final String DOUBLE = "double";
    public static final String LONG = "long";
    public static final String CLOB = "clob";
    public static final String BLOB = "blob";
    public static final String ANNEX = "annex";
    public static final String FREEANNEX = "freeannex";
    public static final String RESTRICTANNEX = "restrictannex";
}
