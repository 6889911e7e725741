package app.network.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException

/** Tracks the state of all connections and exposes methods to query this state. */
object NetworkMonitor {

  /**
   * Only these exception classes count as network failures, and subclasses match too, so
   * SSLHandshakeException is already covered by SSLException.
   */
  fun isNetworkError(error: Throwable) =
      when (error) {
        is ConnectException,
        is SSLException,
        is SSLHandshakeException,
        is SocketException,
        is SocketTimeoutException,
        is UnknownHostException ->
          true
        else -> false
      }

  /**
   * Registers network state changes
   * @param context To obtain the connectivity manager and register the callback
   */
  fun register(context: Context) {
    // Registration must run before any query, otherwise networkStates stays empty and isConnected
    // returns false.
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    cm.registerNetworkCallback(NetworkRequest.Builder().build(), NetworkStateCallback)
    connectivityManager = cm
  }

  /** @return true if there is at least one connected network. */
  fun isConnected() = synchronized(networkStates) { networkStates.any { it.value.connected } }

  /** @return true if there is at least one connected mobile network and no other connected network. */
  fun hasOnlyMobileConnection() =
      synchronized(networkStates) {
        networkStates.any { it.value.mobile && it.value.connected } &&
            networkStates.none { !it.value.mobile && it.value.connected }
      }

  /**
   * Filled by the system callback and read by the query methods, which all lock on this map
   * while accessing it.
   */
  val networkStates = mutableMapOf<Long, NetworkStatus>()

  /** Stores the data of a network. */
  data class NetworkStatus(val handle: Long, var connected: Boolean = false, var mobile: Boolean = false) {
    override fun toString() = "NetCap: { [$handle] isConected=$connected, isMobile=$mobile }"
  }

  /**
   * Stays null until register runs, and onAvailable then skips reading capabilities.
   */
  private var connectivityManager: ConnectivityManager? = null
  private object NetworkStateCallback : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
      // The entry goes in first with connected and mobile false, so a null capabilities result
      // leaves a disconnected record.
      synchronized(networkStates) {
        networkStates[network.networkHandle] = NetworkStatus(network.networkHandle)
        connectivityManager?.getNetworkCapabilities(network)?.run {
          networkStates[network.networkHandle]?.run {
            connected = hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            mobile = hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
          }
        }
      }
    }

    /**
     * Only networks already seen by onAvailable are updated, and unknown handles are ignored.
     */
    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
      synchronized(networkStates) {
        networkStates[network.networkHandle]?.run {
          connected = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
          mobile = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        }
      }
    }

    override fun onLost(network: Network) {
      // Entries are keyed by networkHandle, so losing one network leaves the others untouched.
      synchronized(networkStates) {
        networkStates[network.networkHandle]?.run { networkStates.remove(network.networkHandle) }
      }
    }
  }
}
