package android.app.wallpaper

// Test classpath only: Robolectric 4.18.1's wallpaper shadow refers to this class, which SDK 35 lacks,
// so WallpaperManager.getInstance throws NoClassDefFoundError without it.
class WallpaperDescription
