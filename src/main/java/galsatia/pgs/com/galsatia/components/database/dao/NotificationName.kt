/*
 * Notification kinds, each holding a string value; AUTOOPENING and OVERLAY carry the same value.
 */
package galsatia.pgs.com.galsatia.components.database.dao

enum class NotificationName(val value: String) {
    GPS("GPS"),
    TIME("TIME"),

    OVERLAY("OVERLAY"),
    FORCE_UPDATE("UPDATE"),
    FLIGHTS("FLIGHT-ALERTS"),
    AUTOOPENING("OVERLAY"),
    NOTIFY("NOTIFY")
}
