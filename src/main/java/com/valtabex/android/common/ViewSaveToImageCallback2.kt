package com.valtabex.android.common

/**
 * Does nothing when invoked, so passing it triggers no follow-up.
 */
internal object ViewSaveToImageCallback2 : () -> Unit {
    override fun invoke() {
    }
}
