/*
 * Lists the button kinds of the bottom menu, each carrying a segue string. The strings mix
 * readable labels with lower-case, underscore-separated keys.
 */
package galsatia.pgs.com.galsatia.components.bottommenu

enum class ButtonType(val segue: String) {
    SUMMARY("Summary"),
    GALLERY("Gallery"),
    DAILY("Daily"),
    TRAVEL("Travel documents"),
    DESTINATION("Destination documents"),
    ACCOMMODATION("Accommodation"),
    DAILY_DOCUMENTS("Details"),
    POSTS("Posts"),
    POI_LIST("POI list"),
    MAP("Maps"),
    WEATHER("Weather"),
    FLIGHTS("Flights"),
    INSPIRATION("Inspirations"),
    DIRECTORY("Directory"),
    DIRECTORY_ATTACHMENT("directory_attachment"),
    VOUCHERS("Vouchers"),
    VOUCHER_ATTACHMENT("voucher_attachment"),
    ACTIVITIES("Daily activities"),
    ACTIVITY_ATTACHMENT("daily_activity_attachment"),
    HOTEL_INFO("Hotel info"),
    MESSAGING("Messaging"),
    DO_NOT_DISTURB("Do not disturb"),
    /**
     * The catch-all kind, whose segue string is "unknown".
     */
    OTHER("unknown")
}
