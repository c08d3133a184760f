/*
 * Declares the app's Retrofit endpoints as suspend functions, so each call must run inside a
 * coroutine and returns the reply already converted into a BaseResultEntity with a typed payload.
 * Paths resolve against whatever base URL the Retrofit instance is built with. Simple values go
 * out as URL query parameters, even on POST. Structured data is sent as a RequestBody that the
 * caller builds, and files are sent as multipart parts that the caller also builds.
 */
package com.valtabex.android.babyhome_merchant.api

import com.valtabex.android.common.entity.ApkEntity
import com.valtabex.android.common.entity.NameEntity

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ApiService {

    /**
     * 用户:
     */

    /**
     * 获取配置
     */
    @GET("api/config/index")
    suspend fun getConfig(): BaseResultEntity<ConfigEntity>

    /**
     * 刷新信息
     */
    @GET("api/userInfo/refreshInfo")
    suspend fun refreshInfo(): BaseResultEntity<LoginEntity>

    /**
     * 修改用户信息
     */
    @POST("api/user/updateUserInfo")
    suspend fun updateUserInfo(@Body user: RequestBody): BaseResultEntity<Any>

    //更新用户手机号
    @POST("api/user/updateUserMobile")
    suspend fun updateUserMobile(@Body user: RequestBody): BaseResultEntity<Any>

    /**
     * Phone, auth code and type travel in the URL query rather than in a body, so this POST sends
     * no request body of its own.
     */
    @POST("api/userInfo/updatePhone")
    suspend fun updatePhone(@Query("phone") mobile: String, @Query("authCode") authCode: String, @Query("type") type: Int): BaseResultEntity<Any>

    /*
    * 修改密码
    * */
    @POST("api/login/updatePassword")
    suspend fun updatePassword(@Body user: RequestBody): BaseResultEntity<Any>

    /**
     * A POST with no parameters at all, whose payload is parsed as StoreMoneyEntity.
     */
    @POST("api/userInfo/horsemanInfo")
    suspend fun getHorsemanInfo(): BaseResultEntity<StoreMoneyEntity>

    /**
     * Mixes a multipart file part with a query parameter. The annotation gives the part no name,
     * so the caller's MultipartBody.Part must carry its own form-data name and filename.
     */
    @Multipart
    @POST("api/upload/OCRImage")
    suspend fun uploadOCRImage(@Part body: MultipartBody.Part,@Query("type")type: Int): BaseResultEntity<OCRImageEntity>

    @GET("api/userInfo/auth/getAuth")
    suspend fun getAuth(): BaseResultEntity<AuthEntity>

    /**
     * The caller must build the whole RequestBody, including its media type; Retrofit sends it as
     * is.
     */
    @POST("api/userInfo/auth/addAuth")
    suspend fun addAuth(@Body info: RequestBody): BaseResultEntity<Any>

    /**
     * 上传文件接口
     */
    @Multipart
    @POST("api/upload/uploadImage")
    suspend fun uploadImage(@Part body: MultipartBody.Part): BaseResultEntity<String>

    /**
     * Each element of the list becomes its own part of one multipart request, yet the reply
     * carries a single String payload.
     */
    @Multipart
    @POST("api/upload/uploadImages")
    suspend fun uploadImages(@Part body: List<MultipartBody.Part>): BaseResultEntity<String>

    /*****************************************************APP*********************************************************/
    /**
     * 门店信息
     */
    @GET("api/goods/shop/shopDetail")
    suspend fun getShopDetail(): BaseResultEntity<StoreDetailsEntity>

    /**
     * A GET for the goods configuration, whose payload is parsed as StoreInfoEntity.
     */
    @GET("api/goods/goodsConfig")
    suspend fun getGoodsConfig(): BaseResultEntity<StoreInfoEntity>

    /**
     * Only the integer type is sent. Nothing here gives its values a meaning, so callers must pass
     * what the server expects.
     */
    @POST("api/goods/setOpen")
    suspend fun setStoreOrderOpen(@Query("type") type: Int): BaseResultEntity<Any>

    /**
     * Price is a String, so it reaches the URL exactly as the caller formats it, with no numeric
     * conversion.
     */
    @POST("api/goods/setStartPrice")
    suspend fun setStartPrice(@Query("price") price: String): BaseResultEntity<Any>

    /**
     * Like setStoreOrderOpen, the only argument is an integer type passed through untouched.
     */
    @POST("api/goods/setStatus")
    suspend fun setStoreStatus(@Query("type") type: Int): BaseResultEntity<Any>

    /**
     * All three values, including the free-text content, are encoded into the URL query.
     */
    @POST("api/goods/updateNotice")
    suspend fun updateNotice(@Query("id") id: Int, @Query("type") type: Int, @Query("content") content: String): BaseResultEntity<Any>

    /**
     * Retrofit leaves any null query parameter out of the URL. Passing null for day, startTime or
     * endTime therefore omits that field instead of sending an empty value.
     */
    @POST("api/goods/updateTime")
    suspend fun updateTime(@Query("id") id: Int, @Query("day") day: String?, @Query("startTime") startTime: String?, @Query("endTime") endTime: String?): BaseResultEntity<Any>

    /**
     * A POST with no arguments whose payload is left untyped as Any.
     */
    @POST("api/goods/inspectPrinter")
    suspend fun inspectPrinter(): BaseResultEntity<Any>

    /**
     * Both sn and key are sent as query parameters and become part of the request URL.
     */
    @POST("api/goods/updateSn")
    suspend fun updateSn(@Query("sn") sn: String, @Query("key") key: String): BaseResultEntity<Any>

    /**
     * 商品类别
     */
    @GET("api/goods/goodsCategory/list")
    suspend fun getGoodsCategoryList(): BaseResultEntity<List<GoodsCategoryEntity>>

    /**
     * Although it sits under the category path, the payload is parsed as a single GoodsEntity.
     */
    @POST("api/goods/goodsCategory/detail")
    suspend fun getGoodsDetails(@Query("id") id: Int): BaseResultEntity<GoodsEntity>

    /**
     * A null id drops the id parameter from the URL entirely. A non-null id is sent alongside the
     * name.
     */
    @POST("api/goods/goodsCategory/add")
    suspend fun addGoodsCategory(@Query("id") id: Int?, @Query("name") name: String): BaseResultEntity<Any>

    @POST("api/goods/goodsCategory/delete")
    suspend fun deleteGoodsCategory(@Query("id") id: Int): BaseResultEntity<Any>

    @POST("api/goods/goods/add")
    suspend fun addGoods(@Body info: RequestBody): BaseResultEntity<Any>

    @POST("api/goods/goods/delete")
    suspend fun deleteGoods(@Query("id") id: Int): BaseResultEntity<Any>

    @POST("api/goods/goods/upAndDown")
    suspend fun upAndDown(@Query("id") id: Int, @Query("type") type: Int): BaseResultEntity<Any>

    /**
     * Returns the list of goods found for the given id as the payload.
     */
    @GET("api/goods/goods/findbyIdList")
    suspend fun getCategoryGoodsList(@Query("id") id: Int): BaseResultEntity<List<GoodsEntity>>

    /**
     * All ids go in one query value, so callers must join them into a single String themselves.
     * The server receives them in the order they are joined.
     */
    @POST("api/goods/goods/sort")
    suspend fun sortGoods(@Query("ids") ids: String): BaseResultEntity<Any>

    //订单
    @GET("api/shopOrder/orderList")
    suspend fun getOrderList(@Query("pageNo") pageNo: Int, @Query("type") type: Int): BaseResultEntity<PageEntity<OrderEntity>>

    @POST("api/shopOrder/printOrder")
    suspend fun printOrder(@Query("id") id: Int): BaseResultEntity<Any>

    @POST("api/shopOrder/refuseOrAccept")
    suspend fun refuseOrAccept(@Query("id") id: Int, @Query("type") type: Int): BaseResultEntity<Any>

    /**
     * With a null reason the parameter is omitted from the URL, so only id and type are sent.
     */
    @POST("api/shopOrder/refund")
    suspend fun refund(@Query("id") id: Int, @Query("type") type: Int, @Query("reason") reason: String?): BaseResultEntity<Any>

    /**
     * A POST with no arguments that returns a list of plain strings as its payload.
     */
    @POST("api/shopOrder/refusalCause")
    suspend fun refusalCause(): BaseResultEntity<List<String>>

    @POST("api/shopOrder/finish")
    suspend fun finishOrder(@Query("id") id: Int): BaseResultEntity<Any>

    @POST("api/shopOrder/cancelOrder")
    suspend fun cancelOrder(@Query("id") id: Int, @Query("type") type: Int): BaseResultEntity<Any>

    @POST("api/userInfo/feedBack")
    suspend fun feedBack(@Body info: RequestBody): BaseResultEntity<Any>

    @POST("api/userInfo/cancellationUser")
    suspend fun cancellationUser(): BaseResultEntity<Any>

    /**
     * 钱包
     */
    @POST("api/balance/addWithdrawMoney")
    suspend fun addWithdrawMoney(@Body info: RequestBody): BaseResultEntity<Any>

    @GET("api/balance/withdrawMoney")
    suspend fun withdrawMoney(): BaseResultEntity<WithdrawMoneyEntity>

    /**
     * Account and card number are sent as query parameters, so they appear in the request URL.
     */
    @POST("api/balance/addBankCard")
    suspend fun addBankCard(@Query("account") account: String,@Query("bankCard") bankCard: String): BaseResultEntity<Any>

    @GET("api/balance/getBankCard")
    suspend fun getBankCard(): BaseResultEntity<BankCardEntity>

    /**
     * Paged by pageNo and filtered by type. The payload wraps one page of BillEntity items.
     */
    @GET("api/balance/billDetail")
    suspend fun getBillDetail(@Query("pageNo") pageNo: Int, @Query("type") type: Int): BaseResultEntity<PageEntity<BillEntity>>

    @GET("api/config/getShopApk")
    suspend fun getShopApk(): BaseResultEntity<ApkEntity>

    @GET("api/order/my/orderTrack")
    suspend fun orderTrack(@Query("id") id: Int): BaseResultEntity<List<NameEntity>>

    /**
     * Paged by pageNo only, returning one page of MessageEntity items.
     */
    @GET("api/order/my/message")
    suspend fun getMessageList(@Query("pageNo") pageNo: Int): BaseResultEntity<PageEntity<MessageEntity>>

    /**
     * The payload type is Int?, so callers must handle a null count as well as a number.
     */
    @GET("api/order/my/unreadMessage")
    suspend fun unreadMessage(): BaseResultEntity<Int?>

    /**
     * The leading slash makes Retrofit resolve this path from the host root rather than relative
     * to any path in the base URL.
     */
    @GET("/api/order/my/setLock")
    suspend fun setLock(@Query("id") id: Int): BaseResultEntity<Any>

    @GET("api/address/shop/addressDetailList")
    suspend fun getAddressList(): BaseResultEntity<List<NameEntity>>

}
