/*
 * Enumerates the three kinds of view that an adapter in this package distinguishes.
 */
package galsatia.pgs.com.galsatia.features.journals.view.adapter

enum class ViewType {
    DAY_INDICATOR,
    ADD_JOURNAL,
    JOURNAL_ITEM
}
