package app.bravelor.scowl.ui

import android.os.Looper
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import app.scowl.bravelor.hy.R

import com.google.firebase.FirebaseApp

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

// Launches MainActivity as the system would; FirebaseApp keeps its app statically, so a new one is
// made for this test's application
fun launch(): MainActivity {
    FirebaseApp.clearInstancesForTest()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

// The wallpapers load on the IO dispatcher and Glide decodes on its own threads, both in real time:
// runs the main looper until the current page's imgPhoto holds a drawable (10 s at most)
fun settle(activity: MainActivity): ImageView? {
    val pager = activity.findViewById<ViewPager2>(R.id.listPhotos)!!
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)
        val image = page?.itemView?.findViewById<ImageView>(R.id.imgPhoto)
        if (image?.drawable != null) return image
        Thread.sleep(50)
    }
    return null
}
