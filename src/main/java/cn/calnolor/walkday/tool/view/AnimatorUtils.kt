/*
 * Starts an endless animation that moves a view up and down and shrinks it to 80% in 1.5 s cycles
 * after a 100 ms delay; the AnimatorSet is local, so nothing here can stop it later.
 */
package cn.calnolor.walkday.tool.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.View

/**
 * The endless bobbing of the home screen's floating icons and bubbles; level (or direction, ±1)
 * scales and signs the swing.
 */
class AnimatorUtils {

    @SuppressLint("NewApi")
    fun floatAnim(view: View, level: Int) {
        // 往返
        val animatorSet = AnimatorSet()
        val translationXAnim = ObjectAnimator.ofFloat(view, "translationX", level * -6f, level * 6f, level * -6f)
        translationXAnim.duration = 1500
        translationXAnim.repeatCount = ValueAnimator.INFINITE
        // Going -3·level → 3·level → -3·level px ends each cycle where it began, so the restart is
        // seamless; level 2 swings between -6 and 6 px, and a negative level flips the direction.
        val translationYAnim = ObjectAnimator.ofFloat(view, "translationY", level * -3f, level * 3f, level * -3f)
        translationYAnim.duration = 1500
        translationYAnim.repeatCount = ValueAnimator.INFINITE
        val scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.8f)
        scaleXAnim.duration = 1500
        scaleXAnim.repeatCount = ValueAnimator.INFINITE
        val scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.8f)
        scaleYAnim.duration = 1500
        scaleYAnim.repeatCount = ValueAnimator.INFINITE
        animatorSet.playTogether(translationYAnim, scaleXAnim, scaleYAnim)
        animatorSet.startDelay = 100
        animatorSet.start()
    }
}
