/*
 * Names the app's screens, each paired with a fixed string identifier.
 */
package galsatia.pgs.com.galsatia.features

enum class Screen(private val value: String) {
    DAILY("daily"),
    FLIGHTS("flights"),
    SUMMARY("summary"),
    TRAVEL_DOCUMENTS("travelDocuments"),
    DESTINATION_DOCUMENTS("destinationDocuments"),
    POSTS("posts"),
    POI_LIST("poiList"),
    MAPS("maps"),
    WEATHER("weather"),
    INSPIRATIONS("inspirations"),
    ACCOMMODATION("accommodation"),
    DIRECTORY("directory"),
    HOTEL_INFO("hotelInfo"),
    GALLERY("gallery"),
    VOUCHERS("vouchers"),
    NOTIFICATIONS("notifications"),
    ACTIVITIES("dailyActivities"),
    DONOTDISTURB("doNotDisturb");

    /**
     * The string can differ from the constant's name, e.g. TRAVEL_DOCUMENTS returns
     * "travelDocuments".
     */
    fun getValue() : String = value
}
