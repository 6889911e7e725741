/*
 * Turns voucher responses into voucher rows, typed file assets and menu buttons, and reads them
 * back for one itinerary as list items or asset lists. saveVouchers reconciles: it first hands the
 * new buttons to removeDeletedButtons and syncButton, then deletes vouchers missing from the
 * response and upserts the rest. replaceVouchers only inserts. The Single wrappers defer the
 * blocking database work until subscription. The type strings "BACKGROUND_IMAGE" and "VIDEO" tie
 * together asset inserts, deletes, lookups and item flags.
 */
package app.buttons

import app.database.DatabaseManager
import app.navigation.items.VoucherItem
import app.storage.files.OfflineMapPaths
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import java.util.concurrent.Callable
import galsatia.pgs.com.galsatia.components.database.dao.FileAssetDao
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.components.network.model.vouchers.VouchersResponse
import galsatia.pgs.com.galsatia.model.assets.FileAsset
import galsatia.pgs.com.galsatia.model.common.Button
import galsatia.pgs.com.galsatia.model.vouchers.Voucher

class VoucherRepository(
    private val db: DatabaseManager,
    private val fileUtils: OfflineMapPaths,
    firebaseManager: FirebaseManager
) : ButtonRepository(db, firebaseManager) {

    /**
     * The callable runs on each subscription, on whatever scheduler the caller chooses, so every
     * subscriber reads the database again.
     */
    fun observeItems(itineraryId: Long): Single<List<VoucherItem>> {
        return Single.fromCallable(Callable { loadItems(itineraryId) })
    }

    fun loadItems(itineraryId: Long): List<VoucherItem> = db
        .voucherDao.getVouchersByItinerary(itineraryId)
        .map { voucher ->
            val item = voucher.toItem()
            // hasImage and imagePath stay as toItem left them unless the voucher names an image
            // and a matching asset row exists.
            if (voucher.backgroundImage != null) {
                // Without a background image asset row the list falls back to the trip's image.
                findBackgroundImage(voucher.id)?.let {
                    item.hasImage = true
                    item.imagePath = it.localPath
                }
            }
            // The video flag comes from the voucher's own field, not from an asset row, unlike
            // ItemFactory.
            item.hasVideo = voucher.video != null
            item
        }

    fun findBackgroundImage(voucherId: Long) = db
        .voucherDao
        .getFileAssetByType(voucherId, "BACKGROUND_IMAGE")

    /**
     * The voucher is zipped with every asset owned by it as VOUCHER; if either Single fails, the
     * result fails.
     */
    fun observeVoucherItem(voucherId: Long): Single<VoucherItem> = db
        .voucherDao
        .getVoucherSingle(voucherId)
        .zipWith(db.fileAssetDao.getFilesByOwnerTypeSingle(voucherId, FileAssetDao.FileAssetType.VOUCHER), ItemFactory)

    /**
     * The flags depend only on asset types, so a voucher with an image url but no asset row gets
     * hasImage false.
     */
    object ItemFactory : BiFunction<Voucher, List<FileAsset>, VoucherItem> {
        override fun apply(voucher: Voucher, assets: List<FileAsset>): VoucherItem = voucher.toItem().apply {
            hasImage = assets.any { asset -> asset.type == "BACKGROUND_IMAGE" }
            hasVideo = assets.any { asset -> asset.type == "VIDEO" }
        }
    }

    /**
     * An empty list returns at once, so an empty response never removes stored vouchers or
     * buttons. Buttons are handled before vouchers, and the removal pass compares against the
     * voucher buttons already stored for this itinerary.
     */
    fun saveVouchers(list: List<VouchersResponse>, itineraryId: Long) {
        if (list.isEmpty()) return
        val buttons = buildButtons(list)
        val buttonsToRemove = db.buttonDao.findButtonsByItineraryAndType(itineraryId, "voucher")
        removeDeletedButtons(buttonsToRemove, buttons)

        buttons.forEach(::syncButton)
        val vouchers = buildVouchers(list, itineraryId)
        val existingVouchers = db.voucherDao.getVouchersByItinerary(itineraryId)
        deleteMissingVouchers(existingVouchers, vouchers)
        vouchers.forEach(::upsertVoucher)
    }

    fun saveVouchersSingle(list: List<VouchersResponse>, itineraryId: Long): Single<Unit> {
        return Single.fromCallable(Callable { saveVouchers(list, itineraryId) })
    }

    /**
     * Unlike saveVouchers, nothing is removed and no lastUpdate is compared: each voucher is
     * created along with its assets, and each button goes to saveButton.
     */
    fun replaceVouchers(list: List<VouchersResponse>, itineraryId: Long) {
        if (list.isEmpty()) return
        buildVouchers(list, itineraryId).forEach(::insertVoucher)
        buildButtons(list).forEach { button -> saveButton(button) }
    }

    fun replaceVouchersSingle(list: List<VouchersResponse>, itineraryId: Long): Single<Unit> {
        return Single.fromCallable(Callable { replaceVouchers(list, itineraryId) })
    }

    fun upsertVoucher(voucher: Voucher) {
        // If the stored lastUpdate is 5 and the incoming one is 7, the voucher is updated. If both
        // are 7, only assets with an empty localPath are passed to updateAssetPath. If the id is
        // unknown, the voucher is inserted.
        if (db.voucherDao.idExists(voucher.id)) {
            val dbVoucher = db.voucherDao.queryForId(voucher.id)
            if (voucher.lastUpdate != dbVoucher.lastUpdate) {
                updateVoucher(dbVoucher, voucher)
            } else {
                // assets without a local path get their path refreshed
                db.voucherDao.getFileAssetsByVoucher(voucher.id)
                    .filter { asset -> asset.localPath.isEmpty() }
                    .forEach { asset ->
                        updateAssetPath(voucher.backgroundImage, voucher.video, asset)
                    }
            }
        } else insertVoucher(voucher)
    }

    fun updateVoucher(oldVoucher: Voucher, newVoucher: Voucher) {
        // An asset type is replaced only when its url changed. The old rows of that type are
        // deleted before the new url is inserted, and a new null url leaves no row of that type.
        if (oldVoucher.video != newVoucher.video) {
            deleteAssetsOfType(newVoucher.id, "VIDEO")
            newVoucher.video?.let { insertAsset(newVoucher.id, it, "VIDEO") }
        }
        if (oldVoucher.backgroundImage != newVoucher.backgroundImage) {
            deleteAssetsOfType(newVoucher.id, "BACKGROUND_IMAGE")
            newVoucher.backgroundImage?.let { insertAsset(newVoucher.id, it, "BACKGROUND_IMAGE") }
        }
        db.voucherDao.update(newVoucher)
    }

    fun insertVoucher(voucher: Voucher): Voucher {
        db.voucherDao.create(voucher)

        voucher.backgroundImage?.let { insertAsset(voucher.id, it, "BACKGROUND_IMAGE") }
        voucher.video?.let { insertAsset(voucher.id, it, "VIDEO") }

        return voucher
    }

    fun insertAsset(voucherId: Long, url: String, type: String) {
        // The id starts at 0. The link reads fileAsset.id after create, so it relies on create
        // filling in the generated id.
        val fileAsset = FileAsset(0, url, type)
        db.fileAssetDao.create(fileAsset)
        db.voucherDao.linkFileAsset(voucherId, fileAsset.id)
    }

    fun deleteAssetsOfType(voucherId: Long, type: String) {
        db.voucherDao.deleteFileAssetsByType(voucherId, type)
    }

    /**
     * Vouchers are matched by id only. With stored ids 1, 2, 3 and new ids 2, 3, 4, only 1 is
     * deleted, and 4 is left to upsertVoucher.
     */
    fun deleteMissingVouchers(currentVouchers: List<Voucher>, newVouchers: List<Voucher>) {
        currentVouchers.filter { currentVoucher ->
            newVouchers.none { newVoucher -> newVoucher.id == currentVoucher.id }
        }.forEach { db.voucherDao.deleteVoucher(it.id) }
    }

    /**
     * Each menu entry is paired with every response button whose id equals its segueId, and
     * entries without a match yield nothing. With menu segueIds 10 and 11 and buttons [10], one
     * Button results. Its parent is response.id and its type is "voucher", which getButtonAssets
     * queries later.
     */
    fun buildButtons(list: List<VouchersResponse>): List<Button> = list
        .flatMap { response ->
            response.menu.orEmpty().flatMap { menuButton ->
                response.buttons.orEmpty()
                    .filter { button -> button.id == menuButton.segueId }
                    .map { button ->
                        Button(
                            menuButton.segueId!!,
                            menuButton.label.orEmpty(),
                            menuButton.segue.orEmpty(),
                            fileUtils.getPoiIconPath(menuButton.iconId),
                            button.lastUpdate,
                            button.attachment?.fileUrl,
                            button.attachment?.webpageUrl,
                            response.id,
                            "voucher"
                        )
                    }
            }
        }

    /**
     * The response position is passed as the last argument, so the third response gets 2.
     */
    fun buildVouchers(list: List<VouchersResponse>, itineraryId: Long): List<Voucher> = list
        .mapIndexed { index, response ->
            Voucher(response.id, response.title.orEmpty(), response.description.orEmpty(), response.lastUpdate, itineraryId, response.backgroundImage, response.video, index)
        }

    /**
     * Collects background images of every voucher plus all button files; unlike getAllAssets,
     * voucher videos are left out.
     */
    fun getAssetsWithBackground(itineraryId: Long): List<FileAsset> = db.voucherDao.getVouchersByItinerary(itineraryId)
        .flatMap { voucher ->
            db.voucherDao.getFileAssetsByTypes(voucher.id, "BACKGROUND_IMAGE")
        } + getButtonAssets(itineraryId)

    fun getVoucherAssets(itineraryId: Long): List<FileAsset> = db.voucherDao.getVouchersByItinerary(itineraryId)
        .flatMap { voucher ->
            db.voucherDao.getFileAssetsByVoucher(voucher.id)
        }

    fun getAllAssets(itineraryId: Long): List<FileAsset> = getVoucherAssets(itineraryId) + getButtonAssets(itineraryId)

    /**
     * Follows vouchers to their "voucher" buttons, then each button's files by button id.
     */
    fun getButtonAssets(itineraryId: Long): List<FileAsset> = db.voucherDao.getVouchersByItinerary(itineraryId)
        .flatMap { db.buttonDao.findButtonsByParentAndType(it.id, "voucher") }
        .flatMap { db.fileAssetDao.getFilesByButtonId(it.id) }

    /** The voucher's video, which a single-video download asks for by the voucher's id. */
    fun findAssetById(voucherId: Long): FileAsset = db.voucherDao.getVideoAsset(voucherId)
}
