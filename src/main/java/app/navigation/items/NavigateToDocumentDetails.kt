/*
 * Target that opens a document's own details screen, chosen by its type.
 */
package app.navigation.items

data class NavigateToDocumentDetails(val documentItem: DocumentItem) : NavigationTarget()
