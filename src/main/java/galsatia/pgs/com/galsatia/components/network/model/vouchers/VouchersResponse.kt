/*
 * Describes one voucher screen as Gson reads it from JSON: an id, texts, an update value, media
 * references and two nested lists of menu entries and buttons.
 */
package galsatia.pgs.com.galsatia.components.network.model.vouchers

import com.google.gson.annotations.SerializedName
import galsatia.pgs.com.galsatia.components.network.model.MenuButtonResponse
import galsatia.pgs.com.galsatia.components.network.model.common.ButtonResponse

/**
 * No parameter has a default, so Gson builds the object without calling this constructor. A key
 * missing from the JSON leaves id and lastUpdate at 0 and the other fields null. The menu and
 * buttons lists may be null as well as empty.
 */
data class VouchersResponse(@field:SerializedName("id")
                       val id: Long,

                      @field:SerializedName("title")
                       val title: String?,

                      @field:SerializedName("description")
                       val description: String?,

                      @field:SerializedName("lastUpdate")
                       val lastUpdate: Int,

                      @field:SerializedName("backgroundImage")
                       val backgroundImage: String?,

                      @field:SerializedName("video")
                       val video: String?,

                      @field:SerializedName("menu")
                       val menu: List<MenuButtonResponse>?,

                      @field:SerializedName("buttons")
                       val buttons: List<ButtonResponse>?)
