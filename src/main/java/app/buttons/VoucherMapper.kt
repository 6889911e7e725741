/*
 * Maps a stored voucher onto the list item the navigation screens display.
 */
package app.buttons

import app.navigation.items.VoucherItem
import galsatia.pgs.com.galsatia.model.vouchers.Voucher

fun Voucher.toItem() = VoucherItem(id, title, itineraryId, description)
