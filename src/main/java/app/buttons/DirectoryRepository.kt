/*
 * Keeps an itinerary's directories in the local database in step with server responses and reads
 * them back as DirectoryItem trees. toDirectories and toButtons flatten the nested
 * DirectoryResponse lists. saveDirectories then prunes stored rows missing from the response and
 * inserts or updates the rest, while insertDirectories only inserts. Each directory's background
 * image and video URLs are stored as FileAsset rows linked to it, and readers set hasImage and
 * hasVideo from those rows by their type strings. The Callable-based methods run their blocking
 * DAO calls only when the Single is subscribed.
 */
package app.buttons

import app.database.DatabaseManager
import app.navigation.items.DirectoryItem
import app.storage.files.OfflineMapPaths
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import java.util.concurrent.Callable
import galsatia.pgs.com.galsatia.components.database.dao.FileAssetDao
import galsatia.pgs.com.galsatia.components.network.model.directory.DirectoryResponse
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.model.assets.FileAsset
import galsatia.pgs.com.galsatia.model.common.Button
import galsatia.pgs.com.galsatia.model.directory.Directory

/**
 * Passes db and firebaseManager on to ButtonRepository; fileUtils is used here only to resolve
 * button icon paths.
 */
class DirectoryRepository(
    private val db: DatabaseManager,
    private val fileUtils: OfflineMapPaths,
    firebaseManager: FirebaseManager
) : ButtonRepository(db, firebaseManager) {

    fun getItemWithChildren(directoryId: Long): Single<DirectoryItem> {
        // Joins the tree with the directory's own DIRECTORY-owned assets; AssetFlagsApplier sets
        // hasImage and hasVideo on the root item only, not on its children.
        return getWithChildrenByIdSingle(directoryId)
            .zipWith(
                db.fileAssetDao.getFilesByOwnerTypeSingle(directoryId,
                    FileAssetDao.FileAssetType.DIRECTORY),
                AssetFlagsApplier
            )
    }

    fun getWithChildrenByIdSingle(directoryId: Long): Single<DirectoryItem> {
        return db.run {
            // Parent and direct children load as separate Singles, then the zip function makes one
            // blocking getByParentId call per child, so the result stops at grandchildren.
            directoryDao.getByIdAsync(directoryId)
                .zipWith(
                    directoryDao.getByParentIdAsync(directoryId),
                    BiFunction<Directory, List<Directory>, DirectoryItem> { parent, children ->
                        parent.toItem().also { item ->
                            item.children += children.map { child ->
                                child.toItem().also { dirItem ->
                                    dirItem.children += directoryDao.getByParentId(child.id)
                                        .map { descendant -> descendant.toItem() }
                                }
                            }
                        }
                    })
        }
    }

    fun loadItemsWithFlags(itineraryId: Long): Single<List<DirectoryItem>> {
        return db.run {
            Single.fromCallable<List<DirectoryItem>>(Callable {
                // Only root items get flags; each holds its direct children, which carry no flags
                // and no children of their own.
                directoryDao.getRootDirectories(itineraryId)
                    .map { dir ->
                        dir.toItem().also { item ->
                            directoryDao.getByParentId(dir.id)
                                .mapTo(item.children) { child ->
                                    child.toItem()
                                }
                            // These type strings match the ones insertDirectory writes, so a root
                            // with a stored background image gets hasImage true.
                            fileAssetDao.getFilesByOwnerType(item.id, FileAssetDao.FileAssetType.DIRECTORY).also { assets ->
                                item.hasImage = assets.any { a -> a.type == "BACKGROUND_IMAGE" }
                                item.hasVideo = assets.any { a -> a.type == "VIDEO" }
                            }
                        }
                    }
            })
        }
    }

    fun saveDirectories(list: List<DirectoryResponse>, itineraryId: Long) {
        // An empty response returns before any pruning, so stored buttons and directories stay
        // untouched.
        if (list.isEmpty()) return

        // Buttons are reconciled before directories: stored directory buttons and the incoming
        // ones go to removeDeletedButtons, then each incoming button is synced.
        val allButtons = toButtons(list)
        val storedButtons = db.buttonDao.findButtonsByItineraryAndType(itineraryId, "directory")

        removeDeletedButtons(storedButtons, allButtons)
        allButtons.forEach { syncButton(it) }

        val allDirectories = toDirectories(list, itineraryId)
        val storedDirectories = db.directoryDao.getByItineraryId(itineraryId)

        // Matching is by id only; stored directories whose id is absent from the flattened
        // response are deleted by id.
        storedDirectories.deleteRemovedDirectories(allDirectories)

        allDirectories.forEach { saveDirectory(it) }
    }

    fun saveDirectoriesAsync(
        list: List<DirectoryResponse>,
        itineraryId: Long
    ): Single<Unit> = Single.fromCallable(Callable { saveDirectories(list, itineraryId) })

    fun saveDirectory(directory: Directory) {
        // Rows match by server id; an unknown id goes through insertDirectory together with its
        // assets.
        if (db.directoryDao.idExists(directory.id)) {
            val stored = db.directoryDao.queryForId(directory.id)

            // Any difference in lastUpdate, even an older value, counts as a change and rewrites
            // the row from the server model.
            if (directory.lastUpdate != stored.lastUpdate) {
                updateDirectory(stored, directory)
            } else {
                // When unchanged, only assets still without a local path go to updateAssetPath,
                // with the server's current image and video URLs.
                db.directoryDao.getFileAssetsByDirectoryId(directory.id)
                    .filter { it.localPath.isEmpty() }
                    .forEach { updateAssetPath(directory.backgroundImage, directory.video, it) }
            }
        } else {
            insertDirectory(directory)
        }
    }

    fun insertDirectories(
        list: List<DirectoryResponse>,
        itineraryId: Long,
        parentId: Long?
    ) {
        if (list.isEmpty()) return

        // Unlike saveDirectories, nothing is compared or deleted; every flattened directory goes
        // straight to insertDirectory, and levels start at 1 again because depth is not passed.
        toDirectories(list, itineraryId, parentId).forEach {
            insertDirectory(it)
        }

        toButtons(list).forEach { saveButton(it) }
    }

    fun insertDirectory(directory: Directory): Directory = db.run {
        directoryDao.create(directory)

        with(directory) {
            // A null URL creates no asset; each non-null one becomes a FileAsset row linked to
            // this directory's id.
            backgroundImage?.let { insertFileAsset(id, it, "BACKGROUND_IMAGE") }
            video?.let { insertFileAsset(id, it, "VIDEO") }
        }

        return directory
    }

    fun insertDirectoriesAsync(
        list: List<DirectoryResponse>,
        itineraryId: Long,
        parentId: Long?
    ): Single<Unit> = Single.fromCallable(Callable { insertDirectories(list, itineraryId, parentId) })

    fun updateDirectory(dbModel: Directory, serverModel: Directory): Unit = db.run {
        with(serverModel) {
            // Each media type is handled on its own: when its URL changed, all linked assets of
            // that type are deleted, and a replacement is created only for a non-null URL, so a
            // cleared video leaves none.
            if (dbModel.video != video) {
                deleteFileAssets(id, "VIDEO")
                video?.let { insertFileAsset(id, it, "VIDEO") }
            }

            if (dbModel.backgroundImage != backgroundImage) {
                deleteFileAssets(id, "BACKGROUND_IMAGE")
                backgroundImage?.let { insertFileAsset(id, it, "BACKGROUND_IMAGE") }
            }

            // The stored row is overwritten with the server model, whose id equals the stored one
            // because saveDirectory matched on it.
            directoryDao.update(this)
        }
    }

    fun insertFileAsset(
        directoryId: Long,
        url: String,
        type: String
    ) = db.run {
        val newAsset = FileAsset(url = url, type = type)
        fileAssetDao.create(newAsset)
        // The link uses newAsset.id as it stands after create, so create must have filled in the
        // stored id by then.
        directoryDao.linkFileAsset(directoryId, newAsset.id)
    }

    fun deleteFileAssets(directoryId: Long, type: String) = db.run {
        directoryDao.deleteFileAssetsOfType(directoryId, type)
    }

    fun List<Directory>.deleteRemovedDirectories(allDirectories: List<Directory>) =
        filter { dir -> allDirectories.none { dv -> dir.id == dv.id } }
            .forEach { db.directoryDao.deleteById(it.id) }

    fun fetchSearchableItems(itineraryId: Long, criteria: String): Single<List<DirectoryItem>> =
        db.directoryDao.searchDirectoriesAsync(itineraryId, criteria).map(DirectoryListMapper)

    fun getDirectoryFiles(itineraryId: Long): List<FileAsset> {
        // Collects the assets of any type linked to every directory of the itinerary.
        return db.directoryDao.getByItineraryId(itineraryId)
            .flatMap { db.directoryDao.getFileAssetsByDirectoryId(it.id) }
    }

    fun getDirectoryAssets(itineraryId: Long): List<FileAsset> {
        return db.directoryDao.getByItineraryId(itineraryId)
            .flatMap {
                // For each directory, finds its buttons of type directory, then the files stored
                // under each button's id.
                db.buttonDao.findButtonsByParentAndType(it.id, "directory")
            }
            .flatMap {
                db.fileAssetDao.getFilesByButtonId(it.id)
            }
    }

    /** The directory's video, which a single-video download asks for by the directory's id. */
    fun getFileAsset(directoryId: Long): FileAsset {
        // The !! throws a NullPointerException when the directory has no video asset.
        return db.directoryDao.getVideoFileAsset(directoryId)!!
    }

    fun getAllFiles(itineraryId: Long): MutableList<FileAsset> {
        // Directory assets come first, then button assets; the lists are joined without removing
        // duplicates.
        val allFiles = getDirectoryFiles(itineraryId).toMutableList()

        val buttonFiles = getDirectoryAssets(itineraryId)

        allFiles.addAll(buttonFiles)

        return allFiles
    }

    fun getAllFilesWithBackground(itineraryId: Long): List<FileAsset> {
        // From directories only BACKGROUND_IMAGE assets are taken, so videos are left out, while
        // button files of any type are included.
        val allFiles =
            db.directoryDao.getByItineraryId(itineraryId).flatMap { dir ->
                db.directoryDao.getFileAssetsByTypes(dir.id, "BACKGROUND_IMAGE")
            }


        val buttonFiles = getDirectoryAssets(itineraryId)

        return allFiles + buttonFiles
    }

    fun toButtons(list: List<DirectoryResponse>): MutableList<Button> {
        val buttons = mutableListOf<Button>()
        for (response in list) {
            // Recursion adds every descendant's buttons ahead of this response's own.
            if (response.children.orEmpty().isNotEmpty()) {
                buttons.addAll(toButtons(response.children.orEmpty()))
            }
            // one button per menu entry that has a matching button response
            for (menuItem in response.menu.orEmpty()) {
                for (buttonResponse in response.buttons.orEmpty()) {
                    // Each menu entry is paired with every button response whose id equals its
                    // segueId; a menu entry with no match gives no button, and the owning
                    // response's id goes in the last field.
                    if (buttonResponse.id == menuItem.segueId) {
                        buttons.add(
                            Button(
                                menuItem.segueId!!,
                                menuItem.label.orEmpty(),
                                menuItem.segue.orEmpty(),
                                fileUtils.getPoiIconPath(menuItem.iconId),
                                buttonResponse.lastUpdate,
                                buttonResponse.attachment?.fileUrl,
                                buttonResponse.attachment?.webpageUrl,
                                response.id
                            )
                        )
                    }
                }
            }
        }
        return buttons
    }

    /**
     * Flattens the directory tree; children are listed before their parent.
     */
    fun toDirectories(
        list: List<DirectoryResponse>,
        itineraryId: Long,
        parentId: Long? = null,
        depth: Int = 0
    ): MutableList<Directory> {
        val directories = mutableListOf<Directory>()
        list.forEachIndexed { pos, menu ->
            if (menu.children.orEmpty().isNotEmpty()) {
                // Children get this menu's id as parentId and depth + 1.
                directories.addAll(toDirectories(menu.children.orEmpty(), itineraryId, menu.id, depth + 1))
            }

            // Level is depth + 1 and position is the index among siblings: for [A with children
            // [B, C], D] the result is B (level 2, position 0, parent A), C (2, 1, A), A (1, 0,
            // null), D (1, 1, null).
            directories.add(
                Directory(
                    id = menu.id,
                    title = menu.title.orEmpty(),
                    description = menu.description.orEmpty(),
                    lastUpdate = menu.lastUpdate,
                    entryType = menu.entryType.orEmpty(),
                    backgroundImage = menu.backgroundImage,
                    video = menu.video,
                    itineraryId = itineraryId,
                    level = depth + 1,
                    position = pos,
                    parentId = parentId
                )
            )
        }
        return directories
    }

    private object DirectoryListMapper : Function<List<Directory>, List<DirectoryItem>> {
        /**
         * Maps each directory on its own, loading no children.
         */
        override fun apply(p0: List<Directory>) = p0.map { it.toItem() }
    }

    private object AssetFlagsApplier : BiFunction<DirectoryItem, List<FileAsset>, DirectoryItem> {
        /**
         * Mutates and returns the same item; the flags reflect only the assets passed in.
         */
        override fun apply(p0: DirectoryItem, p1: List<FileAsset>) = p0.apply {
            hasImage = p1.any { it.type == "BACKGROUND_IMAGE" }
            hasVideo = p1.any { it.type == "VIDEO" }
        }
    }

}
