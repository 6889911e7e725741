/*
 * Holds a voucher document; openScreen passes its id and itineraryId to the voucher details
 * screen.
 */
package app.navigation.items

data class VoucherItem(
    override val id: Long,
    override val title: String,
    override val itineraryId: Long,
    override val description: String = "",
    override var hasVideo: Boolean = false,
    override var hasImage: Boolean = false,
    var imagePath: String = "",
) : DocumentItem()
