/*
 * Turns a tapped document and its buttons into a NavigationTarget, then opens it.
 * navigateToDocumentOrButton chooses between the document's details and a lone button.
 * createDestination maps that button to a PDF or a web page, and falls back to the document if it
 * has neither. openScreen takes any target with a Context and starts the matching activity or
 * opens the URL, so a caller first picks the target and then opens it.
 */
package app.navigation.items

import android.content.Context
import app.browser.openUrl
import app.buttons.model.ButtonItem
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivityDetailsActivity
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryDetailsActivity
import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VoucherDetailsActivity
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity

fun Pair<DocumentItem, List<ButtonItem>>.navigateToDocumentOrButton(): NavigationTarget {
    val (document, buttons) = this

    // A directory with children always opens its details, whatever buttons it has.
    if (document is DirectoryItem && document.hasChildren) {
        return NavigateToDocumentDetails(document)
    } else if (buttons.size == 1 && document.description.isBlank() && !document.hasVideo) {
        return createDestination(buttons.single(), document)
    }

    return NavigateToDocumentDetails(document)
}

// A local file wins over a web page; without either the document itself is opened.
fun createDestination(buttonItem: ButtonItem, document: DocumentItem): NavigationTarget {
    if (!buttonItem.localPath.isNullOrEmpty()) {
        return ExternalDestination.Pdf(title = buttonItem.label, path = buttonItem.localPath)
    }

    if (!buttonItem.webpageUrl.isNullOrBlank()) {
        return ExternalDestination.WebPage(title = buttonItem.label, url = buttonItem.webpageUrl!!)
    }

    return NavigateToDocumentDetails(document)
}

fun NavigationTarget.openScreen(context: Context) {
    when (this) {
        is NavigateToDocumentDetails -> {
            val document = this.documentItem
            // Each document type has its own details activity, started with the document's id and
            // itineraryId.
            when (document) {
                is DirectoryItem -> {
                    DirectoryDetailsActivity.start(
                        context = context,
                        itineraryId = document.itineraryId,
                        directoryId = document.id
                    )
                }

                is DailyActivityItem -> {
                    DailyActivityDetailsActivity.start(
                        context = context,
                        itineraryId = document.itineraryId,
                        activityId = document.id
                    )
                }

                is VoucherItem -> {
                    VoucherDetailsActivity.start(
                        context = context,
                        itineraryId = document.itineraryId,
                        voucherId = document.id
                    )
                }
            }
        }

        is ExternalDestination.Pdf -> {
            MainPdfActivity.start(
                context,
                this.title,
                null,
                this.path
            )
        }

        is ExternalDestination.WebPage -> {
            context.openUrl(url = this.url, title = this.title)
        }
    }
}
