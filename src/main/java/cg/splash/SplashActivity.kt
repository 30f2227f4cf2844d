/*
 * Stacks a game player view and an inflated splash layout in one FrameLayout, then removes the
 * splash to reveal the player. One lazily created, synchronized instance keeps the activity and
 * container passed to showSplashLayout, so hideSplash can reach them later from any thread.
 * showSplashLayout must therefore run first, or the !! dereferences in hideSplash throw.
 */
package cg.splash

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import kotlin.LazyThreadSafetyMode

class SplashActivity {

    companion object {
        /**
         * Child indices for the container: FrameLayout draws later children above earlier ones, so
         * the splash at 1 covers the player at 0.
         */
        private const val INDEX_UNITY = 0
        private const val INDEX_SPLASH = 1

        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SplashActivity()
        }
    }

    private var mActivity: AppCompatActivity? = null
    private var mLayoutContainer: FrameLayout? = null

    fun showSplashLayout(activity: AppCompatActivity, layoutContainer: FrameLayout, unityPlayer: View) {
        this.mActivity = activity
        this.mLayoutContainer = layoutContainer

        val view = LayoutInflater.from(activity).inflate(R.layout.activity_splash, null)
        mLayoutContainer!!.addView(unityPlayer, INDEX_UNITY, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        mLayoutContainer!!.addView(view, INDEX_SPLASH, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun hideSplash() {
        mActivity!!.runOnUiThread {
            // Removes whatever child sits at index 1. This is the splash only while the container
            // still holds just the two views added above.
            mLayoutContainer!!.removeViewAt(INDEX_SPLASH)
        }
    }
}
