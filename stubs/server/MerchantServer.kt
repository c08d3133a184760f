// Stand-in for the merchant back end that ApiService and LoginService talk to: the JDK's HTTP
// server on this machine, in-memory state, every answer computed from that state and the request,
// in the envelope {"code","message","data"} (1000 success, 500 refused, 8007 not logged in).
// Customers' orders and staff's reviews come from outside the app: placeOrder, requestRefund and
// review stand for them. There is no OCR engine and no WeChat sign-in service here (see below).
package server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.time.LocalDateTime
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.ZipOutputStream

class MerchantServer {
    val merchants = mutableListOf<Merchant>()
    val orders = mutableListOf<Order>()
    val messages = mutableListOf<Message>()
    val uploads = mutableListOf<Upload>()
    val schools = linkedMapOf(1 to "北京大学", 2 to "清华大学", 3 to "中国人民大学", 4 to "北京师范大学")
    /** Two levels: parent id to (name, children id to name). */
    val business = linkedMapOf(
        1 to ("餐饮美食" to linkedMapOf(11 to "快餐简餐", 12 to "奶茶饮品", 13 to "甜品烘焙")),
        2 to ("超市便利" to linkedMapOf(21 to "便利店", 22 to "水果生鲜")),
        3 to ("生活服务" to linkedMapOf(31 to "打印复印", 32 to "洗衣护理"))
    )
    /** Shop addresses by id: (school id, name). */
    val addresses = linkedMapOf<Int, Pair<Int, String>>().apply {
        schools.forEach { (sid, school) -> listOf("第一食堂", "学生活动中心", "东门商业街").forEachIndexed { i, n -> put(sid * 10 + i + 1, sid to "$school$n") } }
    }
    val refusalCauses = mutableListOf("商品已售完", "店铺繁忙，暂时无法接单", "超出配送范围", "联系不上顾客")
    val config = linkedMapOf<String, Any>(
        "id" to 1, "createTime" to now(), "phone" to "4000000000",
        "frozenRule" to "售后处理中的订单收入将被冻结，售后处理完成后解冻"
    )
    /** The version on offer; publishApk sets it together with its APK file. */
    val apk = linkedMapOf<String, Any>("isForceUpdate" to 0, "preBaselineCode" to "", "hasAffectCodes" to "")

    private val tokens = mutableMapOf<String, Int>()
    val codes = mutableMapOf<String, String>() // the codes "texted" to each phone
    private var seq = 0
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null
    private var base = "http://127.0.0.1/"
    private val gson = GsonBuilder().serializeNulls().create()
    private val random = java.util.Random()

    init {
        val image = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
        uploads.add(Upload(id(), "shop.png", "image/png", image))
        val pic = "files/${uploads[0].id}/shop.png" // completed with the base URL when served
        val m = Merchant(id(), SEED_PHONE, "123456", schoolId = 1, name = "校园小厨", authStatus = 3)
        m.auth.putAll(mapOf(
            "shopName" to "校园小厨", "shopPhone" to SEED_PHONE, "shopLogo" to pic, "shopImage" to "$pic,$pic",
            "shopDetailAddress" to "一楼 12 号窗口", "shopAddressId" to 11, "businessId" to 11,
            "idCardFront" to pic, "idCardBack" to pic, "businessLicense" to pic,
            "truename" to "张三", "idCardNo" to "110101199001011234", "ocrIdCardNo" to "", "ocrTruename" to ""
        ))
        merchants.add(m)
        openShop(m)
        val shop = m.shop!!
        val hot = Category(id(), "热销").also { shop.categories.add(it) }
        val drink = Category(id(), "饮品").also { shop.categories.add(it) }
        listOf(
            Triple(hot, "招牌炒饭", 15.0), Triple(hot, "黄焖鸡米饭", 18.0),
            Triple(drink, "柠檬水", 6.0), Triple(drink, "珍珠奶茶", 10.0)
        ).forEachIndexed { i, (c, n, p) -> shop.goods.add(Goods(id(), c.id, n, pic, "$n，现做现卖", p, if (i == 3) 2 else 1, i)) }
        // No build of the app is here: the first release's file is an empty archive.
        publishApk(1, "1.0.0", "首个版本", ByteArrayOutputStream().also { ZipOutputStream(it).close() }.toByteArray())
    }

    fun start(port: Int = 0): String {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        pool = Executors.newFixedThreadPool(4)
        s.executor = pool
        s.createContext("/") { handle(it) }
        s.start()
        http = s
        base = "http://127.0.0.1:${s.address.port}/"
        return base
    }

    fun stop() {
        http?.stop(0)
        pool?.shutdownNow()
        http = null
    }

