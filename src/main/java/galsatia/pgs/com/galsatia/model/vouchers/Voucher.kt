/*
 * Maps one row of the ORMLite "vouchers" table; the id column is the primary key and takes the
 * value supplied, since it is not marked as generated.
 */
package galsatia.pgs.com.galsatia.model.vouchers

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * Every property has a default, so Kotlin emits the no-argument constructor ORMLite needs to build
 * rows.
 */
@DatabaseTable(tableName = "vouchers")
data class Voucher(

    @DatabaseField(columnName = "id", id = true)
    val id: Long = 0,

    @DatabaseField
    val title: String = "",

    @DatabaseField
    val description: String = "",

    @DatabaseField
    val lastUpdate: Int = 0,

    @DatabaseField(columnName = "itineraryId")
    val itineraryId: Long = -1,

    @DatabaseField(canBeNull = true)
    val backgroundImage: String? = null,

    @DatabaseField(canBeNull = true)
    val video: String? = null,

    @DatabaseField(canBeNull = false, columnName = "position")
    val position: Int = -1
)
