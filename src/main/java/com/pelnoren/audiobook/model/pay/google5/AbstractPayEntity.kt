/*
 * Declares the data, data token and profile id a pay entity exposes.
 */
package com.pelnoren.audiobook.model.pay.google5

abstract class AbstractPayEntity {
    abstract fun getData(): String?
    abstract fun getDataToken(): String?
    abstract fun getProfileId(): String?
}