    /** A customer orders goods (goods id to count; empty: one of the first goods on sale) from the shop of [phone]. */
    @Synchronized
    fun placeOrder(
        phone: String = SEED_PHONE, goods: Map<Int, Int> = emptyMap(), buyer: String = "王同学",
        buyerPhone: String = "13900000001", address: String = "1号宿舍楼 101", remark: String = "", selfHelp: Boolean = false
    ): Int {
        val m = merchants.find { it.mobile == phone } ?: throw IllegalArgumentException("商家不存在")
        val shop = m.shop ?: throw IllegalStateException("店铺尚未通过审核")
        check(shop.openStatus == 1 && m.isShopOpen == 1) { "店铺休息中，暂不接单" }
        val wanted = goods.ifEmpty { mapOf((shop.goods.filter { it.type == 1 }.minByOrNull { it.sort } ?: throw IllegalStateException("店铺没有在售商品")).id to 1) }
        val items = wanted.map { (gid, n) ->
            val g = shop.goods.find { it.id == gid && it.type == 1 } ?: throw IllegalArgumentException("商品不存在或已下架")
            require(n > 0) { "商品数量有误" }
            CartItem(g.id, g.name, g.image, n, g.price)
        }
        val today = now().take(10)
        val order = Order(
            id(), m.id, LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + "%04d".format(seq),
            "#" + (orders.count { it.merchantId == m.id && it.createTime.startsWith(today) } + 1),
            items, buyer, buyerPhone, address, remark, if (selfHelp) 0.0 else shop.deliverPrice, if (selfHelp) 1 else 0
        )
        check(order.shoppingCartPrice >= shop.startPrice) { "未达到起送价" }
        orders.add(order)
        messages.add(Message(id(), m.id, 1, "您有新的订单${order.orderNumber}，请及时处理", order.id))
        return order.id
    }

    /** The customer asks for a refund of an order that is new, accepted or finished. */
    @Synchronized
    fun requestRefund(orderId: Int, reason: String) {
        val o = orders.find { it.id == orderId } ?: throw IllegalArgumentException("订单不存在")
        check(o.status in listOf(1, 2, 4)) { "该订单不能申请退款" }
        o.prevStatus = o.status
        o.refundReason = reason
        o.event("用户申请退款：$reason", 9)
        messages.add(Message(id(), o.merchantId, 1, "订单${o.orderNumber}申请退款：$reason", o.id))
    }

    /** A release is published: [file] is its APK, served at the downurl that getShopApk gives, its length the size. */
    @Synchronized
    fun publishApk(versionCode: Int, versionName: String, updateLog: String, file: ByteArray) {
        val up = Upload(id(), "merchant-$versionName.apk", "application/vnd.android.package-archive", file).also { uploads.add(it) }
        apk.putAll(mapOf(
            "versionCode" to versionCode, "versionName" to versionName, "updateLog" to updateLog,
            "size" to file.size.toString(), "downurl" to "files/${up.id}/${up.name}"
        ))
    }

    /** Staff pass (authStatus 3) or refuse (4, with the reason) the review of the merchant with [phone]. */
    @Synchronized
    fun review(phone: String, pass: Boolean, reason: String? = null) {
        val m = merchants.find { it.mobile == phone } ?: throw IllegalArgumentException("商家不存在")
        check(m.authStatus == 2) { "该商家没有待审核的资料" }
        if (pass) {
            m.authStatus = 3
            m.reason = ""
            openShop(m)
        } else {
            m.authStatus = 4
            m.reason = reason ?: "资料审核未通过"
        }
        messages.add(Message(id(), m.id, 2, if (pass) "您的入驻资料已通过审核" else "您的入驻资料未通过审核：${m.reason}", 0))
    }

    // ---------------------------------------------------------------- HTTP

    private class Refused(message: String) : RuntimeException(message)
    private class Res(val code: Int, val message: String, val data: Any?, val token: String? = null)
    private class Part(val name: String, val filename: String?, val type: String?, val bytes: ByteArray)
    private class Req(val query: Map<String, String>, val body: Map<*, *>, val parts: List<Part>, val me: Merchant?, val token: String?) {
        fun s(k: String): String? = query[k] ?: body[k]?.let { if (it is Double && it % 1 == 0.0) it.toLong().toString() else it.toString() }
        fun str(k: String) = s(k) ?: ""
        fun int(k: String) = s(k)?.toDoubleOrNull()?.toInt() ?: throw Refused("参数错误：$k")
    }

