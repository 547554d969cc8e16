package app.bravelor.scowl.ui

import android.os.Looper
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import app.scowl.bravelor.hy.R

import com.google.firebase.FirebaseApp

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

// Launches MainActivity as the system would. FirebaseApp and FileProvider keep state statically that
// points at an earlier test's application and folders: it is cleared first.
fun launch(): MainActivity {
    FirebaseApp.clearInstancesForTest()
    FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<Any, Any>())
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

// The IO dispatcher and Glide work on real threads: runs the main looper until done() holds (10 s at most)
fun await(done: () -> Boolean): Boolean {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(50)
    }
    return false
}

// The current page's imgPhoto once it holds a drawable, or null
fun settle(activity: MainActivity): ImageView? {
    val pager = activity.findViewById<ViewPager2>(R.id.listPhotos)!!
    var image: ImageView? = null
    val shown = await {
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)
        image = page?.itemView?.findViewById(R.id.imgPhoto)
        image?.drawable != null
    }
    return if (shown) image else null
}

fun snackbarText(activity: MainActivity): String? =
    activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
