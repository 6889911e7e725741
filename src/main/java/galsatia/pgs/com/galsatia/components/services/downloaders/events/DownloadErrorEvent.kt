package galsatia.pgs.com.galsatia.components.services.downloaders.events

/**
 * Download error event
 */
class DownloadErrorEvent
/**
 * Constructor of download error event
 * @param errorType type of error
 * @param downloadType type of download
 * @param message additional error message
 */
(val errorType: ErrorType, val downloadType: String, val message: String?) {

    // Kind of failure a download reports; carried with the download type and an optional message.
    enum class ErrorType {
        GENERAL,
        NETWORK,
        OUT_OF_MEMORY
    }
}
