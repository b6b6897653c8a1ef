/*
 * Drives MadeforyouActivity through Robolectric to check how its WebView and connectivity message
 * react to the lifecycle, network callbacks, load errors and back presses. JUnit builds a new test
 * instance for each test, so every test starts from a freshly set-up activity built by the field
 * initialisers. Network events reach the activity only through fire, which sends an event to the
 * callbacks registered at that moment. assertOffline holds the shared offline expectation.
 */
package com.dranetec.universal4web

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class MadeforyouActivityTest {
    /**
     * setup() runs the activity through create, start and resume, so its monitor is already
     * registered when a test begins.
     */
    private val controller = Robolectric.buildActivity(MadeforyouActivity::class.java).setup()
    private val activity = controller.get()
    private val cm = activity.getSystemService(ConnectivityManager::class.java)
    private val page = activity.findViewById<WebView>(R.id.mainwebview)
    private val message = activity.findViewById<TextView>(R.id.connectivityTextView)
    private val offline = activity.getString(R.string.error_connection)
    /**
     * A network other than the active one, used to show that losing a non-active network leaves
     * the page shown.
     */
    private val wifi = ShadowNetwork.newInstance(1)

    /**
     * toList takes a snapshot, so a callback that unregisters itself cannot disturb the loop.
     */
    private fun fire(event: (ConnectivityManager.NetworkCallback) -> Unit) =
        shadowOf(cm).networkCallbacks.toList().forEach(event)

    /**
     * The default text is the connection error string; load errors pass their own description
     * instead.
     */
    private fun assertOffline(text: String = offline) {
        assertEquals(View.INVISIBLE, page.visibility)
        assertEquals(View.VISIBLE, message.visibility)
        assertEquals(text, message.text.toString())
    }

    @Test
    fun launchHidesActionBarAndLoadsPageBehindMessage() {
        assertFalse(activity.supportActionBar!!.isShowing)
        assertTrue(page.settings.javaScriptEnabled)
        assertTrue(page.settings.loadWithOverviewMode)
        assertTrue(page.settings.useWideViewPort)
        assertEquals("https://www.portal.example/?app=si", shadowOf(page).lastLoadedUrl)
        // Right after launch the page has started loading, but the message still covers it until a
        // network callback arrives.
        assertOffline()
    }

    @Test
    fun monitorIsRegisteredOnlyWhileResumed() {
        val monitor = activity.connectionMonitor!!
        assertTrue(monitor in shadowOf(cm).networkCallbacks)
        controller.pause()
        assertFalse(monitor in shadowOf(cm).networkCallbacks)
        // A callback arriving after unregistering changes nothing.
        monitor.onAvailable(cm.activeNetwork!!)
        assertOffline()
        controller.resume()
        assertTrue(monitor in shadowOf(cm).networkCallbacks)
        // Nor is that network still counted once registered again.
        fire { it.onAvailable(wifi) }
        // wifi is lost right after it became available, and the page stays hidden.
        fire { it.onLost(wifi) }
        assertOffline()
    }

    @Test
    fun networkAvailableShowsAndReloadsPage() {
        fire { it.onAvailable(cm.activeNetwork!!) }
        assertEquals(View.VISIBLE, page.visibility)
        // Each onAvailable triggers exactly one reload, so a page that failed offline is fetched
        // again.
        assertEquals(1, shadowOf(page).reloadInvocations)
        assertEquals(View.GONE, message.visibility)
    }

    @Test
    fun networkLostOrUnavailableHidesPageBehindMessage() {
        fire { it.onAvailable(cm.activeNetwork!!) }
        fire { it.onAvailable(wifi) }
        // Losing wifi while the active network is still up keeps the page shown. Only losing the
        // active network, on the next step, brings the message back.
        fire { it.onLost(wifi) }
        assertEquals(View.VISIBLE, page.visibility)
        fire { it.onLost(cm.activeNetwork) }
        assertOffline()
        fire { it.onAvailable(cm.activeNetwork!!) }
        fire { it.onUnavailable() }
        assertOffline()
    }

    @Test
    fun loadErrorShowsItsDescription() {
        fire { it.onAvailable(cm.activeNetwork!!) }
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // The request answers only isForMainFrame and getUrl.
        fun request(mainFrame: Boolean) = Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(WebResourceRequest::class.java)) { _, method, _ ->
            if (method.name == "isForMainFrame") mainFrame else Uri.EMPTY
        } as WebResourceRequest
        // An error for a subframe request leaves the page shown. Only a main-frame error replaces
        // it with the error's description.
        shadowOf(page).webViewClient.onReceivedError(page, request(false), error)
        assertEquals(View.VISIBLE, page.visibility)
        shadowOf(page).webViewClient.onReceivedError(page, request(true), error)
        assertOffline("net::ERR_NAME_NOT_RESOLVED")
    }

    @Test
    fun backWalksPageHistoryThenLeaves() {
        // With history, back calls goBack and the activity stays open. Without history, it falls
        // through to the default back handling, which finishes it.
        shadowOf(page).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(page).goBackInvocations)
        assertFalse(activity.isFinishing)
        shadowOf(page).setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun monitorReportsConnectedActiveNetworkWhileEnabled() {
        val monitor = activity.connectionMonitor!!
        assertTrue(monitor.isNetworkAvailable())
        controller.pause()
        // After pause the monitor reports no network, even though the active network is still up.
        assertFalse(monitor.isNetworkAvailable())
        controller.resume()
        // Once resumed, an active network that reports DISCONNECTED also counts as unavailable.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
            NetworkInfo.State.DISCONNECTED))
        assertFalse(monitor.isNetworkAvailable())
    }
}
