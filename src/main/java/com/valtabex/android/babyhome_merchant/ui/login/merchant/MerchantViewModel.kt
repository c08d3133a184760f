/*
 * Wraps merchant-verification API calls: loading the address list, uploading a photo for OCR,
 * submitting verification data and reading it back. Each method launches a coroutine in
 * viewModelScope, calls the shared API service and passes the response to the caller's callback.
 * If a request throws, requestErrorHandler receives the exception and the callback is skipped. The
 * calls are independent of each other.
 */
package com.valtabex.android.babyhome_merchant.ui.login.merchant

import androidx.lifecycle.viewModelScope
import com.valtabex.android.babyhome_merchant.AppViewModel
import com.valtabex.android.babyhome_merchant.api.ApiServiceClient
import com.valtabex.android.babyhome_merchant.api.AuthEntity
import com.valtabex.android.babyhome_merchant.api.BaseResultEntity
import com.valtabex.android.babyhome_merchant.api.OCRImageEntity
import com.valtabex.android.common.entity.NameEntity
import com.valtabex.android.common.photoToMultipartBodyParts
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.valtabex.android.common.requestErrorHandler
import kotlinx.coroutines.launch
import okhttp3.RequestBody

class MerchantViewModel : AppViewModel() {
    fun getAddressList(func: (result: List<NameEntity>) -> Unit) {
        // viewModelScope cancels the coroutine when this ViewModel is cleared, so a late response
        // never reaches the callback.
        viewModelScope.launch(requestErrorHandler) {
            val apiService = ApiServiceClient.apiService
            func(apiService.getAddressList().data)
        }
    }

    fun  uploadOCRImage(photo: Photo, type: Int,
        func: (result: OCRImageEntity) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            val apiService = ApiServiceClient.apiService
            // The photo becomes multipart parts before upload, and type is passed through
            // unchanged.
            func(apiService.uploadOCRImage(photoToMultipartBodyParts(photo), type).data)
        }
    }
    fun  addAuth(requestBody: RequestBody,
        func: (result: BaseResultEntity<Any>) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            val apiService = ApiServiceClient.apiService
            // Here the whole response wrapper goes to the callback, not just its data field.
            func(apiService.addAuth(requestBody))
        }
    }
    fun  getAuthInfo(
        func: (result: AuthEntity) -> Unit) {
        viewModelScope.launch(requestErrorHandler) {
            val apiService = ApiServiceClient.apiService
            func(apiService.getAuth().data)
        }
    }
}
