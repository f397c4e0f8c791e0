// Stand-in for the Android support library's MultiDexApplication (served only as an AAR): a plain
// Application, as this build has no secondary dex files for it to load.
package android.support.multidex;

import android.app.Application;

/**
 * attachBaseContext is not overridden, so MultiDex.install is never called, unlike the library's
 * class.
 */
public class MultiDexApplication extends Application {
}
