/*
 * Holds one itinerary as Gson reads it from JSON, with each property tied to its JSON key through
 * the companion's constants. Callers read it through explicit get functions. Most of them hand
 * back the stored value or list as it is. A few turn the nested response lists into app model
 * objects (points of interest, screen labels, documents, clients and menu buttons), and these give
 * an empty list when the source list is null. Public properties whose getters would clash with an
 * explicit get function are renamed on the JVM with JvmName, so both names can exist side by side.
 */
package galsatia.pgs.com.galsatia.components.network.model

import com.google.gson.annotations.SerializedName

import galsatia.pgs.com.galsatia.components.network.model.activities.DailyActivitiesResponse
import galsatia.pgs.com.galsatia.components.network.model.directory.DirectoryResponse
import galsatia.pgs.com.galsatia.components.network.model.flights.FlightAlertJson
import galsatia.pgs.com.galsatia.components.network.model.inspiration.InspirationResponse
import galsatia.pgs.com.galsatia.components.network.model.nesting.FeatureResponse
import galsatia.pgs.com.galsatia.components.network.model.notification.NotificationsResponse
import galsatia.pgs.com.galsatia.components.network.model.vouchers.VouchersResponse
import galsatia.pgs.com.galsatia.model.Client
import galsatia.pgs.com.galsatia.model.MenuButton
import galsatia.pgs.com.galsatia.model.ScreenLabel
import galsatia.pgs.com.galsatia.model.assets.Document
import galsatia.pgs.com.galsatia.model.location.PointOfInterests

/**
 * Every constructor parameter has a default, so Kotlin also creates a no-argument constructor for
 * this class. Gson can therefore build the object and keep the default for any key missing from
 * the JSON. For example, dailyActivitiesDays stays 7 and each list stays empty. The type and
 * homeScreenDescription properties have no SerializedName, so Gson matches them by their Kotlin
 * field names.
 */
