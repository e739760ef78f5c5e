/*
 * Stand-in for the e-book reader's application class (the reader itself is not rebuilt here):
 * a plain Application that the app's LegendApp extends.
 */
package org.geometerplus.zlibrary.ui.android.library;

import android.app.Application;

public class ZLAndroidApplication extends Application {
}
