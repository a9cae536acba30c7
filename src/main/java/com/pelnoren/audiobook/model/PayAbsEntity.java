/*
 * Declares three abstract String getters, getDataToken, getData and getProfileId, that subclasses
 * implement.
 */
package com.pelnoren.audiobook.model;

public abstract class PayAbsEntity {
    abstract public String getDataToken();

    abstract public String getData();

    abstract public String getProfileId();
}
