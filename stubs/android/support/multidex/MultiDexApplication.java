// Stand-in for the Android support library's MultiDexApplication (served only as an AAR): the
// platform loads every dex file itself from API 21 on, so it is a plain Application.
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
