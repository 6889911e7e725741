package app.buttons

import app.buttons.model.ButtonItem
import app.database.DatabaseManager
import app.optional.Optional
import io.reactivex.Single
import java.util.concurrent.Callable
import galsatia.pgs.com.galsatia.components.database.dao.FileAssetDao
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.assets.FileAsset
import galsatia.pgs.com.galsatia.model.common.Button

open class ButtonRepository(
        private val database: DatabaseManager,
        private val firebaseManager: FirebaseManager) {

    /**
     * Stores the button row first and then, only when a file URL is present, creates and links its
     * attachment asset; the same instance is returned.
     */
    fun saveButton(button: Button): Button {
        database.buttonDao.create(button)

        button.fileUrl?.let { fileUrl ->
            saveButtonFile(button.id, fileUrl)
        }

        return button
    }

    private fun saveButtonFile(buttonId: Long, fileUrl: String) {
        // Creates a separate asset per call with the attachment type that getButtonFile later
        // searches for.
        val fileAsset = FileAsset(url = fileUrl, type = "BUTTON_ATTACHMENT_FILE")
            database.fileAssetDao.create(fileAsset)
        // The link reads fileAsset.id after create has run, so these two steps must stay in this
        // order.
        database.buttonDao.linkButtonToFileAsset(buttonId, fileAsset.id)
    }

    /**
     * Inserts unknown buttons; for known ones, any difference in lastUpdate, older or newer,
     * triggers a full merge.
     */
    fun syncButton(buttonResponse: Button) {
        // Two queries are made, an existence check and then a load, instead of one nullable
        // lookup.
        val isButtonExists = database.buttonDao.idExists(buttonResponse.id)

        if (isButtonExists) {
            val buttonDatabase = database.buttonDao.queryForId(buttonResponse.id)

            if (buttonResponse.lastUpdate != buttonDatabase.lastUpdate) {
                mergeButton(buttonDatabase, buttonResponse)
            } else {
                // With an unchanged lastUpdate, the only work is on an existing attachment whose
                // localPath is null or empty while the response still carries a file URL.
                val fileAsset = buttonResponse.id.getButtonFile()
                val fileUrl = buttonResponse.fileUrl
                if (fileAsset?.localPath.isNullOrEmpty() && !fileUrl.isNullOrEmpty()) {
                    if(fileAsset != null) {
                        database.fileAssetDao.updateLocalPath(fileAsset.id, fileUrl)
                    }
                }
            }
        } else {
            saveButton(buttonResponse)
        }
    }

    /**
     * Deletes every stored button whose id is absent from the response; for stored ids 1, 2 and 3
     * with response ids 2 and 3, only button 1 is removed, and an empty response removes all of
     * them.
     */
    fun removeDeletedButtons(dbButtons: List<Button>, buttonsResponse: List<Button>) {
        dbButtons.filter { buttonDatabase ->
            buttonsResponse.find { buttonFromResponse ->
                buttonFromResponse.id == buttonDatabase.id
            } == null
        }.forEach {
            database.buttonDao.deleteButtonCascade(it.id)
        }
    }

    /**
     * Finds the attachment asset of the button whose id is the receiver.
     */
    private fun Long.getButtonFile() = database.fileAssetDao.findFileByButtonAndType(this, "BUTTON_ATTACHMENT_FILE")

    fun Long.getFileAsset(assetType: FileAssetDao.FileAssetType, contentType: String) = database.fileAssetDao.findFileByOwnerAndType(this, assetType, contentType)
    /**
     * Single cannot emit null in RxJava 2, so the possibly missing asset is wrapped in Optional.
     */
    fun Long.fetchFileAsset(assetType: FileAssetDao.FileAssetType, contentType: String): Single<Optional<FileAsset?>> {
        return Single.fromCallable(Callable { Optional(getFileAsset(assetType, contentType)) })
    }

    /**
     * The query runs only when the returned Single is subscribed, not when this is called.
     */
    private fun fetchButtons(
            id: Long,
            type: String
    ) = Single.fromCallable { database.buttonDao.findButtonsByParentAndType(id, type) }

    fun fetchButtonWithAssets(
            id: Long,
            type: String
    ) = fetchButtons(id, type)
            .map {
                // Each button makes its own attachment lookup, which runs on whichever thread the
                // Single is subscribed on.
                it.map { button ->
                    ButtonItem(button.id, button.label, button.segue, button.iconPath, button.lastUpdate,
                            button.id.getButtonFile()?.localPath, button.webpageUrl, button.ownerId)
                }
            }

    fun fetchFileAssetByPath(path: String) = Single.fromCallable { database.fileAssetDao.findByLocalPath(path) }

    fun sendNotification(category: Int, action: Int, label: (Itinerary) -> String?, id: Long?) {
        firebaseManager.sendAnalyticsEvent(category, action, { this?.let(label) }, id)
    }

    fun updateFileAsset(fileAsset: FileAsset) {
        database.fileAssetDao.update(fileAsset)
    }

    private fun mergeButton(
            dbButton: Button,
            response: Button
    ): Button {
        // Compares the stored button with the response. With stored webpageUrl "x" and no file,
        // and a response with no webpage and file "f", the first branch links a new asset for "f".
        // Every branch then writes the response, and the stored instance is returned.
        return when {
            // The button switched from a webpage to a file
            !dbButton.webpageUrl.isNullOrEmpty() && response.webpageUrl.isNullOrEmpty() && dbButton.fileUrl.isNullOrEmpty() && !response.fileUrl.isNullOrEmpty() -> {
                saveButtonFile(dbButton.id, response.fileUrl!!)
                database.buttonDao.update(response)
                dbButton
            }
            // The button switched from a file to a webpage
            dbButton.webpageUrl.isNullOrEmpty() && !response.webpageUrl.isNullOrEmpty() && !dbButton.fileUrl.isNullOrEmpty() && response.fileUrl.isNullOrEmpty() -> {
                // Moving from a file to a webpage deletes all assets tied to this button id.
                database.fileAssetDao.deleteByButtonId(response.id)
                database.buttonDao.update(response)
                dbButton
            }
            else -> {
                if (dbButton.fileUrl != response.fileUrl) {
                    // A changed URL rewrites the existing asset path, or creates and links an asset
                    // when none exists; a null response URL leaves the old asset untouched.
                    response.fileUrl?.let {
                        if (response.id.getButtonFile() == null) {
                            saveButtonFile(response.id, it)
                        } else {
                            database.fileAssetDao.updateUrlForButton(response.id, it)
                        }
                    }
                }

                database.buttonDao.update(response)
                dbButton
            }
        }
    }

    fun updateAssetPath(backgroundPath: String?, videoPath: String?, fileAsset: FileAsset) {
        // Only background-image and video assets map to a path; any other type yields null, so
        // nothing is written.
        val path = when (fileAsset.type) {
            "BACKGROUND_IMAGE" -> backgroundPath
            "VIDEO" -> videoPath
            else -> null
        }

        // A null or empty path leaves the asset's stored localPath unchanged.
        if (!path.isNullOrEmpty()) {
            database.fileAssetDao.updateLocalPath(fileAsset.id, path)
        }
    }
}
