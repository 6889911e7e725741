/*
 * Runtime exception whose message puts the status before the detail, so 404 with "Not found" reads
 * "404 Not found". statusCode exposes the private status.
 */
package galsatia.pgs.com.galsatia.components.network.retrofit

data class GalsatiaApiException(private val detailMessage: String, private val status: Int):
        RuntimeException("$status $detailMessage") {

    val statusCode: Int
        get() = status

}
