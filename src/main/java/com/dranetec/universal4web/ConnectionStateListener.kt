package com.dranetec.universal4web

/**
 * Callback for changed emitted by instance of monitor
 */
interface ConnectionStateListener {
    /**
     * Invoked on the UI thread by the monitor. The value is true when a matching network appears.
     */
    fun onConnectivityStatusChanged(isNetworkAvailable: Boolean)
}
