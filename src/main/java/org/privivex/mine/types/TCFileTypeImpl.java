/*
 * Type implemented directly, not via AbstractType; toString copies its own constant.
 */
package org.privivex.mine.types;

public class TCFileTypeImpl implements Type {
    public static final String value = "table";

    @Override
    public String toString() {
        return new String(value);
    }
}
