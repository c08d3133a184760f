// Stand-in for the merchant back end: the in-memory records MerchantServer keeps (no database).
package server

import java.time.LocalDateTime

class Merchant(
    val id: Int,
    var mobile: String?,
    var password: String?,
    var openId: String? = null,
    var unionId: String? = null,
    var schoolId: Int = 0,
    var name: String = "",
    var headImage: String = "",
    var sex: Int = 0,
    val createTime: String = now(),
    /** 1 可认证, 2 审核中, 3 已认证, 4 已拒绝 */
    var authStatus: Int = 1,
    var reason: String = "",
    /** 接单开关 (setOpen): 1 taking orders, 2 not */
    var isShopOpen: Int = 1,
    /** What addAuth stored, field names as the app sends them. */
    val auth: MutableMap<String, Any?> = mutableMapOf(),
    var shop: Shop? = null,
    var bankAccount: String? = null,
    var bankCard: String? = null,
    val withdrawals: MutableList<Withdrawal> = mutableListOf(),
    val feedbacks: MutableList<String> = mutableListOf()
)

class Shop(
    val id: Int,
    var name: String = "",
    var logo: String = "",
    var phone: String = "",
    var addressId: Int = 0,
    var detailAddress: String = "",
    var images: String = "",
    var businessId: Int = 0,
    var notice: String = "",
    var day: String = "1,2,3,4,5,6,7",
    var businessTime: String = "08:00-22:00",
    /** setStatus: 1 open, 2 closed */
    var openStatus: Int = 1,
    var startPrice: Double = 0.0,
    var deliverPrice: Double = 2.0,
    var sn: String = "",
    var key: String = "",
    val categories: MutableList<Category> = mutableListOf(),
    val goods: MutableList<Goods> = mutableListOf(),
    /** What was sent to the printer (test page, orders). */
    val prints: MutableList<String> = mutableListOf()
)

class Category(val id: Int, var name: String, val createTime: String = now())

class Goods(
    val id: Int,
    var categoryId: Int,
    var name: String,
    var image: String,
    var introduce: String,
    var price: Double,
    /** 1 on sale, 2 off */
    var type: Int = 1,
    var sort: Int = 0,
    val createTime: String = now()
)

class CartItem(val goodsId: Int, val name: String, val image: String, val number: Int, val price: Double)

class Order(
    val id: Int,
    val merchantId: Int,
    val orderNo: String,
    val orderNumber: String,
    val items: List<CartItem>,
    val addressName: String,
    val addressPhone: String,
    val address: String,
    val remark: String,
    val deliverPrice: Double,
    val isSelfHelp: Int,
    /** 1 待接单, 2 已接单, 4 已完成, 5 已拒单, 6 已取消, 9 退款申请中, 10 已退款 */
    var status: Int = 1,
    /** The status an order in refund (9) goes back to when the refund is refused. */
    var prevStatus: Int = 1,
    var refundReason: String = "",
    var refuseReason: String = "",
    val createTime: String = now(),
    var statusTime: String = createTime,
    var finishedAt: LocalDateTime? = null,
    /** What happened to the order, in order: (what, when). */
    val track: MutableList<Pair<String, String>> = mutableListOf("用户下单" to createTime)
) {
    val shoppingCartPrice get() = round2(items.sumOf { it.price * it.number })
    val totalPrice get() = round2(shoppingCartPrice + deliverPrice)
    /** What the shop takes in: the goods, the delivery fee goes to delivery. */
    val actualPrice get() = shoppingCartPrice

    fun event(what: String, status: Int? = null) {
        if (status != null) {
            this.status = status
            statusTime = now()
        }
        track.add(what to now())
    }
}

class Message(val id: Int, val merchantId: Int, val type: Int, val content: String, val orderId: Int, val createTime: String = now(), var isClick: Int = 0)

class Withdrawal(val id: Int, val price: Double, val fee: Double, val createTime: String = now())

class Upload(val id: Int, val name: String, val contentType: String, val bytes: ByteArray)

internal fun now(): String = LocalDateTime.now().format(TIME)

internal val TIME: java.time.format.DateTimeFormatter = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

internal fun round2(d: Double) = java.math.BigDecimal.valueOf(d).setScale(2, java.math.RoundingMode.HALF_UP).toDouble()
