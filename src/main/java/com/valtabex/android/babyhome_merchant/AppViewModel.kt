/*
 * Wraps the app's backend requests so a screen can start one and get the result through a
 * callback. Each method launches a coroutine in viewModelScope with requestErrorHandler as its
 * exception handler and calls ApiServiceClient.apiService. It then passes either the whole
 * BaseResultEntity or only its data to the callback. If the request throws, the callback is
 * skipped and requestErrorHandler receives the exception. Because viewModelScope runs on the main
 * dispatcher, callbacks run on the main thread, and launches end when the ViewModel is cleared.
 */
package com.valtabex.android.babyhome_merchant

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valtabex.android.babyhome_merchant.api.ApiServiceClient
import com.valtabex.android.babyhome_merchant.api.BaseResultEntity
import com.valtabex.android.babyhome_merchant.api.ConfigEntity
import com.valtabex.android.babyhome_merchant.api.LoginEntity
import com.valtabex.android.babyhome_merchant.api.MessageEntity
import com.valtabex.android.babyhome_merchant.api.PageEntity
import com.valtabex.android.common.entity.ApkEntity
import com.valtabex.android.common.filesToMultipartBodyParts
import com.valtabex.android.common.photoToMultipartBodyParts
import com.valtabex.android.common.photosToMultipartBodyParts
import com.valtabex.android.common.toRequestBody
import com.valtabex.android.common.uriToMultipartBodyParts
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.valtabex.android.common.requestErrorHandler
import kotlinx.coroutines.launch

/**
 * Open so other ViewModels can extend it and inherit these request helpers; it keeps no state of
 * its own.
 */
open class AppViewModel : ViewModel() {

    fun uploadImage(photo: Photo, func: (String) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            //  构建要上传的文件
            val filesToUpload = photoToMultipartBodyParts(photo)
            // The photo is first turned into multipart parts, and only the server's data string
            // reaches the callback.
            func(ApiServiceClient.apiService.uploadImage(filesToUpload).data)
        }
    }

    fun uploadImage(uri: Uri, func: (String) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            //  构建要上传的文件
            val filesToUpload = uriToMultipartBodyParts(uri)
            func(ApiServiceClient.apiService.uploadImage(filesToUpload).data)
        }
    }

    /**
     * Uses the same uploadImages endpoint as uploadImageList but converts Photo objects rather
     * than path strings.
     */
    fun uploadImages(photos: java.util.ArrayList<Photo>, func: (List<String>) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            //  构建要上传的文件
            val filesToUpload = photosToMultipartBodyParts(photos)
            // The server returns one comma-joined string, which is split here: "a,b" gives
            // ["a","b"], and an empty string gives a one-element list holding "".
            func(ApiServiceClient.apiService.uploadImages(filesToUpload).data.split(","))
        }
    }

    fun uploadImageList(paths: java.util.ArrayList<String>, func: (String) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            //  构建要上传的文件
            val filesToUpload = filesToMultipartBodyParts(paths)
            // Unlike uploadImages, the comma-joined string is handed over unsplit, so the caller
            // must split it if needed.
            func(ApiServiceClient.apiService.uploadImages(filesToUpload).data)
        }
    }

    /**
     * 获取拒绝原因
     * @param func Function1<List<String>, Unit>
     */
    fun refusalCause(func: (List<String>) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            func(ApiServiceClient.apiService.refusalCause().data)
        }
    }

    /**
     * 更新打印机的sn和key
     * @param sn String
     * @param key String
     * @param func Function1<BaseResultEntity<Any>, Unit>
     */
    fun updateSn(sn: String, key: String, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            // Passes the whole BaseResultEntity rather than data, so the caller can inspect the
            // full response, not just its payload.
            func(ApiServiceClient.apiService.updateSn(sn, key))
        }
    }

    /**
     * 测试打印
     * @param func Function1<BaseResultEntity<Any>, Unit>
     */
    fun inspectPrinter(func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            func(ApiServiceClient.apiService.inspectPrinter())
        }
    }

    /**
     * 获取未读消息数量
     * @param func Function1<Int?, Unit>
     */
    fun unreadMessage(func: (Int?) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            // The callback takes Int? because data may be null, and callers must handle that case.
            func(ApiServiceClient.apiService.unreadMessage().data)
        }
    }

    /**
     * 获取消息列表
     * @param pageNo Int
     * @param func Function1<PageEntity<MessageEntity>, Unit>
     */
    fun getMessageList(pageNo: Int, func: (PageEntity<MessageEntity>) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            // pageNo is forwarded unchanged; the caller tracks which page comes next.
            func(ApiServiceClient.apiService.getMessageList(pageNo).data)
        }
    }

    fun getConfig(func: (ConfigEntity) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            func(ApiServiceClient.apiService.getConfig().data)
        }
    }

    /**
     * 刷新用户信息
     * @param func Function1<BaseResultEntity<LoginEntity>, Unit>
     */
    fun refreshInfo(func: (BaseResultEntity<LoginEntity>) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            func(ApiServiceClient.apiService.refreshInfo())
        }
    }

    /**
     * 意见反馈
     * @param content String
     * @param func Function1<BaseResultEntity<Any>, Unit>
     */
    fun feedBack(content: String, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            // The feedback text is sent as a request body built from a map with the single key
            // "content".
            func(ApiServiceClient.apiService.feedBack(toRequestBody(mapOf("content" to content))))
        }
    }

    /**
     * 注销账号
     * @param func Function1<BaseResultEntity<Any>, Unit>
     */
    fun cancellationUser(func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            func(ApiServiceClient.apiService.cancellationUser())
        }
    }

    fun updatePhone(mobile: String, authCode: String, func: (BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            // The third argument is fixed at 2 on every call; only mobile and authCode vary.
            func(ApiServiceClient.apiService.updatePhone(mobile, authCode, 2))
        }
    }

    /**
     * 获取商家最新的apk
     * @param func Function1<ApkEntity, Unit>
     */
    fun getShopApk(func: (ApkEntity) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            func(ApiServiceClient.apiService.getShopApk().data)
        }
    }
    fun setLock(id: Int,func: (BaseResultEntity<Any>) -> Unit){
        viewModelScope.launch(requestErrorHandler) {
            // id is forwarded as given, and the full result goes to the callback.
            func(ApiServiceClient.apiService.setLock(id))
        }
    }
}
