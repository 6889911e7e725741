/*
 * Combines the optional background and logo assets found for one itinerary into a
 * CarouselItinerary, passing each asset's local path or null when the asset is absent; it serves
 * as the combiner for Single.zip.
 */
package app.ui.viewutils

import app.optional.Optional
import io.reactivex.functions.BiFunction
import galsatia.pgs.com.galsatia.components.repository.model.nesting.CarouselItinerary
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.Asset

class CarouselItineraryZipper(private val itinerary: Itinerary) : BiFunction<Optional<Asset>, Optional<Asset>, CarouselItinerary> {

    override fun apply(backgroundOptional: Optional<Asset>, imageOptional: Optional<Asset>): CarouselItinerary {
        val background = backgroundOptional.value?.localPath
        val image = imageOptional.value?.localPath
        return CarouselItinerary(itinerary, background, image)
    }
}
