// Stand-in for CretinAutoUpdate's DownloadInfo: the newer version on offer (URL, size, code, name, forced flag, log).
package com.cretin.www.cretinautoupdatelibrary.model

import java.io.Serializable

class DownloadInfo : Serializable {
    internal var url = ""
    internal var size = 0L
    internal var versionCode = 0
    internal var versionName = ""

    // 1 forces the update: no way to decline it.
    internal var forceFlag = 0
    internal var log = ""

    fun setApkUrl(apkUrl: String) = apply { url = apkUrl }

    fun setFileSize(fileSize: Long) = apply { size = fileSize }

    fun setProdVersionCode(code: Int) = apply { versionCode = code }

    fun setProdVersionName(name: String) = apply { versionName = name }

    fun setForceUpdateFlag(flag: Int) = apply { forceFlag = flag }

    fun setUpdateLog(updateLog: String) = apply { log = updateLog }
}
