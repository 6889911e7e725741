/*
 * Copies an OperatorInfoResponse's intro, contact and social fields into a DbOperatorInfo tied to
 * an itinerary. The two functions differ only in id: toOperatorInfo leaves it to DbOperatorInfo's
 * default and is used for inserts.
 */
package app.data.dao

import app.db.entity.DbOperatorInfo
import galsatia.pgs.com.galsatia.components.network.model.OperatorInfoResponse

fun OperatorInfoResponse.toOperatorInfo(itineraryId: Long) = DbOperatorInfo(
        intro = intro,
        name = name,
        address = address,
        phoneNumber = phoneNumber,
        email = email,
        website = website,
        facebookUrl = facebookUrl,
        twitterUrl = twitterUrl,
        instagramUrl = instagramUrl,
        itineraryId = itineraryId)

/**
 * Used by upsertFromResponse when a row exists, so the update keeps that row's id.
 */
fun OperatorInfoResponse.toOperatorInfoWithId(itineraryId: Long, id: Long) = DbOperatorInfo(
        intro = intro,
        name = name,
        address = address,
        phoneNumber = phoneNumber,
        email = email,
        website = website,
        facebookUrl = facebookUrl,
        twitterUrl = twitterUrl,
        instagramUrl = instagramUrl,
        itineraryId = itineraryId,
        id = id)
