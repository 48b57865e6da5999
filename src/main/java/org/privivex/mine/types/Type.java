package org.privivex.mine.types;

/**
 * 属性取值类型
 */
public interface Type {
}
