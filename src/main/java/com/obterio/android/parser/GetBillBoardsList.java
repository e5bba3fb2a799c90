package com.obterio.android.parser;

/**
 * One ad of the generic billboards list (GetBillboardsAds); same JSON fields as
 * GetBillboardsListStores.
 */
public class GetBillBoardsList extends GetBillboardsListStores {
}
