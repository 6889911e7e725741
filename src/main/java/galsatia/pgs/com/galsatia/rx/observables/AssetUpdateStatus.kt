/*
 * Four cases: no changes, model only, asset files only, or both.
 */
package galsatia.pgs.com.galsatia.rx.observables

enum class AssetUpdateStatus {
    NO_CHANGES,
    UPDATE_MODEL,
    UPDATE_ASSETS_FILES,
    UPDATE_MODEL_AND_ASSETS_FILES
}
