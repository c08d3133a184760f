/*
 * String-taking callback whose invoke body is empty, so calls do nothing.
 */
package com.valtabex.android.common

internal object ViewSaveToImageCallback : (String) -> Unit {
    override fun invoke(it: String) {

    }
}
