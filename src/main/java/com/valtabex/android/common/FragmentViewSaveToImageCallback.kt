/*
 * No-argument callback whose empty invoke body makes calling it do nothing.
 */
package com.valtabex.android.common

internal object FragmentViewSaveToImageCallback : () -> Unit {
    override fun invoke() {
    }
}
