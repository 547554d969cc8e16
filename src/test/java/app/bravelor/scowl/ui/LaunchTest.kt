package app.bravelor.scowl.ui

import android.graphics.drawable.BitmapDrawable
import android.view.View

import androidx.viewpager2.widget.ViewPager2

import app.scowl.bravelor.hy.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launchShowsEachWallpaperAndDropsThePauseView() {
        val activity = launch()
        val image = settle(activity)

        val wallpapers = activity.resources.obtainTypedArray(R.array.wallpapers)
        assertEquals(wallpapers.length(), activity.photoAdapter.photos.size)
        assertTrue(activity.photoAdapter.photos.all { it is BitmapDrawable })
        assertEquals(3, activity.findViewById<ViewPager2>(R.id.listPhotos)!!.adapter!!.itemCount)
        assertNotNull(image)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pauseView)!!.visibility)
    }
}
