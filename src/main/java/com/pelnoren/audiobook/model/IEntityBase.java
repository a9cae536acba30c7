package com.pelnoren.audiobook.model;

/**
 * Entity框架的IEntityBase基类.
 */

public interface IEntityBase extends Cloneable {
    /**
     * 实体自身安全断言.
     *
     * @return true, 对象为非空值, 反之亦然.
     */
    boolean assertSelfNonNull();
}
