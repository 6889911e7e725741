/*
 * Targets that leave the document screens: a titled web page URL or PDF path.
 */
package app.navigation.items

sealed class ExternalDestination : NavigationTarget() {
    data class WebPage(val title: String, val url: String) : ExternalDestination()
    data class Pdf(val title: String, val path: String?) : ExternalDestination()
}
