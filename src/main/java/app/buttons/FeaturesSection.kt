/*
 * Groups a list of map Feature values under one title.
 */
package app.buttons

import galsatia.pgs.com.galsatia.features.maps.model.Feature

data class FeaturesSection(val title: String, val features: List<Feature>)
