package com.dranetec.universal4web

import android.app.Activity
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start: does what Android's launcher and system do, with Robolectric standing in for the
 * device, and prints what the screen shows. Run by `mvn -q test -Dtest=LaunchApp` (README);
 * Surefire does not pick this class up by itself.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, intent).create().start().resume().get()

        // A callback registered while a matching network is up hears of it at once.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).networkCallbacks.toList().forEach { it.onAvailable(cm.activeNetwork!!) }

        val page = activity.findViewById<WebView>(R.id.mainwebview)
        val message = activity.findViewById<TextView>(R.id.connectivityTextView)
        println("page visible: ${page.visibility == View.VISIBLE}, loaded: ${shadowOf(page).lastLoadedUrl}")
        println("message visible: ${message.visibility == View.VISIBLE}, text: ${message.text}")
    }
}
