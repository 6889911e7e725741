/*
 * Pushes each MainItineraryData emission into MainActivity, updating the passcode view, right
 * drawer, timer, bottom menu items, downloads, menu width and onboarding every time. Animation
 * setup, the fling gesture listener, refresh scheduling with the nested fragment, and the
 * location-permission request only run when their flags or data are present. The fling handler
 * closes the start drawer if it is open, then publishes the direction to mainModel.navigation.
 */
package galsatia.pgs.com.galsatia.features.home.view

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer

import com.galsatia.apps.redmountain.R

import app.gesture.FlingListener

import galsatia.pgs.com.galsatia.components.bottommenu.BottomMenu

class MainActivityObserver(private val activity: MainActivity) : Observer<MainViewModel.MainItineraryData> {

    override fun onChanged(itinerary: MainViewModel.MainItineraryData) {
        activity.updatePasscodeView(itinerary.itineraryData.itinerary, itinerary.itineraryData.userData)
        activity.updateRightDrawer(itinerary.itineraryData.itinerary)
        activity.updateTimer(itinerary.itineraryData)

        // Skipped once the activity reports its animation finished, so repeated emissions do not
        // restart it.
        if (itinerary.shouldAnimate && !activity.isAnimationFinished()) {
            activity.setupAnimations()
        }

        if (itinerary.shouldSetGestureListener) {
            activity.setGestureListener(FlingListener { direction ->
                if (activity.findViewById<DrawerLayout>(R.id.main_root_drawerlayout_drawer).isDrawerOpen(GravityCompat.START)) {
                    activity.findViewById<DrawerLayout>(R.id.main_root_drawerlayout_drawer).closeDrawer(GravityCompat.START)
                }

                activity.mainModel.navigation.value = direction
            })

            // Reads activity.gestureListener, so it must follow setGestureListener above.
            activity.setTouchInterceptor(GestureDetectorCompat(activity.applicationContext, activity.gestureListener))
        }

        activity.bottomMenuAdapter.setItems(itinerary.bottomMenu)

        activity.startDownloadTasks()

        // Sizes the bottom menu from the content frame's current width, which is 0 before the
        // first layout pass.
        activity.findViewById<BottomMenu>(R.id.main_root_menu_bottom).updateWidth(activity.findViewById<ConstraintLayout>(R.id
                .content_frame).width)

        activity.dispatchLayoutOnboarding(itinerary.bottomMenu.size)

        // Runs on every emission that carries a carousel list, not just the first.
        if (itinerary.carouselItineraries != null) {
            activity.scheduleRefresh()
            activity.setupNestedFragment()
        }

        if (itinerary.hasAnyGpsNotifications) {
            activity.dispatchLocationPermission(itinerary.isAskedForBackgroundLocationPermission)
        }
    }
}
