/*
 * Common parent of the targets that openScreen turns into a screen.
 */
package app.navigation.items

sealed class NavigationTarget
