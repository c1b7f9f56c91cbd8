// Test host only: Robolectric 4.18's ShadowWallpaperManager names this Android 16 class in a method
// signature, so WallpaperManager cannot even load on the SDK 35 jar without it. Nothing uses it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
