package wallpapers.app.gallery.data

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import app.photo.gate.source.PhotoSource
import app.scowl.bravelor.hy.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The wallpapers are the drawables listed in the wallpapers array; bitmaps load as BitmapDrawables
class PhotoRepositoryImpl(private val context: Context, private val resources: Resources) : PhotoSource {
    override suspend fun loadPhotos(): List<Drawable> = withContext(Dispatchers.IO) {
        val ids = resources.obtainTypedArray(R.array.wallpapers)
        val photos = List(ids.length()) { ContextCompat.getDrawable(context, ids.getResourceId(it, 0))!! }
        ids.recycle()
        photos
    }
}
