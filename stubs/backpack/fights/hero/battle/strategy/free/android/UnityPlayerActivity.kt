/*
 * Stand-in for the activity that the Unity engine's export generates: an AppCompatActivity that
 * creates the player view in onCreate for its subclasses to place.
 */
package backpack.fights.hero.battle.strategy.free.android

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.unity3d.player.UnityPlayer

open class UnityPlayerActivity : AppCompatActivity() {
    protected lateinit var mUnityPlayer: UnityPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mUnityPlayer = UnityPlayer(this)
    }
}
