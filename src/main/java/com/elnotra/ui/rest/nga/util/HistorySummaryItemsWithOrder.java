/*
 * Extends a history summary item with a priority number for sorting system items, where lower
 * numbers sort first. An item that is never given an order keeps the default of 10, which places
 * it after orders one to three.
 */
package com.elnotra.ui.rest.nga.util;

import com.elnotra.ui.rest.nga.data.HistorySummaryItems;

public class HistorySummaryItemsWithOrder extends HistorySummaryItems {

	public static final int SYSTEM_PRIORITY_ORDER_DEFAULT = 10;
	public static final int SYSTEM_PRIORITY_ORDER_ONE = 1;
	public static final int SYSTEM_PRIORITY_ORDER_TWO = 2;
	public static final int SYSTEM_PRIORITY_ORDER_THREE = 3;
	
	private int priorityOrder = SYSTEM_PRIORITY_ORDER_DEFAULT;

	/**
	 * @return the priorityOrder
	 */
	public int getPriorityOrder() {
		return priorityOrder;
	}

	/**
	 * @param priorityOrder the priorityOrder to set
	 */
	public void setPriorityOrder( int priorityOrder ) {
		this.priorityOrder = priorityOrder;
	}

}
