/*
 * Supplies the in and out animations for an AnyLayer layer by delegating to AnimatorHelper's
 * bottom slide animators for the given target view.
 */
package com.valtabex.android.common

import android.animation.Animator
import android.view.View
import per.goweii.anylayer.AnimatorHelper
import per.goweii.anylayer.Layer

class BottomSlideAnimator : Layer.AnimatorCreator {
    override fun createInAnimator(target: View): Animator {
        return AnimatorHelper.createBottomInAnim(target)
    }

    override fun createOutAnimator(target: View): Animator {
        return AnimatorHelper.createBottomOutAnim(target)
    }
}
