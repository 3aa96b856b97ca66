/*
 * Launches the app from a cold start in two tests, each run after AppDriver.boot(). A fresh store
 * goes from the splash to a language dialog and then to the landing list. A signed-in store passes
 * one started screen before reaching HomeActivity. Each screen reached is saved with shot under a
 * numbered name.
 */
package com.dortevik

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.AppDriver.app
import com.dortevik.AppDriver.follow
import com.dortevik.AppDriver.launch
import com.dortevik.AppDriver.runUntil
import com.dortevik.AppDriver.shot
import com.dortevik.home.HomeActivity
import com.dortevik.home.HomeFragment
import com.dortevik.logInSignUp.LogInAndSignUp
import com.dortevik.utils.SessionMgmt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start: the app launched as the launcher launches it, through the manifest's MAIN/LAUNCHER
 * intent, against the replacement server; a PNG of each screen it reaches goes to target/screens.
 * `scripts/start.sh` runs this class.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartAppTest {
    @Before fun boot() = AppDriver.boot()

    @Test
    fun cleanStoreShowsSplashThenTheLanguageChoiceThenTheLandingListOfUsers() {
        val splash = launch()
        shot(splash, "1-splash")
        // The language choice is a dialog, not an activity, so the test polls for it and passes it
        // to shot.
        assertTrue(runUntil(5000) { ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog()
        shot(splash, "2-language", dialog)
        // Picking adapter position 0 and confirming is what makes keyLanguage read "1" at the end.
        dialog.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        dialog.findViewById<View>(R.id.mBtConfirm).performClick()
        val landing = follow() as LogInAndSignUp
        assertTrue(runUntil(20000) { (landing.findViewById<RecyclerView>(R.id.girlList)?.adapter?.itemCount ?: 0) > 0 })
        // A condition that is always false just lets 1000 ms of loop time pass, so the loaded list
        // draws before the shot.
        runUntil(1000) { false }
        shot(landing, "3-landing")
        assertEquals("1", SessionMgmt(app).keyLanguage)
    }

    @Test
    fun storedSignedInUserReachesTheFirstHomeTab() {
        AppDriver.signIn()
        launch()
        // The first screen started after the splash is skipped; only the second is cast to
        // HomeActivity.
        follow()
        val home = follow() as HomeActivity
        // Tag "0" is the first tab, which must be resumed and be a HomeFragment.
        assertTrue(runUntil(20000) { home.supportFragmentManager.findFragmentByTag("0")?.isResumed == true })
        runUntil(2000) { false }
        assertTrue(home.supportFragmentManager.findFragmentByTag("0") is HomeFragment)
        shot(home, "4-home")
    }
}
