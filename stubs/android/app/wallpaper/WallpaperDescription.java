/*
 * Stand-in for a class of the host (the phone), not part of the app: Robolectric 4.18.1's shadow of
 * WallpaperManager names android.app.wallpaper.WallpaperDescription, which the SDK 35 android-all
 * jar lacks. This empty class, on the test class path only, lets WallpaperManager load.
 */
package android.app.wallpaper;

public class WallpaperDescription {
}
