package galsatia.pgs.com.galsatia.features.inspirations.events

/**
 * Event information for [SwipeViewPager]. It comunicates event when swipe viewpager already reach end of items (left, right)
 */
data class EndOfListEvent(val endType: EndType, var position: Int){
    /**
     * NEXT is posted on a long swipe past the last page, PREVIOUS on one past the first.
     */
    enum class EndType {
        PREVIOUS, NEXT
    }
}