    private fun fail(message: String): Nothing = throw Refused(message)
    private fun ok(data: Any? = null, message: String = "操作成功") = Res(1000, message, data)
    private fun id() = ++seq

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath
            if (ex.requestMethod == "GET" && path.startsWith("/files/")) {
                val up = synchronized(this) { uploads.find { it.id.toString() == path.split("/")[2] } }
                return send(ex, if (up == null) 404 else 200, up?.contentType ?: "text/plain", up?.bytes ?: "not found".toByteArray())
            }
            if (ex.requestMethod == "GET" && path.startsWith("/page/")) {
                val title = if (path.contains("privacy")) "隐私协议" else "用户协议"
                return send(ex, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h3>$title</h3><p>商家端$title（本机后端替身提供）。</p></body></html>".toByteArray())
            }
            val bytes = ex.requestBody.readBytes()
            val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
            // Form fields (application/x-www-form-urlencoded) are read as the query's parameters.
            val form = if (type.startsWith("application/x-www-form-urlencoded")) String(bytes, Charsets.UTF_8) else ""
            val query = "${ex.requestURI.rawQuery ?: ""}&$form".split("&").filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
            }
            val body = if (type.contains("json") && bytes.isNotEmpty()) Gson().fromJson(String(bytes, Charsets.UTF_8), Map::class.java) ?: emptyMap<String, Any>() else emptyMap<String, Any>()
            val parts = if (type.startsWith("multipart/")) multipart(type, bytes) else emptyList()
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            val key = ex.requestMethod + " " + path.trimStart('/')
            val res = synchronized(this) {
                val me = tokens[token]?.let { id -> merchants.find { it.id == id } }
                try {
                    when {
                        key.substringAfter(" ") in OPEN || me != null -> route(key, Req(query, body, parts, me, token))
                        else -> Res(8007, "登录已失效，请重新登录", null)
                    }
                } catch (e: Refused) {
                    Res(500, e.message ?: "操作失败", null)
                } catch (e: RuntimeException) {
                    Res(500, "请求参数有误", null)
                }
            }
            if (res.token != null) ex.responseHeaders.add("Authorization", res.token)
            val json = gson.toJson(linkedMapOf("code" to res.code, "message" to res.message, "data" to res.data))
            send(ex, if (res.code == 404) 404 else 200, "application/json; charset=utf-8", json.toByteArray(Charsets.UTF_8))
        } catch (e: Exception) {
            send(ex, 500, "application/json; charset=utf-8", "{\"code\":500,\"message\":\"服务器错误\",\"data\":null}".toByteArray())
        }
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** Splits a multipart/form-data body on its boundary; ISO-8859-1 keeps every byte as one char. */
    private fun multipart(type: String, bytes: ByteArray): List<Part> {
        val boundary = type.substringAfter("boundary=").substringBefore(";").trim('"')
        return String(bytes, Charsets.ISO_8859_1).split("--$boundary").mapNotNull { chunk ->
            val head = chunk.substringBefore("\r\n\r\n", "")
            if (head.isBlank()) return@mapNotNull null
            val headers = head.lines().filter { it.contains(":") }.associate { it.substringBefore(":").trim().lowercase() to it.substringAfter(":").trim() }
            val disposition = headers["content-disposition"] ?: ""
            val filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            val name = Regex("\\bname=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
            Part(name, filename?.let { String(it.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8) }, headers["content-type"],
                chunk.substring(head.length + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }
    }

    // ---------------------------------------------------------------- endpoints

    private fun route(key: String, r: Req): Res {
        val me = r.me
        return when (key) {
            // Sign-in and sign-up
            "GET api/login/getVerficationCode" -> {
                val mobile = r.str("mobile")
                if (!Regex("1\\d{10}").matches(mobile)) fail("请输入正确的手机号")
                val code = "%06d".format(random.nextInt(1000000))
                codes[mobile] = code
                ok(code, "验证码已发送")
            }
            "POST api/login/verificationMobile" -> ok(merchants.any { it.mobile == r.str("mobile") })
            "GET api/login/authCodeLogin" -> {
                val m = byPhone(r.str("mobile"))
                useCode(r.str("mobile"), r.str("authCode"))
                login(m, "登录成功")
            }
            "POST api/login/passwordLogin" -> {
                val m = merchants.find { it.mobile == r.str("username") && it.password != null && it.password == r.str("password") } ?: fail("账号或密码错误")
                login(m, "登录成功")
            }
            "POST api/login/register" -> {
                val mobile = r.str("mobile")
                if (merchants.any { it.mobile == mobile }) fail("该手机号已注册")
                if (r.str("password").length < 6) fail("密码不能少于6位")
                val schoolId = r.int("schoolId")
                if (schoolId !in schools) fail("请选择学校")
                useCode(mobile, r.str("authCode"))
                val openId = r.s("openId")?.takeIf { it.isNotBlank() && it != "null" }
                merchants.removeAll { it.mobile == null && openId != null && it.openId == openId }
                val m = Merchant(id(), mobile, r.str("password"), openId, r.s("unionId")?.takeIf { openId != null }, schoolId, "商家" + mobile.takeLast(4))
                merchants.add(m)
                login(m, "注册成功")
            }
            "POST api/login/updatePassword" -> {
                val m = byPhone(r.str("mobile"))
                if (r.str("password").length < 6) fail("密码不能少于6位")
                useCode(m.mobile!!, r.str("authCode"))
                m.password = r.str("password")
                ok(null, "密码设置成功")
            }
            "GET api/login/weChatLogin" -> {
                // No WeChat sign-in service here: the code stands for the WeChat account itself.
                val code = r.str("code").ifBlank { fail("微信授权失败") }
                val openId = "o" + hash("openId:$code")
                val m = merchants.find { it.openId == openId }
                    ?: Merchant(id(), null, null, openId, "u" + hash("unionId:$code"), name = "微信用户").also { merchants.add(it) }
                if (m.mobile == null) ok(loginData(m, ""), "请绑定手机号") else login(m, "登录成功")
            }
            "POST api/login/bindingMobile" -> {
                val mobile = r.str("mobile")
                val openId = r.str("openId").ifBlank { fail("微信授权失败") }
                useCode(mobile, r.str("authCode"))
                val wx = merchants.find { it.openId == openId && it.mobile == null }
                val m = merchants.find { it.mobile == mobile }?.also { if (wx != null) merchants.remove(wx) }
                    ?: wx?.also { it.mobile = mobile }
                    ?: Merchant(id(), mobile, null, name = "商家" + mobile.takeLast(4)).also { merchants.add(it) }
                m.openId = openId
                m.unionId = r.s("unionId") ?: m.unionId
                login(m, "绑定成功")
            }
            "GET api/config/schoolList" -> ok(schools.filter { it.value.contains(r.str("searchName")) }.map { mapOf("id" to it.key, "name" to it.value) })
            "GET api/config/businessList" -> ok(business.map { (id, p) ->
                nameEntity(id, p.first, list = p.second.map { nameEntity(it.key, it.value) })
            })
            "GET api/config/index" -> ok(config + mapOf(
                "httpUrl" to base, "useUrl" to base + "page/use", "useShopUrl" to base + "page/useShop",
                "privacyUrl" to base + "page/privacy", "privacyShopUrl" to base + "page/privacyShop"
            ))
            "GET api/config/getShopApk" -> ok(apk + mapOf("downurl" to url(apk["downurl"].toString())))

            // The logged-in merchant
            "GET api/userInfo/refreshInfo" -> login(me!!, "获取成功", r.token!!)
            "POST api/user/updateUserInfo" -> {
                r.s("name")?.let { me!!.name = it }
                r.s("headImage")?.let { me!!.headImage = it }
                r.s("sex")?.let { me!!.sex = r.int("sex") }
                ok(null, "修改成功")
            }
            "POST api/user/updateUserMobile", "POST api/userInfo/updatePhone" -> {
                val mobile = r.s("phone") ?: r.str("mobile")
                if (!Regex("1\\d{10}").matches(mobile)) fail("请输入正确的手机号")
                if (merchants.any { it.mobile == mobile }) fail("该手机号已注册")
                useCode(mobile, r.str("authCode"))
                me!!.mobile = mobile
                ok(null, "手机号修改成功，请重新登录")
            }
            "POST api/userInfo/cancellationUser" -> {
                merchants.remove(me!!)
                tokens.values.removeAll { it == me.id }
                ok(null, "账号已注销")
            }
            "POST api/userInfo/feedBack" -> {
                me!!.feedbacks.add(r.str("content").ifBlank { fail("请输入反馈内容") })
                ok(null, "感谢您的反馈")
            }
            "GET api/userInfo/auth/getAuth" -> ok(authData(me!!))
            "POST api/userInfo/auth/addAuth" -> {
                if (me!!.authStatus == 2) fail("资料审核中，请耐心等待")
                if (me.authStatus == 3) fail("已通过认证，无需重复提交")
                listOf("shopName", "shopPhone", "shopLogo", "shopDetailAddress", "idCardFront", "idCardBack", "truename", "idCardNo")
                    .forEach { if (r.str(it).isBlank()) fail("请完善入驻资料") }
                if (category(r.int("businessId")) == null) fail("请选择门店经营品类")
                if (r.int("shopAddressId") !in addresses) fail("请选择门店地址")
                me.auth.clear()
                r.body.keys.forEach { k -> if (k != "type") me.auth[k.toString()] = r.s(k.toString()) }
                me.authStatus = 2
                me.reason = ""
                ok(null, "提交成功，请等待审核")
            }
            "POST api/upload/uploadImage" -> ok(store(r).first(), "上传成功")
            "POST api/upload/uploadImages" -> ok(store(r).joinToString(","), "上传成功")
            "POST api/upload/OCRImage" -> {
                if (r.int("type") !in 1..2) fail("参数错误：type")
                // No OCR engine here: the image is kept and nothing is recognised (status 0, fields empty).
                ok(mapOf("url" to store(r).first(), "status" to 0, "ocrIdCardNo" to "", "ocrTruename" to ""), "上传成功，未识别证件信息，请手动填写")
            }
            "GET api/address/shop/addressDetailList" -> ok(addresses.filter { it.value.first == me!!.schoolId }.map { nameEntity(it.key, it.value.second) })

            // Shop
            "GET api/goods/shop/shopDetail" -> {
                val shop = shop(me!!)
                val finished = finished(me, 30)
                ok(mapOf(
                    "businessTime" to shop.businessTime, "categoryName" to categoryName(shop.businessId), "deliverPrice" to shop.deliverPrice,
                    "list" to shop.categories.map { categoryData(shop, it) }, "monthSales" to finished.size, "notice" to shop.notice,
                    "day" to shop.day, "openStatus" to openStatus(shop), "shopAddress" to (addresses[shop.addressId]?.second ?: ""),
                    "shopDetailAddress" to shop.detailAddress, "shopId" to shop.id, "shopImage" to url(shop.images), "shopLogo" to url(shop.logo),
                    "shopName" to shop.name, "shopPhone" to shop.phone, "startPrice" to shop.startPrice
                ))
            }
            "GET api/goods/goodsConfig" -> {
                val shop = shop(me!!)
                val today = now().take(10)
                ok(mapOf(
                    "goodsNumber" to shop.goods.size, "openStatus" to openStatus(shop),
                    "orderNumber" to orders.count { it.merchantId == me.id && it.createTime.startsWith(today) },
                    "price" to wallet(me)["todayBalances"], "shopId" to shop.id, "shopLogo" to url(shop.logo), "shopName" to shop.name,
                    "sn" to shop.sn, "key" to shop.key, "startPrice" to shop.startPrice
                ))
            }
            "POST api/goods/setOpen" -> {
                shop(me!!)
                me.isShopOpen = r.int("type").takeIf { it in 1..2 } ?: fail("参数错误：type")
                ok(null, if (me.isShopOpen == 1) "已开启接单" else "已关闭接单")
            }
            "POST api/goods/setStatus" -> {
                val shop = shop(me!!)
                shop.openStatus = r.int("type").takeIf { it in 1..2 } ?: fail("参数错误：type")
                ok(null, if (shop.openStatus == 1) "店铺已营业" else "店铺已休息")
            }
            "POST api/goods/setStartPrice" -> {
                shop(me!!).startPrice = r.str("price").toDoubleOrNull()?.takeIf { it >= 0 }?.let { round2(it) } ?: fail("请输入正确的起送价")
                ok(null, "起送价设置成功")
            }
            "POST api/goods/updateNotice" -> {
                val shop = myShop(me!!, r.int("id"))
                when (r.int("type")) {
                    1 -> shop.notice = r.str("content")
                    2 -> shop.phone = r.str("content").ifBlank { fail("请输入门店电话") }
                    else -> fail("参数错误：type")
                }
                ok(null, "修改成功")
            }
            "POST api/goods/updateTime" -> {
                val shop = myShop(me!!, r.int("id"))
                r.s("day")?.takeIf { it.isNotBlank() }?.let { shop.day = it }
                val (start, end) = shop.businessTime.split("-").let { (it.getOrNull(0) ?: "") to (it.getOrNull(1) ?: "") }
                shop.businessTime = (r.s("startTime")?.takeIf { it.isNotBlank() } ?: start) + "-" + (r.s("endTime")?.takeIf { it.isNotBlank() } ?: end)
                ok(null, "营业时间已保存")
            }
            "POST api/goods/inspectPrinter" -> {
                val shop = shop(me!!)
                if (shop.sn.isBlank()) fail("请先绑定打印机")
                shop.prints.add("测试页 " + now())
                ok(null, "打印机连接正常，已打印测试页")
            }
            "POST api/goods/updateSn" -> {
                val shop = shop(me!!)
                if (r.str("sn").isBlank() || r.str("key").isBlank()) fail("打印机编号或密钥有误")
                shop.sn = r.str("sn")
                shop.key = r.str("key")
                ok(null, "打印机绑定成功")
            }

            // Goods
            "GET api/goods/goodsCategory/list" -> shop(me!!).let { shop -> ok(shop.categories.map { categoryData(shop, it) }) }
            "POST api/goods/goodsCategory/detail" -> shop(me!!).let { shop -> ok(goodsData(shop, goods(shop, r.int("id")))) }
            "POST api/goods/goodsCategory/add" -> {
                val shop = shop(me!!)
                val name = r.str("name").trim().ifBlank { fail("请输入分类名称") }
                if (shop.categories.any { it.name == name && it.id.toString() != r.s("id") }) fail("分类名称已存在")
                if (r.s("id") == null) {
                    shop.categories.add(Category(id(), name))
                    ok(null, "添加成功")
                } else {
                    (shop.categories.find { it.id == r.int("id") } ?: fail("分类不存在")).name = name
                    ok(null, "修改成功")
                }
            }
            "POST api/goods/goodsCategory/delete" -> {
                val shop = shop(me!!)
                val c = shop.categories.find { it.id == r.int("id") } ?: fail("分类不存在")
                if (shop.goods.any { it.categoryId == c.id }) fail("该分类下还有商品，不能删除")
                shop.categories.remove(c)
                ok(null, "删除成功")
            }
            "POST api/goods/goods/add" -> {
                val shop = shop(me!!)
                val c = shop.categories.find { it.id == r.int("goodsCategoryId") } ?: fail("请选择商品分类")
                val name = r.str("name").ifBlank { fail("请填写商品名称") }
                val image = r.str("image").ifBlank { fail("请上传商品图片") }
                val price = r.str("price").toDoubleOrNull()?.takeIf { it > 0 }?.let { round2(it) } ?: fail("请填写正确的商品价格")
                if (r.s("id") == null) {
                    shop.goods.add(Goods(id(), c.id, name, image, r.str("introduce"), price, 1, (shop.goods.maxOfOrNull { it.sort } ?: 0) + 1))
                    ok(null, "添加成功")
                } else {
                    goods(shop, r.int("id")).apply { categoryId = c.id; this.name = name; this.image = image; introduce = r.str("introduce"); this.price = price }
                    ok(null, "修改成功")
                }
            }
            "POST api/goods/goods/delete" -> {
                val shop = shop(me!!)
                shop.goods.remove(goods(shop, r.int("id")))
                ok(null, "删除成功")
            }
            "POST api/goods/goods/upAndDown" -> {
                val g = goods(shop(me!!), r.int("id"))
                g.type = r.int("type").takeIf { it in 1..2 } ?: fail("参数错误：type")
                ok(null, if (g.type == 1) "已上架" else "已下架")
            }
            "GET api/goods/goods/findbyIdList" -> {
                val shop = shop(me!!)
                ok(shop.goods.filter { it.categoryId == r.int("id") }.sortedBy { it.sort }.map { goodsData(shop, it) })
            }
            "POST api/goods/goods/sort" -> {
                val shop = shop(me!!)
                val list = r.str("ids").split(",").filter { it.isNotBlank() }.map { s -> goods(shop, s.trim().toIntOrNull() ?: fail("商品不存在")) }
                list.forEachIndexed { i, g -> g.sort = i }
                ok(null, "排序已保存")
            }

            // Orders
            "GET api/shopOrder/orderList" -> {
                val statuses = ORDER_TYPES[r.int("type")]
                val list = orders.filter { it.merchantId == me!!.id && (statuses == null || it.status in statuses) }.sortedByDescending { it.id }
                ok(page(list, r.int("pageNo")) { orderData(it) })
            }
            "POST api/shopOrder/refuseOrAccept" -> {
                val o = order(me!!, r.int("id"))
                if (o.status != 1) fail("订单状态已变化，请刷新")
                when (r.int("type")) {
                    1 -> o.event("商家已接单", 2)
                    2 -> o.event("商家拒绝接单", 5)
                    else -> fail("参数错误：type")
                }
                ok(null, if (o.status == 2) "已接单" else "已拒单")
            }
            "POST api/shopOrder/cancelOrder" -> {
                val o = order(me!!, r.int("id"))
                if (o.status !in 1..2) fail("该订单不能取消")
                o.event("商家取消订单", 6)
                ok(null, "订单已取消")
            }
            "POST api/shopOrder/finish" -> {
                val o = order(me!!, r.int("id"))
                if (o.status != 2) fail("该订单不能完成")
                o.event("订单已完成", 4)
                o.finishedAt = LocalDateTime.now()
                ok(null, "订单已完成")
            }
            "POST api/shopOrder/printOrder" -> {
                val o = order(me!!, r.int("id"))
                val shop = shop(me)
                if (shop.sn.isBlank()) fail("请先绑定打印机")
                shop.prints.add("订单${o.orderNumber} ${o.orderNo}")
                o.event("订单已打印")
                ok(null, "已发送打印")
            }
            "POST api/shopOrder/refund" -> {
                val o = order(me!!, r.int("id"))
                if (o.status != 9) fail("该订单没有待处理的退款")
                when (r.int("type")) {
                    1 -> {
                        o.refuseReason = r.str("reason").ifBlank { fail("请选择拒绝原因") }
                        o.event("商家拒绝退款：${o.refuseReason}", o.prevStatus)
                    }
                    2 -> o.event("商家同意退款", 10)
                    else -> fail("参数错误：type")
                }
                ok(null, if (o.status == 10) "已同意退款" else "已拒绝退款")
            }
            "POST api/shopOrder/refusalCause" -> ok(refusalCauses)
            "GET api/order/my/orderTrack" -> ok(order(me!!, r.int("id")).track.mapIndexed { i, (what, time) -> nameEntity(i + 1, what, time) })

            // Wallet
            "POST api/userInfo/horsemanInfo" -> ok(wallet(me!!))
            "GET api/balance/withdrawMoney" -> {
                val balance = wallet(me!!)["balances"] as Double
                ok(mapOf(
                    "price" to balance, "fee" to FEE, "actualPrice" to round2(balance - fee(balance)),
                    "aliType" to if (me.bankCard != null) 1 else 0, "bankCard" to (me.bankCard?.takeLast(4) ?: "")
                ))
            }
            "POST api/balance/addWithdrawMoney" -> {
                val price = r.str("price").toDoubleOrNull()?.takeIf { it > 0 }?.let { round2(it) } ?: fail("请输入正确的提现金额")
                if (me!!.bankCard == null) fail("请先绑定银行卡")
                if (price > wallet(me)["balances"] as Double) fail("提现金额不能大于可提现余额")
                me.withdrawals.add(Withdrawal(id(), price, fee(price)))
                ok(null, "提现申请已提交")
            }
            "POST api/balance/addBankCard" -> {
                val card = r.str("bankCard").replace(" ", "")
                if (r.str("account").isBlank()) fail("请输入持卡人姓名")
                if (!Regex("\\d{12,19}").matches(card)) fail("请输入正确的银行卡号")
                me!!.bankAccount = r.str("account")
                me.bankCard = card
                ok(null, "银行卡保存成功")
            }
            "GET api/balance/getBankCard" -> me!!.bankCard.let { card ->
                if (card == null) ok(null, "未绑定银行卡")
                else ok(mapOf("account" to me.bankAccount, "bankCard" to "**** **** **** " + card.takeLast(4), "bankCardAll" to card))
            }
            "GET api/balance/billDetail" -> {
                val income = orders.filter { it.merchantId == me!!.id && it.status == 4 }
                    .map { Triple(it.finishedAt!!.format(TIME), it.id, mapOf("name" to "订单收入 ${it.orderNo}", "price" to it.actualPrice, "status" to enumOf(1, "收入"), "type" to 1)) }
                val out = me!!.withdrawals.map { Triple(it.createTime, it.id, mapOf("name" to "提现到银行卡", "price" to it.price, "status" to enumOf(2, "支出"), "type" to 2)) }
                val list = when (r.int("type")) { 2 -> income; 3 -> out; else -> income + out }.sortedWith(compareByDescending<Triple<String, Int, Map<String, Any>>> { it.first }.thenByDescending { it.second })
                ok(page(list, r.int("pageNo")) { mapOf("createTime" to it.first, "id" to it.second) + it.third })
            }

            // Messages
            "GET api/order/my/message" -> ok(page(messages.filter { it.merchantId == me!!.id }.sortedByDescending { it.id }, r.int("pageNo")) {
                mapOf("content" to it.content, "createTime" to it.createTime, "id" to it.id, "orderId" to it.orderId, "type" to it.type, "isClick" to it.isClick)
            })
            "GET api/order/my/unreadMessage" -> ok(messages.count { it.merchantId == me!!.id && it.type == 1 && it.isClick == 0 })
            "GET api/order/my/setLock" -> {
                (messages.find { it.id == r.int("id") && it.merchantId == me!!.id } ?: fail("消息不存在")).isClick = 1
                ok(null, "已读")
            }
            else -> Res(404, "接口不存在：$key", null)
        }
    }

    // ---------------------------------------------------------------- helpers

    private fun byPhone(mobile: String) = merchants.find { it.mobile != null && it.mobile == mobile } ?: fail("该手机号未注册")

    private fun useCode(mobile: String, code: String) {
        if (code.isBlank() || codes[mobile] != code) fail("验证码错误")
        codes.remove(mobile)
    }

    private fun login(m: Merchant, message: String, token: String = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = m.id }) =
        Res(1000, message, loginData(m, token), token)

    private fun loginData(m: Merchant, token: String): Map<String, Any?> {
        val w = wallet(m)
        return mapOf(
            "openId" to (m.openId ?: ""), "unionId" to (m.unionId ?: ""), "status" to if (m.mobile != null) 1 else 0,
            "token" to token, "weChatToken" to "",
            "user" to mapOf(
                "authStatus" to enumOf(m.authStatus, AUTH_NAMES[m.authStatus] ?: ""), "balances" to w["balances"],
                "createTime" to m.createTime, "frozenBalances" to w["frozenBalances"], "headImage" to url(m.headImage), "id" to m.id,
                "isShopOpen" to m.isShopOpen, "mobile" to m.mobile, "name" to m.name, "passType" to if (m.password != null) 1 else 2,
                "schoolId" to m.schoolId.toString(), "schoolName" to (schools[m.schoolId] ?: ""),
                "sex" to enumOf(m.sex, listOf("未知", "男", "女").getOrElse(m.sex) { "未知" }), "type" to enumOf(3, "商家")
            )
        )
    }

    private fun authData(m: Merchant): Map<String, Any?> {
        val a = m.auth
        fun s(k: String) = a[k]?.toString() ?: ""
        fun i(k: String) = s(k).toDoubleOrNull()?.toInt() ?: 0
        return mapOf(
            "authStatus" to enumOf(m.authStatus, AUTH_NAMES[m.authStatus] ?: ""), "business" to categoryName(i("businessId")), "businessId" to i("businessId"),
            "businessLicense" to url(s("businessLicense")), "headImage" to url(m.headImage), "idCardBack" to url(s("idCardBack")),
            "idCardFront" to url(s("idCardFront")), "idCardNo" to s("idCardNo"), "ocrIdCardNo" to s("ocrIdCardNo"), "ocrTruename" to s("ocrTruename"),
            "reason" to m.reason, "shopAddress" to (addresses[i("shopAddressId")]?.second ?: ""), "shopDetailAddress" to s("shopDetailAddress"),
            "shopAddressId" to i("shopAddressId"), "shopImage" to url(s("shopImage")), "shopLogo" to url(s("shopLogo")), "shopName" to s("shopName"),
            "shopPhone" to s("shopPhone"), "studentCard" to url(s("studentCard")), "truename" to s("truename")
        )
    }

    /** Makes (or updates) the shop from the details the merchant submitted. */
    private fun openShop(m: Merchant) {
        val a = m.auth
        val shop = m.shop ?: Shop(id()).also { m.shop = it }
        shop.name = a["shopName"]?.toString() ?: ""
        shop.logo = a["shopLogo"]?.toString() ?: ""
        shop.phone = a["shopPhone"]?.toString() ?: ""
        shop.images = a["shopImage"]?.toString() ?: ""
        shop.detailAddress = a["shopDetailAddress"]?.toString() ?: ""
        shop.addressId = a["shopAddressId"]?.toString()?.toDoubleOrNull()?.toInt() ?: 0
        shop.businessId = a["businessId"]?.toString()?.toDoubleOrNull()?.toInt() ?: 0
    }

    private fun shop(m: Merchant) = m.shop ?: fail("店铺尚未通过审核")
    private fun myShop(m: Merchant, id: Int) = shop(m).takeIf { it.id == id } ?: fail("店铺不存在")
    private fun goods(shop: Shop, id: Int) = shop.goods.find { it.id == id } ?: fail("商品不存在")
    private fun order(m: Merchant, id: Int) = orders.find { it.id == id && it.merchantId == m.id } ?: fail("订单不存在")
    private fun category(id: Int) = business.values.firstNotNullOfOrNull { p -> p.second[id]?.let { p.first to it } }
    private fun categoryName(id: Int) = category(id)?.let { "${it.first}-${it.second}" } ?: ""
    private fun openStatus(shop: Shop) = enumOf(shop.openStatus, if (shop.openStatus == 1) "营业中" else "休息中")
    private fun enumOf(value: Int, name: String) = mapOf("value" to value, "name" to name)
    private fun nameEntity(id: Int, name: String, time: String = "", list: List<Any> = emptyList()) = mapOf("id" to id, "name" to name, "time" to time, "list" to list)
    private fun hash(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }.take(27)
    private fun fee(price: Double) = round2(price * FEE / 100)

    /** Stored paths ("files/..") become URLs of this server; comma-separated lists too. */
    private fun url(path: String) = path.split(",").joinToString(",") { if (it.startsWith("files/")) base + it else it }

    private fun store(r: Req): List<String> {
        val files = r.parts.filter { it.filename != null }.ifEmpty { fail("请选择要上传的文件") }
        return files.map { p ->
            val name = p.filename!!.substringAfterLast("/").ifBlank { "file" }
            val up = Upload(id(), name, p.type?.takeIf { it.startsWith("image/") } ?: URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream", p.bytes)
            uploads.add(up)
            base + "files/${up.id}/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20")
        }
    }

    /** Orders finished within the last [days] days. */
    private fun finished(m: Merchant, days: Long) = orders.filter { it.merchantId == m.id && it.status == 4 && it.finishedAt!!.isAfter(LocalDateTime.now().minusDays(days)) }

    private fun <T> page(list: List<T>, pageNo: Int, map: (T) -> Any?) =
        mapOf("list" to list.drop((pageNo - 1).coerceAtLeast(0) * 10).take(10).map(map), "totalPage" to maxOf(1, (list.size + 9) / 10))

    /** Income of finished orders, frozen while a refund of a finished order is pending, less withdrawals. */
    private fun wallet(m: Merchant): Map<String, Any> {
        val mine = orders.filter { it.merchantId == m.id }
        val done = mine.filter { it.status == 4 }
        val frozen = round2(mine.filter { it.status == 9 && it.prevStatus == 4 }.sumOf { it.actualPrice })
        val today = LocalDateTime.now().toLocalDate()
        return mapOf(
            "balances" to round2(done.sumOf { it.actualPrice } - m.withdrawals.sumOf { it.price }),
            "finishNumber" to done.size, "frozenBalances" to frozen,
            "todayBalances" to round2(done.filter { it.finishedAt!!.toLocalDate() == today }.sumOf { it.actualPrice }),
            "totalBalances" to round2(done.sumOf { it.actualPrice } + frozen)
        )
    }

    private fun categoryData(shop: Shop, c: Category): Map<String, Any> {
        val list = shop.goods.filter { it.categoryId == c.id }.sortedBy { it.sort }
        return mapOf("createTime" to c.createTime, "id" to c.id, "list" to list.map { goodsData(shop, it) }, "name" to c.name, "number" to list.size)
    }

    private fun goodsData(shop: Shop, g: Goods): Map<String, Any> {
        val merchant = merchants.find { it.shop === shop }
        val sales = if (merchant == null) 0 else finished(merchant, 30).sumOf { o -> o.items.filter { it.goodsId == g.id }.sumOf { it.number } }
        return mapOf(
            "createTime" to g.createTime, "id" to g.id, "image" to url(g.image), "introduce" to g.introduce, "monthSales" to sales,
            "name" to g.name, "parentId" to g.categoryId, "parentName" to (shop.categories.find { it.id == g.categoryId }?.name ?: ""),
            "price" to g.price, "type" to g.type
        )
    }

    private fun orderData(o: Order) = mapOf(
        "actualPrice" to o.actualPrice, "address" to o.address, "addressName" to o.addressName, "addressPhone" to o.addressPhone,
        "orderNumber" to o.orderNumber, "cartList" to o.items.map { mapOf("id" to it.goodsId, "image" to url(it.image), "name" to it.name, "number" to it.number, "price" to it.price) },
        "deliverPrice" to o.deliverPrice, "deliveryType" to if (o.isSelfHelp == 1) 2 else 1, "horsemanName" to "", "orderTime" to o.createTime,
        "horsemanPhone" to "", "id" to o.id, "isSelfHelp" to o.isSelfHelp, "orderNo" to o.orderNo,
        "orderStatus" to (ORDER_STATUS[o.status] ?: ("" to "")).let { mapOf("name" to it.first, "shopName" to it.second, "value" to o.status) },
        "refundReason" to o.refundReason, "refuseReason" to o.refuseReason, "remark" to o.remark,
        "shoppingCartPrice" to o.shoppingCartPrice, "statusTime" to o.statusTime, "totalPrice" to o.totalPrice
    )

    companion object {
        const val SEED_PHONE = "13800000001"
        /** Withdrawal fee, in percent. */
        const val FEE = 0.6
        /** Paths answered without a token. */
        private val OPEN = setOf(
            "api/login/getVerficationCode", "api/login/verificationMobile", "api/login/authCodeLogin", "api/login/passwordLogin",
            "api/login/register", "api/login/updatePassword", "api/login/weChatLogin", "api/login/bindingMobile",
            "api/config/schoolList", "api/config/businessList", "api/config/index", "api/config/getShopApk"
        )
        private val AUTH_NAMES = mapOf(1 to "可认证", 2 to "审核中", 3 to "已认证", 4 to "已拒绝")
        /** Order status value to (buyer's name, shop's name). */
        private val ORDER_STATUS = mapOf(
            1 to ("待接单" to "新订单"), 2 to ("商家已接单" to "已接单"), 4 to ("已完成" to "已完成"), 5 to ("商家已拒单" to "已拒单"),
            6 to ("已取消" to "已取消"), 9 to ("退款中" to "退款申请中"), 10 to ("已退款" to "已退款")
        )
        /** orderList type: 0 (or any other) all, 1 new, 2 accepted, 3 finished, 4 after-sale (refunds), 5 refused or cancelled. */
        private val ORDER_TYPES = mapOf(1 to listOf(1), 2 to listOf(2), 3 to listOf(4), 4 to listOf(9, 10), 5 to listOf(5, 6))
    }
}
