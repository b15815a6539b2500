package android.app.wallpaper;

/**
 * Stands for the platform class android.app.wallpaper.WallpaperDescription (Android 16), which the
 * SDK 35 android-all jar lacks. Robolectric 4.18.1's ShadowWallpaperManager names it in a method
 * signature, so WallpaperManager cannot be initialised on SDK 35 without this empty stand-in; the
 * app never uses it.
 */
public final class WallpaperDescription {
}
