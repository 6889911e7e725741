/*
 * Byte limits for attachment totals: 100 MiB in general, 500 MiB for single-stay itineraries.
 */
@file:JvmName("AttachmentSizeResponseKt")

package galsatia.pgs.com.galsatia.components.network.model

internal const val GENERAL_LIMIT = 100 * 1024 * 1024
internal const val SINGLE_STAY_LIMIT = 500 * 1024 * 1024
