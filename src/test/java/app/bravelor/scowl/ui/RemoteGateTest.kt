package app.bravelor.scowl.ui

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import app.scowl.bravelor.hy.R

import com.adjust.sdk.Adjust
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RemoteGateTest {
    @After
    fun clearServer() = FirebaseRemoteConfig.SERVER_VALUES.clear()

    @Test
    fun aUrlWaitsForTheAdjustIdThenOpensItInBlankActivity() {
        FirebaseRemoteConfig.SERVER_VALUES["fruit"] = "https://offers.example/landing"
        val activity = launch()
        // The listener polls on a timer in real time: first after a second
        assertTrue(await { shadowOf(activity).peekNextStartedActivity() != null })

        val expected = "https://offers.example/landing?clickid=" + Adjust.getAdid()
        val saved = activity.getSharedPreferences("saved_text", Context.MODE_PRIVATE).getString("RESPONSE", null)
        assertEquals(expected, saved)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pauseView)!!.visibility)
        assertTrue(activity.isFinishing)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(BlankActivity::class.java.name, intent.component!!.className)
        val blank = Robolectric.buildActivity(BlankActivity::class.java, intent).setup().get()
        val webView = blank.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        assertEquals(expected, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun defaultsAnEmptyValueOrGoogleKeepTheGallery() {
        for (server in listOf(null, "", "google.com")) {
            server?.let { FirebaseRemoteConfig.SERVER_VALUES["fruit"] = it }
            val activity = launch()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(View.GONE, activity.findViewById<View>(R.id.pauseView)!!.visibility)
            assertFalse(activity.isFinishing)
            assertNull(shadowOf(activity).nextStartedActivity)
        }
    }
}
