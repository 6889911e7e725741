/*
 * Holds one summary day: its id, image path, optional label and optional display number.
 */
package app.injection.summary

data class Day(
    val id: Long,
    val imagePath: String,
    val label: String?,
    val number: Int,
    val numberText: Int?
)
