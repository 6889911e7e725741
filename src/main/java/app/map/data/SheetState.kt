/*
 * Models sheet states as two closed families. ContentState is either a PDF with an optional file
 * name and path, or a web page. MapListState covers showing selected icons, changing one icon's
 * visibility, toggling labels or satellite, and showing or hiding all.
 */
package app.map.data

sealed class SheetState {

    sealed class ContentState : SheetState() {
        data class MainPdf(
            val title: String,
            val fileName: String?,
            val localPath: String?
        ) : ContentState()

        data class WebView(
            val webUrl: String,
            val title: String
        ) : ContentState()
    }

    /**
     * The singleton objects carry no data, so each is compared by identity.
     */
    sealed class MapListState : SheetState() {
        data class ShowSelected(val poiIconIds: List<Int>) : MapListState()
        data class ChangeVisibility(
            val isVisible: Boolean,
            val poiIconId: Int
        ): MapListState()

        object ToggleLabels: MapListState()
        object ToggleSatellite: MapListState()
        object ShowAll: MapListState()
        object HideAll: MapListState()
    }
}
