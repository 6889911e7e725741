package app.inspirations.model

/**
 * Event used to notify name bar elements when the user clicks any of the items
 */
data class NameBarEvent(var position: Int)
