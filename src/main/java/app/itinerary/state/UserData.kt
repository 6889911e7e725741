/*
 * Plain holder of notification flags and profile fields; UserData() gives push on, email and
 * mobile off.
 */
package app.itinerary.state

class UserData(
    val pushEnabled: Boolean = true,
    val emailEnabled: Boolean = false,
    val mobileEnabled: Boolean = false,
    val name: String? = null,
    val email: String? = null,
    val createdAt: Long? = null,
    val updatedAt: Long? = null
)
