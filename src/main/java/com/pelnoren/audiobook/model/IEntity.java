package com.pelnoren.audiobook.model;

import org.json.JSONObject;

/**
 * 基本实体接口,描述基本的实体功能.
 */

public interface IEntity extends IEntityBase {
    /**
     * 实体自身初始化.
     *
     * @param json 决定实体对象自身属性值的json数据.
     */
    void initSelf(JSONObject json);
}
