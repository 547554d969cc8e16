package app.bravelor.scowl.ui

import android.app.WallpaperManager
import android.content.ContentUris
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.ImageView

import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import app.scowl.bravelor.hy.R

import java.io.File
import java.io.IOException
import java.io.OutputStream

import kotlinx.coroutines.job

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryButtonsTest {
    private val permission = "android.permission.WRITE_EXTERNAL_STORAGE"
    private val activity = launch().also { settle(it) }
    private val wallpaper = (activity.photoAdapter.photos[0] as BitmapDrawable).bitmap

    private fun click(id: Int) = activity.findViewById<ImageView>(id)!!.performClick()

    @Test
    fun nextAndPreviousMoveOnePageWithinThePager() {
        val pager = activity.findViewById<ViewPager2>(R.id.listPhotos)!!
        click(R.id.bRight)
        assertEquals(1, pager.currentItem)
        click(R.id.bRight)
        click(R.id.bRight)
        assertEquals(2, pager.currentItem)
        click(R.id.bLeft)
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun saveWritesTheImageAndItsThumbnailToTheMediaStore() {
        shadowOf(activity.application).grantPermissions(permission)
        click(R.id.bSave)
        assertTrue(await { snackbarText(activity) != null })

        assertEquals(activity.getString(R.string.success_save), snackbarText(activity))
        assertTrue(activity.findViewById<ImageView>(R.id.bSave)!!.isClickable)
        val resolver = activity.contentResolver
        val imageId = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "title = ?", arrayOf("titleImage"), null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("image/jpeg", it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)))
            assertEquals("descImage", it.getString(it.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DESCRIPTION)))
            it.getLong(0)
        }
        val image = resolver.openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId)).use { BitmapFactory.decodeStream(it) }
        assertEquals(wallpaper.width, image.width)
        val thumbnailId = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null, "kind = ? AND image_id = ?",
                arrayOf(MediaStore.Images.Thumbnails.MICRO_KIND.toString(), imageId.toString()), null)!!.use {
            assertTrue(it.moveToFirst())
            it.getLong(0)
        }
        val thumbnail = resolver.openInputStream(ContentUris.withAppendedId(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbnailId)).use { BitmapFactory.decodeStream(it) }
        assertEquals(listOf(50, 50), listOf(thumbnail.width, thumbnail.height))
    }

    @Test
    fun aFailedSaveDeletesItsRowAndSaysNothing() {
        shadowOf(activity.application).grantPermissions(permission)
        // The device's storage refuses the image's bytes (the media provider's first row is 1)
        shadowOf(activity.contentResolver).registerOutputStream(Uri.parse("content://media/external/images/media/1"),
                object : OutputStream() { override fun write(b: Int) = throw IOException("No space left on device") })
        click(R.id.bSave)
        assertTrue(await { activity.lifecycleScope.coroutineContext.job.children.none() })

        assertEquals(0, activity.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { it.count })
        assertNull(snackbarText(activity))
        assertTrue(activity.findViewById<ImageView>(R.id.bSave)!!.isClickable)
    }

    @Test
    fun saveAsksForThePermissionAndSavesOnlyOnAGrant() {
        shadowOf(activity.application).denyPermissions(permission)
        click(R.id.bSave)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(1, request.requestCode)
        assertEquals(listOf(permission), request.requestedPermissions.toList())
        val resolver = shadowOf(activity.contentResolver)
        activity.onRequestPermissionsResult(1, arrayOf(permission), intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(resolver.insertStatements.isEmpty())
        activity.onRequestPermissionsResult(1, arrayOf(permission), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(await { resolver.insertStatements.isNotEmpty() })
    }

    @Test
    fun shareOffersTheWallpaperFileThroughTheFileProvider() {
        click(R.id.bShare)
        assertTrue(await { shadowOf(activity).peekNextStartedActivity() != null })
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/*", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("app.scowl.bravelor.hy.provider", uri.authority)
        val file = File(activity.externalCacheDir, uri.lastPathSegment!!)
        assertEquals(wallpaper.width, BitmapFactory.decodeFile(file.path).width)
    }

    @Test
    fun buttonsDoNothingBeforeThePhotosLoad() {
        activity.photoAdapter.photos.clear()
        shadowOf(activity.application).grantPermissions(permission)
        // An exception that no coroutine handles goes to this handler: on a device it ends the app
        val crashes = mutableListOf<Throwable>()
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            listOf(R.id.bShare, R.id.bSave, R.id.bWallpaper).forEach(::click)
            assertTrue(await { activity.lifecycleScope.coroutineContext.job.children.none() })
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler)
        }
        assertEquals(listOf<Throwable>(), crashes)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(snackbarText(activity))
    }

    @Test
    fun wallpaperSetsTheScreenSizedImage() {
        click(R.id.bWallpaper)
        val set = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM)!!
        val screen = activity.resources.displayMetrics
        assertEquals(screen.widthPixels, set.width)
        assertEquals(screen.heightPixels, set.height)
        assertEquals(wallpaper.getPixel(wallpaper.width / 2, wallpaper.height / 2), set.getPixel(set.width / 2, set.height / 2))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Обои установлены", snackbarText(activity))
    }
}
