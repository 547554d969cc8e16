/*
 * Shows a pager of photos and lets the user share, save or set as wallpaper whichever photo is on
 * screen, or page left and right. On creation it starts a Firebase Remote Config fetch and loads
 * photos from a PhotoSource into the adapter in a coroutine. Every photo action reads
 * `photoAdapter.photos` at the pager's `currentItem` and needs that entry to be a BitmapDrawable.
 * Saving goes through PhotoPagerClickListener, which checks the storage permission first. The save
 * then runs either at once through the companion helper or later from onRequestPermissionsResult.
 */
package app.bravelor.scowl.ui

import android.app.WallpaperManager
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2

import app.photo.gallery.PhotoAdapter
import app.photo.gate.RemoteFetchListener
import app.photo.gate.source.PhotoSource
import app.scowl.bravelor.hy.R

import com.github.loadingview.LoadingView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import wallpapers.app.gallery.data.PhotoRepositoryImpl

class MainActivity : AppCompatActivity() {
    /**
     * Single shared photo list; the pager displays it and every button handler indexes it by the
     * pager position.
     */
    val photoAdapter = PhotoAdapter()
    /**
     * PhotoPagerClickListener passes this code when requesting permission, and
     * onRequestPermissionsResult only reacts to the same value.
     */
    val permissionRequestCode = 1
    @JvmField var adid: String? = null
    @JvmField val savedTextKey = "saved_text"

