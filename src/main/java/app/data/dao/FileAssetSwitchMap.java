/*
 * Fills two int tables, each indexed by a FileAssetDao.FileAssetType ordinal. Both map VOUCHER to
 * 1, ACTIVITY to 2 and DIRECTORY to 3, so a switch can branch on table[type.ordinal()] using small
 * fixed case numbers. Both tables are sized from values().length, so any constant not listed reads
 * as 0. The static block fills the first table, then creates the second and fills it with the same
 * three values, reusing the same constant references.
 */
package app.data.dao;

import galsatia.pgs.com.galsatia.components.database.dao.FileAssetDao;

public final class FileAssetSwitchMap {
    // Ordinal lookup tables for switches over FileAssetDao.FileAssetType
    public static final int[] $SwitchMap$galsatia$pgs$com$galsatia$components$database$dao$FileAssetDao$FileAssetType = new int[FileAssetDao.FileAssetType.values().length];
    /**
     * This field is final but has no initializer, so the static block must assign it exactly once.
     * It does so only after the first table is complete.
     */
    public static final int[] $SwitchMap$galsatia$pgs$com$galsatia$components$database$dao$FileAssetDao$FileAssetType$;

    static {
        FileAssetDao.FileAssetType voucher = FileAssetDao.FileAssetType.VOUCHER;
        $SwitchMap$galsatia$pgs$com$galsatia$components$database$dao$FileAssetDao$FileAssetType[voucher.ordinal()] = 1;
        FileAssetDao.FileAssetType activity = FileAssetDao.FileAssetType.ACTIVITY;
        $SwitchMap$galsatia$pgs$com$galsatia$components$database$dao$FileAssetDao$FileAssetType[activity.ordinal()] = 2;
        FileAssetDao.FileAssetType directory = FileAssetDao.FileAssetType.DIRECTORY;
        $SwitchMap$galsatia$pgs$com$galsatia$components$database$dao$FileAssetDao$FileAssetType[directory.ordinal()] = 3;
        $SwitchMap$galsatia$pgs$com$galsatia$components$database$dao$FileAssetDao$FileAssetType$ = new int[FileAssetDao.FileAssetType.values().length];
        $SwitchMap$galsatia$pgs$com$galsatia$components$database$dao$FileAssetDao$FileAssetType$[voucher.ordinal()] = 1;
        $SwitchMap$galsatia$pgs$com$galsatia$components$database$dao$FileAssetDao$FileAssetType$[activity.ordinal()] = 2;
        $SwitchMap$galsatia$pgs$com$galsatia$components$database$dao$FileAssetDao$FileAssetType$[directory.ordinal()] = 3;
    }
}
