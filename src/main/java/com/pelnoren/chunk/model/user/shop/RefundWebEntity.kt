package com.pelnoren.chunk.model.user.shop

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * A repurchase ("refund") order started from a web page: the order, its product (productID of
 * the page's "product" object), the pay token and the paying user. Passed to the pay page as the
 * "refund_info" extra.
 */
class RefundWebEntity private constructor(
    val orderId: String,
    val productId: String
) : Parcelable {

    var token: String? = ""
    var userId: Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(orderId)
        dest.writeString(productId)
        dest.writeString(token)
        dest.writeInt(userId)
    }

    override fun describeContents(): Int = 0

    companion object {
        fun build(orderId: String?, product: JSONObject): RefundWebEntity {
            return RefundWebEntity(orderId ?: "", product.optString("productID"))
        }

        @JvmField
        val CREATOR: Parcelable.Creator<RefundWebEntity> = object : Parcelable.Creator<RefundWebEntity> {
            override fun createFromParcel(source: Parcel): RefundWebEntity {
                val entity = RefundWebEntity(source.readString() ?: "", source.readString() ?: "")
                entity.token = source.readString()
                entity.userId = source.readInt()
                return entity
            }

            override fun newArray(size: Int): Array<RefundWebEntity?> = arrayOfNulls(size)
        }
    }
}
