package app.bravelor.scowl.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View

import androidx.viewpager2.widget.ViewPager2

import app.scowl.bravelor.hy.R

import java.io.File
import java.time.Duration

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

// The README's start command: Robolectric stands in for the device, launches MainActivity, prints
// what the screen shows and saves a screenshot to target/start-screenshot.png. Not part of the test run.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val activity = launch()
        val image = settle(activity)
        val decor = activity.window.decorView
        val screen = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        // Glide's cross-fade starts at the first draw
        decor.draw(Canvas(screen))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        decor.draw(Canvas(screen))
        val pager = activity.findViewById<ViewPager2>(R.id.listPhotos)!!
        println("pages in listPhotos: " + pager.adapter?.itemCount)
        println("current page: " + pager.currentItem)
        println("pauseView gone: " + (activity.findViewById<View>(R.id.pauseView)!!.visibility == View.GONE))
        println("imgPhoto holds a drawable: " + (image?.drawable != null))
        val file = File("target/start-screenshot.png")
        file.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + file.absolutePath)
    }
}
