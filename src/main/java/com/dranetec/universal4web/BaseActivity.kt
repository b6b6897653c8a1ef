/*
 * Hides the action bar and gives every subclass a connection monitor whose changes come back
 * through onConnectivityStatusChanged, which does nothing here. The monitor's network callback is
 * registered in onResume and unregistered in onPause.
 */
package com.dranetec.universal4web

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

@SuppressLint("Registered")
/**
 * Base class with support of connection monitor
 */
open class BaseActivity : AppCompatActivity(), ConnectionStateListener {
    var connectionMonitor: ConnectionStateMonitor? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()

        // Created here, before onResume, so enable finds it non-null.
        connectionMonitor = ConnectionStateMonitor()
        connectionMonitor?.listener = this
    }

    override fun onResume() {
        super.onResume()

        connectionMonitor?.enable(this)
    }

    override fun onPause() {
        super.onPause()

        connectionMonitor?.disable(this)
    }

    override fun onConnectivityStatusChanged(isNetworkAvailable: Boolean) {
        // not implemented
    }
}
