/*
 * Enumerates five menu kinds: main, daily, directory, vouchers and activities.
 */
package galsatia.pgs.com.galsatia.components.bottommenu

enum class MenuType {
    MAIN, DAILY, DIRECTORY, VOUCHERS, ACTIVITIES
}
