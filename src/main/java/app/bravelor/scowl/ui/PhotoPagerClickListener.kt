package app.bravelor.scowl.ui

import android.content.pm.PackageManager
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2

import app.scowl.bravelor.hy.R

// Handles the save, next and previous buttons of the photo pager
class PhotoPagerClickListener
    (val action: Int,
     private val activity: MainActivity
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            // The action codes are 0 for save, 1 for next page and 2 for previous page; any other
            // code throws.
            when (action) {
          0 -> {
              // Saving goes ahead only once WRITE_EXTERNAL_STORAGE is granted; otherwise the
              // permission is requested, and onRequestPermissionsResult starts the save after it
              // is granted.
              if (ContextCompat.checkSelfPermission(
                      activity,
                      "android.permission.WRITE_EXTERNAL_STORAGE"
                  ) == PackageManager.PERMISSION_GRANTED
              ) {
                  MainActivity.savePhotoIfPermitted(activity)
              } else {
                  ActivityCompat.requestPermissions(
                      activity, arrayOf(
                          "android.permission.WRITE_EXTERNAL_STORAGE"
                      ), activity.permissionRequestCode)
              }
          }
          1 -> {
              // No bounds check is made here; the pager itself limits the index to the valid page
              // range.
              activity.findViewById<ViewPager2>(R.id.listPhotos).setCurrentItem(activity.findViewById<ViewPager2>(R.id.listPhotos).currentItem + 1)
          }
          2 -> {
              activity.findViewById<ViewPager2>(R.id.listPhotos).setCurrentItem(activity.findViewById<ViewPager2>(R.id.listPhotos).currentItem - 1)
          }
            else -> throw NullPointerException()
            }
        }
    }
