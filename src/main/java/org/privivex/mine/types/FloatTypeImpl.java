/*
 * Value type whose toString yields a new string equal to FLOAT.
 */
package org.privivex.mine.types;

public class FloatTypeImpl extends AbstractType {
    @Override
    public String toString() {
        return new String(FLOAT);
    }
}
