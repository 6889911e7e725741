/*
 * Cached feature row; backendId identifies the server's feature, and id stays 0 in rows built by
 * toDbFeature.
 */
package app.cache.entity

data class DbFeature(val id: Long = 0,
                     val backendId: Long,
                     val itineraryId: Long,
                     val iconId: Long,
                     val name: String,
                     val isFeatured: Boolean,
                     val groupName: String)
