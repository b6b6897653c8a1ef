package com.dranetec.universal4web

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

/**
 * Monitor component for connection changed
 */
class ConnectionStateMonitor : ConnectivityManager.NetworkCallback() {
    var context: Activity? = null

    /**
     * Matches networks with either cellular or Wi-Fi transport. Any one listed transport satisfies
     * the request.
     */
    internal val networkRequest: NetworkRequest = NetworkRequest.Builder()
        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        .build()

    /**
     * Set listener for network connection changes
     */
    var listener: ConnectionStateListener? = null

    // Matching networks that are up, each told by its own onAvailable and onLost.
    private val networks = mutableSetOf<Network>()

    /**
     * Enable network callback listener
     */
    fun enable(context: Context) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Registering reports again each matching network that is up.
        networks.clear()
        cm.registerNetworkCallback(networkRequest, this)

        // The activity is kept so that callbacks can post to its UI thread. The cast throws if a
        // non-activity context is passed.
        this.context = context as Activity
    }

    /**
     * Disable network callback listener
     */
    fun disable(context: Context) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        cm.unregisterNetworkCallback(this)

        // Cleared so that callbacks arriving after unregistering post nothing and the activity is
        // not retained.
        this.context = null
    }

    @Suppress("DEPRECATION")
    /**
     * Check network connection
     */
    fun isNetworkAvailable(): Boolean {
        // Returns false whenever no activity is set, that is, before enable or after disable.
        val connectivityManager =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE)
        if (connectivityManager is ConnectivityManager) {
            return connectivityManager.activeNetworkInfo?.isConnected ?: false
        }
        return false
    }

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        networks.add(network)

        // Network callbacks arrive off the main thread, so the listener is always invoked on the
        // UI thread.
        context?.runOnUiThread { listener?.onConnectivityStatusChanged(true) }
    }

    override fun onLost(network: Network?) {
        super.onLost(network)
        networks.remove(network)

        // Nothing is reported while another matching network is still up.
        if (networks.isEmpty()) context?.runOnUiThread { listener?.onConnectivityStatusChanged(false) }
    }

    override fun onUnavailable() {
        super.onUnavailable()

        context?.runOnUiThread { listener?.onConnectivityStatusChanged(false) }
    }
}