data class ItineraryResponse(
        @SerializedName(ID) @get:JvmName("idValue") val id: Long? = null,
        @get:JvmName("typeValue") val type: String? = null,
        @SerializedName(OPERATOR_CODE) private val operatorCode: String? = null,
        @SerializedName(REFERENCE_CODE) private val referenceCode: String? = null,
        @SerializedName(PASSCODE) private val passcode: String? = null,
        @SerializedName(OPERATOR_LOGO) private val operatorLogo: String? = null,
        @SerializedName(OPERATOR_LOGO_LAST_UPDATE) @get:JvmName("operatorLogoLastUpdateValue") val operatorLogoLastUpdate: Long? = null,
        @SerializedName(DESTINATION) val destination: String? = null,
        @SerializedName(TRAVELER_NAME) val travelerName: String? = null,
        @SerializedName(DEPARTURE_DATE) @get:JvmName("departureDateValue") val departureDate: Long? = null,
        @SerializedName(RETURN_DATE) @get:JvmName("returnDateValue") val returnDate: Long? = null,
        @SerializedName(TIMEZONE) val timeZone: String? = null,
        val homeScreenDescription: String? = null,
        @SerializedName(PHOTO) @get:JvmName("photoValue") val photo: String? = null,
        @SerializedName(PHOTO_LAST_UPDATE) private val photoLastUpdate: Long? = null,
        @SerializedName(HOLIDAY_TYPE) val holidayType: String? = null,
        @SerializedName(HIDE_DAYS) private val isHideDays: Boolean = false,
        @SerializedName(OVERVIEW_LABEL) val overviewLabel: String? = null,
        @SerializedName(MY_JOURNAL_LABEL) val myJournalLabel: String? = null,
        @SerializedName(OPERATOR_USER_FEATURE_SBI) private val isOperatorUserFeatureSbi: Boolean = false,
        @SerializedName(LEAD_NAME) val leadName: String? = null,
        @SerializedName(LEAD_SURNAME) private val leadSurname: String? = null,
        @SerializedName(LOCATIONS) private val locationsResponse: List<LocationResponse> = emptyList(),
        @SerializedName(TRAVEL_DOCUMENTS_LABEL) val travelDocumentsLabel: String? = null,
        @SerializedName(TRAVEL_DOCUMENTS) private val travelDocuments: List<DocumentResponse>? = null,
        @SerializedName(DESTINATION_DOCUMENTS_LABEL) val destinationDocumentsLabel: String? = null,
        @SerializedName(DESTINATION_DOCUMENTS) private val destinationDocuments: List<DocumentResponse>? = null,
        @SerializedName(MENU) private val menu: List<MenuButtonResponse>? = null,
        @SerializedName(POINT_OF_INTERESTS) private val pointsOfInterests: List<POIResponse>? = null,
        @SerializedName(DAILIES) @get:JvmName("dailiesValue") val dailies: List<DailyResponse> = emptyList(),
        @SerializedName(CLIENTS) private val clients: List<ClientResponse>? = null,
        @SerializedName(FLIGHT_ALERTS) private val flightAlerts: List<FlightAlertJson> = emptyList(),
        @SerializedName(NOTIFICATIONS) private val notifications: NotificationsResponse? = null,
        @SerializedName(OPERATOR_USER_FEATURE_NOTIFICATIONS) private val isOperatorUserFeatureNotifications: Boolean = false,
        @SerializedName(OVERLAY) private val inspirationResponse: InspirationResponse? = null,
        @SerializedName(OVERLAY_ENABLED) private val isAutoopeningEnabled: Boolean = false,
        @SerializedName(INSPIRATIONS_LABEL) private val inspirationsLabel: String? = null,
        @SerializedName(SCREEN_LABELS) private val screenLabels: List<ScreenLabelResponse>? = null,
        @SerializedName(DIRECTORIES) private val directories: List<DirectoryResponse> = emptyList(),
        @SerializedName(OPERATOR_INFO) private val operatorInfo: OperatorInfoResponse? = null,
        @SerializedName(VOUCHERS) private val vouchers: List<VouchersResponse> = emptyList(),
        @SerializedName(SHOW_DAILY_ACTIVITIES_DAYS) private val dailyActivitiesDays: Int = 7,
        @SerializedName(DAILY_ACTIVITIES) private val dailyActivities: List<DailyActivitiesResponse> = emptyList(),
        @SerializedName(DND_CUT_OFF_TIME) private val dndCutOffTime: String = "",
        @SerializedName(FEATURES) private val features: List<FeatureResponse> = emptyList(),
        @SerializedName(REQUIRE_PERSONAL_DETAILS) val requirePersonalDetails: Boolean = false,
        @SerializedName(LONG_DESCRIPTION) val longDescription: String? = null,
        @SerializedName(SHORT_DESCRIPTION) val shortDescription: String? = null,
        @SerializedName(META) val meta: MetaResponse? = null,
        @SerializedName(TEMPERATURE_SCALE) val temperatureScale: String? = null,
        @SerializedName(UPDATED_AT) val updatedAt: Long? = null
) {

    // These constants are the JSON key names the response is read with. Two of them differ from
    // their property names: the dailies are read from "brief" and the points of interest from
    // "pois". Renaming a constant changes which key is parsed.
    companion object {

        const val ID = "id"

        const val OPERATOR_CODE = "operatorCode"

        const val REFERENCE_CODE = "referenceCode"

        const val PASSCODE = "passcode"

        const val OPERATOR_LOGO = "operatorLogo"

        const val OPERATOR_LOGO_LAST_UPDATE = "operatorLogoLastUpdate"

        const val DESTINATION = "destination"

        const val TRAVELER_NAME = "travelerName"

        const val DEPARTURE_DATE = "departureDate"

        const val RETURN_DATE = "returnDate"

        const val TIMEZONE = "timeZone"

        const val PHOTO = "photo"

        const val PHOTO_LAST_UPDATE = "photoLastUpdate"

        const val HOLIDAY_TYPE = "holidayType"

        const val HIDE_DAYS = "hideDays"

        const val OVERVIEW_LABEL = "overviewLabel"

        const val MY_JOURNAL_LABEL = "myJournalLabel"

        const val OPERATOR_USER_FEATURE_SBI = "operatorUserFeatureSbi"

        const val LEAD_NAME = "leadName"

        const val LEAD_SURNAME = "leadSurname"

        const val LOCATIONS = "locations"

        const val TRAVEL_DOCUMENTS_LABEL = "travelDocumentsLabel"

        const val TRAVEL_DOCUMENTS = "travelDocuments"

        const val DESTINATION_DOCUMENTS_LABEL = "destinationDocumentsLabel"

        const val DESTINATION_DOCUMENTS = "destinationDocuments"

        const val MENU = "menu"

        /**
         * The points of interest arrive under the short key "pois", not under a name matching the
         * property.
         */
        const val POINT_OF_INTERESTS = "pois"

        /**
         * The dailies list is filled from the "brief" key. It defaults to an empty list when the
         * key is absent.
         */
        const val DAILIES = "brief"

        const val CLIENTS = "clients"

        const val FLIGHT_ALERTS = "flightAlerts"

        const val NOTIFICATIONS = "notifications"

        const val OPERATOR_USER_FEATURE_NOTIFICATIONS = "operatorUserFeatureNotifications"

        const val OVERLAY = "overlay"

        const val OVERLAY_ENABLED = "overlayEnabled"

        const val INSPIRATIONS_LABEL = "inspirationsLabel"

        const val SCREEN_LABELS = "screenLabels"

        const val DIRECTORIES = "directories"

        const val OPERATOR_INFO = "operatorInfo"

        const val VOUCHERS = "vouchers"

        const val SHOW_DAILY_ACTIVITIES_DAYS = "dailyActivitiesDays"

        const val DAILY_ACTIVITIES = "dailyActivities"

        const val DND_CUT_OFF_TIME = "dndCutOffTime"

        const val FEATURES = "features"

        const val REQUIRE_PERSONAL_DETAILS = "requirePersonalDetails"

        const val LONG_DESCRIPTION = "longDescription"

        const val SHORT_DESCRIPTION = "shortDescription"

        const val META = "meta"

        const val TEMPERATURE_SCALE = "temperatureScale"
        const val UPDATED_AT = "updatedAt"
    }

    fun getOperatorInfo() = operatorInfo

    fun getOperatorLogo() = operatorLogo

    fun getOperatorLogoLastUpdate() = operatorLogoLastUpdate

    fun getPasscode() = passcode

    fun getPhoto() = photo

    fun getPhotoLastUpdate() = photoLastUpdate

    // Builds a fresh list on every call by copying each POI field, by position, into a
    // PointOfInterests. A POI without an attachment passes null for both its file URL and its
    // webpage URL. A missing pois list yields an empty list, not null.
    fun getPointsOfInterests() = pointsOfInterests?.map {
        PointOfInterests(
                it.id,
                it.infoLabel,
                it.country,
                it.latitude,
                it.longitude,
                it.attachment?.fileUrl,
                it.attachment?.webpageUrl,
                it.iconId,
                it.lastUpdate,
                it.iconLabel,
                it.longDescription
        )
    } ?: emptyList()

    // Joins the operator code and a second code with a hyphen, using the passcode when it is
    // non-null and otherwise the reference code. For example, operator "AB", passcode null and
    // reference "123" give "AB-123", while passcode "X9" gives "AB-X9".
    val combinedCode get() = "$operatorCode-${passcode ?: referenceCode}"

    fun getReferenceCode() = referenceCode

    fun getReturnDate() = returnDate

    // Each label's id is the itinerary id followed by the screen name.
    fun getScreenLabels() = screenLabels?.map {
        // Each ScreenLabel gets the screen name and the label text unchanged. A missing
        // screenLabels list gives an empty list.
        ScreenLabel(
                "$id${it.screen}",
                it.screen,
                it.label
        )
    } ?: emptyList()

    // Uses the same conversion as the destination documents, so both kinds of document come out as
    // Document objects with the same field mapping.
    fun getTravelDocuments() = documentResponses(travelDocuments)

    fun getType() = type

    fun getVouchers() = vouchers

    // Like the hideDays and feature-flag properties below, this exposes a private Boolean that
    // defaults to false when its JSON key is absent.
    fun getAutoopeningEnabled() = isAutoopeningEnabled

    val hideDays get() = isHideDays

    val operatorUserFeatureNotifications get() = isOperatorUserFeatureNotifications

    val operatorUserFeatureSbi get() = isOperatorUserFeatureSbi

    // Turns each DocumentResponse into a Document by setting its properties on a new instance. The
    // Long id is narrowed with toInt, which keeps only the low 32 bits, so an id above
    // Int.MAX_VALUE comes out as a different number. The last-update value is stored as its string
    // form. The URLs come from the attachment, or are null when there is none. A null input list
    // gives an empty list.
    fun documentResponses(documentResponses: List<DocumentResponse>?): List<Document> {
        return documentResponses?.map {
            Document().apply {
                id = it.id?.toInt()
                lastUpdate = it.lastUpdate.toString()
                position = it.position
                name = it.name
                webpageUrl = it.attachment?.webpageUrl
                url = it.attachment?.fileUrl
            }
        } ?: emptyList()
    }

    // Copies id, full name and friendly name into a Client for each entry, and gives an empty list
    // when clients is null.
    fun getClients() = clients?.map {
        Client(
                it.id,
                it.fullname,
                it.friendlyName
        )
    } ?: emptyList()

    // Returns the stored list itself; unlike the mapped getters, no conversion happens here.
    fun getDailies() = dailies

    fun getDailyActivities() = dailyActivities

    // Gives 7 when the JSON has no dailyActivitiesDays key.
    fun getDailyActivitiesDays() = dailyActivitiesDays

    fun getDepartureDate() = departureDate

    fun getDestinationDocuments() = documentResponses(destinationDocuments)

    fun getDirectories() = directories

    // Gives the declared default when the JSON has no dndCutOffTime key. Parsing the string into a
    // time is left to the caller.
    fun getDndCutOffTime() = dndCutOffTime

    fun getFeatures() = features

    fun getFlightAlerts() = flightAlerts

    // Returns the same value as the id property, whose own getter is renamed to idValue so that
    // this function can keep the name getId.
    fun getId() = id

    fun getInspirationResponse() = inspirationResponse

    fun getInspirationsLabel() = inspirationsLabel

    fun getLeadSurname() = leadSurname

    // Returns the raw LocationResponse list, which defaults to empty; no conversion to a location
    // model happens here.
    fun getLocationsResponse() = locationsResponse

    // Maps each menu entry into a MenuButton in constructor order: label, segue, icon, the start
    // and end values, their relative-to references, and the personal-details flag. A missing menu
    // gives an empty list.
    fun getMenu() = menu?.map {
        MenuButton(
                it.label,
                it.segue,
                it.iconId,
                it.startAt,
                it.endAt,
                it.startAtRelativeTo,
                it.endAtRelativeTo,
                it.requirePersonalDetails
        )
    } ?: emptyList()

    fun getNotifications() = notifications

    // Returns the raw operator code, the same value that combinedCode puts in front of the hyphen.
    fun getOperatorCode() = operatorCode
}