    companion object {
        /**
         * Entry point PhotoPagerClickListener uses for action 0 once WRITE_EXTERNAL_STORAGE is
         * already granted.
         */
        @JvmStatic
        fun savePhotoIfPermitted(activity: MainActivity) {
            activity.savePhoto()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<LoadingView>(R.id.loadingView).start()

        FirebaseApp.initializeApp(this)
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // Minimum fetch interval in seconds, so a fetched config is reused for an hour before the
        // server is asked again.
        val cacheTime: Long = 3600

        val set = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(cacheTime)
            .build()
        remoteConfig.setConfigSettingsAsync(set)
        // In-app defaults from XML give each key a value before any fetch completes or if it
        // fails.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        // Passing the activity scopes the completion listener to this activity's lifecycle;
        // RemoteFetchListener handles the result.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, RemoteFetchListener(this, remoteConfig))

        val wallpaperManager: WallpaperManager = WallpaperManager.getInstance(this)
        val photoSource: PhotoSource = PhotoRepositoryImpl(applicationContext, resources)

        findViewById<ViewPager2>(R.id.listPhotos).adapter = photoAdapter
        // Puts a 20-pixel gap between neighbouring pages while swiping.
        findViewById<ViewPager2>(R.id.listPhotos).setPageTransformer(MarginPageTransformer(20))
        findViewById<ViewPager2>(R.id.listPhotos).clipChildren = false

        // Until this coroutine appends the loaded photos, the list is empty, and each button
        // handler returns early on that.
        lifecycleScope.launch(Dispatchers.Main) {
            val loadedPhotos = photoSource.loadPhotos()
            if (photoAdapter.photos != loadedPhotos) {
                photoAdapter.photos.addAll(loadedPhotos)
                Log.i("321", "get data")
                // A full refresh is needed because the list was changed in place, not through the
                // adapter.
                photoAdapter.notifyDataSetChanged()
            }
        }

        //Поделіться
        findViewById<ImageView>(R.id.bShare).setOnClickListener {
            lifecycleScope.launch(Dispatchers.Main) {
                // Nothing is shown yet, so there is nothing to share.
                if (photoAdapter.photos.isEmpty()) return@launch
                // the current photo is written to the external cache dir and shared through the FileProvider
                val contentUri = withContext(Dispatchers.IO) {
                    val viewPagerTemp = findViewById<ViewPager2>(R.id.listPhotos)
                    // Reads the page the pager shows now
                    val photo = photoAdapter.photos[viewPagerTemp.currentItem]
                    val photoBitmap = (photo as BitmapDrawable).bitmap
                    // A millisecond timestamp name gives each share its own file in the external
                    // cache directory.
                    val file = File(
                        applicationContext.externalCacheDir,
                        "${System.currentTimeMillis()}.jpg"
                    )
                    val imageOut = FileOutputStream(file)
                    // Quality 99 on JPEG's 0 to 100 scale keeps the shared copy close to the
                    // displayed bitmap.
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 99, imageOut)
                    imageOut.close()
                    // The authority string must match the FileProvider declared for this package,
                    // or getUriForFile throws.
                    FileProvider.getUriForFile(
                        applicationContext,
                        "$packageName.provider",
                        file
                    )
                }
                val sendIntent: Intent = Intent(Intent.ACTION_SEND).apply {
                    type = "image/*"
                    putExtra(Intent.EXTRA_STREAM, contentUri)
                }

                // Always shows the chooser so the user picks the target app each time.
                val shareIntent = Intent.createChooser(sendIntent, "Share image...")
                startActivity(shareIntent)
            }
        }

        //Зберіть
        findViewById<ImageView>(R.id.bSave).setOnClickListener(PhotoPagerClickListener(0, this))
        // set wallpaper
        findViewById<ImageView>(R.id.bWallpaper).setOnClickListener {
            // Unlike share and save, this handler works on the main thread without a coroutine.
            if (photoAdapter.photos.isEmpty()) return@setOnClickListener
            val viewPagerTemp = findViewById<ViewPager2>(R.id.listPhotos)
            val photo = photoAdapter.photos[viewPagerTemp.currentItem]
            val photoBitmap = (photo as BitmapDrawable).bitmap
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val height = displayMetrics.heightPixels
            val width = displayMetrics.widthPixels
            // Stretches to exactly the screen size, for example a 1080 x 2400 display gives a 1080
            // x 2400 bitmap, whatever the photo's aspect ratio.
            val bitmap = Bitmap.createScaledBitmap(photoBitmap, width, height, true)

            wallpaperManager.setWallpaperOffsetSteps(1.0f, 1.0f)
            wallpaperManager.suggestDesiredDimensions(width, height)
            try {
                // If setting fails, the handler returns before the snackbar, so the user sees no
                // confirmation.
                wallpaperManager.setBitmap(bitmap)
            } catch (e: IOException) {
                e.printStackTrace()
                return@setOnClickListener
            }
            val snackbar2 = Snackbar
                .make(findViewById(R.id.listPhotos), "Обои установлены", Snackbar.LENGTH_SHORT)
            snackbar2.show()
        }

        //Вправо
        findViewById<ImageView>(R.id.bRight).setOnClickListener(PhotoPagerClickListener(1, this))
        //Влево
        findViewById<ImageView>(R.id.bLeft).setOnClickListener(PhotoPagerClickListener(2, this))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // grantResults is empty when the request dialog is dismissed, so the size check comes
        // before reading index 0.
        if (requestCode == permissionRequestCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            savePhoto()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Called either directly once permission is held or after it is granted. It writes the current
     * photo into MediaStore as a JPEG with a thumbnail.
     */
    fun savePhoto() {

        lifecycleScope.launch(Dispatchers.Main) {
            if (photoAdapter.photos.isEmpty()) return@launch
            val saveButton = findViewById<ImageView>(R.id.bSave)
            val viewPagerTemp = findViewById<ViewPager2>(R.id.listPhotos)
            saveButton.isClickable = false

            val savedUri = withContext(Dispatchers.IO) {
                val photo = photoAdapter.photos[viewPagerTemp.currentItem]
                val img = (photo as BitmapDrawable).bitmap

                val resolver: ContentResolver = contentResolver
                val contentValues = ContentValues()
                contentValues.put(MediaStore.MediaColumns.TITLE, "titleImage")
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "titleImage")
                contentValues.put(MediaStore.Images.ImageColumns.DESCRIPTION, "descImage")
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                // DATE_ADDED is in seconds, hence the division, while DATE_TAKEN is in
                // milliseconds.
                contentValues.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
                contentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis())

                var uri: Uri? = null

                try {
                    // Inserting first creates the MediaStore row; the image bytes are streamed
                    // into it afterwards.
                    uri = resolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        contentValues
                    )
                    if (img != null) {
                        resolver.openOutputStream(uri!!).use {
                            // Quality 50 makes the saved file smaller than the 99-quality shared
                            // copy.
                            img.compress(Bitmap.CompressFormat.JPEG, 50, it!!)
                        }
                        // The row id is the numeric last path segment of the inserted URI and
                        // links the thumbnail to the image.
                        val id = ContentUris.parseId(uri!!)
                        val miniThumbnail = MediaStore.Images.Thumbnails.getThumbnail(
                            resolver,
                            id,
                            MediaStore.Images.Thumbnails.MINI_KIND,
                            null
                        )
                        // The mini thumbnail is scaled down to 50 by 50 and stored as the micro
                        // kind for the same image id.
                        storeThumbnail(
                            resolver,
                            miniThumbnail,
                            id,
                            50f,
                            50f,
                            MediaStore.Images.Thumbnails.MICRO_KIND
                        )
                        Log.i("123", "save")
                    } else {
                        // Removes the empty row that was just inserted when there is no bitmap to
                        // write into it.
                        resolver.delete(uri!!, null, null)
                        uri = null
                    }
                } catch (e: Exception) {
                    // Any failure deletes the half-written row, so no empty entry stays in the
                    // gallery, and the null result suppresses the success snackbar.
                    if (uri != null) {
                        resolver.delete(uri, null, null)
                        uri = null
                    }
                }
                uri?.toString()
            }
            saveButton.isClickable = true
            // A null result means nothing was saved, so no message is shown.
            if (savedUri == null) return@launch

            val snackbar2 = Snackbar
                .make(findViewById(R.id.listPhotos), getString(R.string.success_save), Snackbar.LENGTH_LONG)
            snackbar2.show()
        }

    }

    // Stores a width x height copy of source as the image's thumbnail of the given kind
    private fun storeThumbnail(resolver: ContentResolver, source: Bitmap, imageId: Long, width: Float, height: Float, kind: Int) {
        // Width and height are truncated to whole pixels, so 50f becomes 50.
        val thumbnail = Bitmap.createScaledBitmap(source, width.toInt(), height.toInt(), true)
        val values = ContentValues()
        values.put(MediaStore.Images.Thumbnails.KIND, kind)
        values.put(MediaStore.Images.Thumbnails.IMAGE_ID, imageId)
        values.put(MediaStore.Images.Thumbnails.WIDTH, thumbnail.width)
        values.put(MediaStore.Images.Thumbnails.HEIGHT, thumbnail.height)
        // The thumbnail row is created first, then its JPEG at full quality is written through the
        // returned URI.
        val uri = resolver.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values)
        resolver.openOutputStream(uri!!).use {
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, it!!)
        }
    }
}
