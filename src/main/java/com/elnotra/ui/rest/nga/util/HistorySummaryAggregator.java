package com.elnotra.ui.rest.nga.util;

import com.elnotra.ui.rest.nga.data.HistorySummary;
import com.elnotra.ui.rest.nga.data.HistorySummaryItems;
import com.elnotra.ui.rest.nga.data.Update;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is a utility that merges history summary items from multiple updates <br>
 * Items with the same summary id, device id, name and value get their counts added up;
 * the merged summaries are returned in a single "replaceobject" update along with the
 * updates that carry no history summary.
 */
public class HistorySummaryAggregator {

    /**
     * Only summaries with these four ids are merged. An update whose summaries all have other ids
     * is left out of the result entirely.
     */
    private static final String CAMERAS_ID    = "cameras";
    private static final String OTHER_DEVICES_ID = "otherDevices";
    private static final String SENSORS_ID    = "sensors";
    private static final String SYSTEM_ID     = "system";

    
    /**
     * The components that all historySummary updates are merged into 
     */
    private HistorySummary camerasHistorySummary;
    private HistorySummary sensorsHistorySummary;
    private HistorySummary otherDevicesHistorySummary;
    private HistorySummary systemHistorySummary;
    private Map<String, HistorySummaryItemInfo> historySummaryItemInfoMap;

    /**
     * The non historySummary Updates  
     */
    private List<Update> updatesWithoutHistorySummary;
    /**
     * The earliest ts among updates that carry summaries. It starts at construction time, so it
     * stays there unless an earlier update is seen.
     */
    private long updateTs; 
    
    /**
     * Constructor
     * @param updates the updates
     */
    public HistorySummaryAggregator(List<Update> updates) {
        updatesWithoutHistorySummary = new ArrayList<Update>();
        updateTs = System.currentTimeMillis();
        camerasHistorySummary = new HistorySummary();
        sensorsHistorySummary = new HistorySummary();
        otherDevicesHistorySummary = new HistorySummary();
        systemHistorySummary = new HistorySummary();

        historySummaryItemInfoMap = new HashMap<String, HistorySummaryAggregator.HistorySummaryItemInfo>();
        init(updates);
    }
    
    /**
     * Takes HistorySummary values and adds them to the correct HistorySummary object, 
     * then merges items values in each historySummary.
     * 
     * @param historySummaryList List of History Summary
     */
    private void filterHistorySummary( List<HistorySummary> historySummaryList ) {
        for( HistorySummary sum : historySummaryList ) {
            String id = null;
            
            // Each summary is routed by its id to the aggregate of the same id. Unknown ids are
            // skipped before any merge.
            if (CAMERAS_ID.equals( sum.getId() )) {
                initHistorySummaryType( sum, camerasHistorySummary );
                id = CAMERAS_ID;
            } else if (SENSORS_ID.equals( sum.getId() )) {
                initHistorySummaryType( sum, sensorsHistorySummary );
                id = SENSORS_ID;
            } else if (OTHER_DEVICES_ID.equals( sum.getId() )) {
                initHistorySummaryType( sum, otherDevicesHistorySummary );
                id = OTHER_DEVICES_ID;
            } else if (SYSTEM_ID.equals( sum.getId() )) {
                initHistorySummaryType( sum, systemHistorySummary );
                id = SYSTEM_ID;
            } else continue;
            
            mergeItems( id, sum.getItems() );
        }
    }
    
    /**
     * Sorts the given summary's items in place, then returns a copy. Despite the name, it is used
     * for all four summaries.
     */
    private HistorySummary getSortedSystemHistorySummaryItems(HistorySummary hsType) {
    	Collections.sort( hsType.getItems(), new Comparator<HistorySummaryItems>() {
			
			@Override
			public int compare( HistorySummaryItems hsi1, HistorySummaryItems hsi2 ) {		
					// Two ordered items compare by ascending priority, then by name ignoring case.
					// Ordered items come before plain items. Two plain items compare as equal,
					// so they keep their existing relative order under the stable sort.
					if( hsi1 instanceof HistorySummaryItemsWithOrder && hsi2 instanceof HistorySummaryItemsWithOrder ) {
						int priorityOrder1 = ((HistorySummaryItemsWithOrder) hsi1).getPriorityOrder();
						int priorityOrder2 = ((HistorySummaryItemsWithOrder) hsi2).getPriorityOrder();
                    	
                    	if(priorityOrder1 < priorityOrder2 ) {
                    		return -1;
                    	} else if(priorityOrder1 > priorityOrder2) {
                    		return 1;
                    	} else if(priorityOrder1 == priorityOrder2) {
                    		return hsi1.getName().compareToIgnoreCase( hsi2.getName() ); 
                    	}
                    	 
	                }
					if( hsi1 instanceof HistorySummaryItemsWithOrder ) {
						return -1;
					} else if( hsi2 instanceof HistorySummaryItemsWithOrder ) {
						return 1;
					}
					return 0;
			}
		} );
    	
    	HistorySummary hsType2 = new HistorySummary();
    	hsType2.setId( hsType.getId() );
    	hsType2.setLabel( hsType.getLabel() );
    	
    	// Copies are plain HistorySummaryItems, so priorityOrder does not appear in the returned
    	// summary.
    	for( HistorySummaryItems hsi : hsType.getItems() ) {
    		HistorySummaryItems t_hsi = new HistorySummaryItems();
    		t_hsi.setDeviceId( hsi.getDeviceId() );
    		t_hsi.setName(hsi.getName());
    		t_hsi.setValue( hsi.getValue() );
    		t_hsi.setCount( hsi.getCount() );
    		
    		hsType2.getItems().add( t_hsi );
    	}
    	
    	return hsType2;
    }
    
    /**
     * First constructor initialization
     * @param updates the updates 
     */
    private void init(List<Update> updates) {
        for (Update currentUpdate : updates) {
        	List<HistorySummary> historySummary = currentUpdate.getData().getHistorySummary();
            if (!historySummary.isEmpty()) {
            	filterHistorySummary( historySummary );

                // Keeps the minimum timestamp; updates at 500 and 300 leave 300.
                updateTs = updateTs > currentUpdate.getTs() ? currentUpdate.getTs() : updateTs;
            } else {
                // Updates without a summary are passed through unchanged and in their original
                // order.
                updatesWithoutHistorySummary.add(currentUpdate);
            }
        }
    }
    
    /**
     * Historysummary is of a known type. Copy its id and label to the matching HistorySummary object
     * @param historySummaryData the received HistorySummary
     * @param historySummaryType the matching aggregated HistorySummary
     */
    private void initHistorySummaryType(HistorySummary historySummaryData, HistorySummary historySummaryType) {
        if (historySummaryType != null) {
            // Only the first summary seen for an id sets the id and label. Later ones with the
            // same id leave them as they are.
            if (historySummaryType.getId() == null || historySummaryType.getLabel() == null) {
                historySummaryType.setId( historySummaryData.getId() );
                historySummaryType.setLabel( historySummaryData.getLabel() );
                
                historySummaryType.getItems().addAll( new ArrayList<HistorySummaryItems>() );
            }
        }
    }
    
    /**
     * Merges an items Node into existing items.
     * @param id The id of the item (cameras, otherDevices, system, sensors) 
     * @param itemsList List of Items
     */
    private void mergeItems(String id, List<HistorySummaryItems> itemsList ) {
    	for (HistorySummaryItems itemNode : itemsList) {       
        	// Items with the same summary id, device id, name and value share one key. For
        	// example, "sensors", "12", "Door" and "open" give "sensors12Dooropen". A null part
        	// becomes "null".
        	String key = id + itemNode.getDeviceId() + itemNode.getName() + itemNode.getValue();
        	
            HistorySummaryItemInfo itemInfo = historySummaryItemInfoMap.get( key );
            if( itemInfo == null ) {
            	HistorySummaryItems summaryItems = null;
            	
            	// The first item seen for a key decides whether the merged item carries a priority
            	// order.
            	if( itemNode instanceof HistorySummaryItemsWithOrder ) {
            		summaryItems = new HistorySummaryItemsWithOrder();
            		
            		int priorityOrder1 = ( ( HistorySummaryItemsWithOrder ) itemNode ).getPriorityOrder();
            		
            		( ( HistorySummaryItemsWithOrder ) summaryItems ).setPriorityOrder( priorityOrder1 );
            		
            	} else {
            		summaryItems = new HistorySummaryItems();
            	}
            	
            	//Copy the values of the received item
            	summaryItems.setDeviceId( itemNode.getDeviceId() );
        		summaryItems.setName( itemNode.getName() );
        		summaryItems.setValue( itemNode.getValue() );
        		summaryItems.setCount( itemNode.getCount() );
        		
        		itemInfo = new HistorySummaryItemInfo( id, summaryItems );

            	historySummaryItemInfoMap.put( key, itemInfo );
            } else {
                // Counts add up, so counts of 2 and 3 merge into 5.
                int counter = itemInfo.getSummaryItem().getCount();
                counter += itemNode.getCount();
                itemInfo.getSummaryItem().setCount( counter );
                historySummaryItemInfoMap.put( key, itemInfo );
            }
        }
    }

    /**
     * Will get an list of {@link Update}s containing the original non-historySummary updates along with merged HistorySummary update
     * @return updatesWithMergedHistorySummary
     */
    public List<Update> getUpdatesWithMergedHistorySummary() {
        // With nothing merged, this returns the list held by this object rather than a copy.
        if (!historySummaryItemInfoMap.isEmpty()) {
        	
        	List<HistorySummary> updateList = new ArrayList<HistorySummary>();
        	
            //Add the created Data Type for History Summary to the array
            HistorySummary hsType = null;
            // Items come out of the map in hash order. For plain items, which the sort leaves as
            // equal, that is the order they keep.
            for (HistorySummaryItemInfo item : historySummaryItemInfoMap.values()) {
                if (CAMERAS_ID.equals( item.getId() )) {
                	hsType = camerasHistorySummary;
                } else if (SENSORS_ID.equals( item.getId() )) {
                	hsType = sensorsHistorySummary;
                } else if (OTHER_DEVICES_ID.equals( item.getId() )) {
                	hsType = otherDevicesHistorySummary;
                } else if (SYSTEM_ID.equals( item.getId() )) {
                	hsType = systemHistorySummary;
                } else continue;
                
                // This appends to the aggregate fields, so each call adds the items again. Call it
                // once per aggregator.
                hsType.getItems().add( item.getSummaryItem() );
            }
            
            //Sort the items of each summary
            updateList.add( getSortedSystemHistorySummaryItems(camerasHistorySummary) );
            updateList.add( getSortedSystemHistorySummaryItems(sensorsHistorySummary) );
            updateList.add( getSortedSystemHistorySummaryItems(otherDevicesHistorySummary) );
            updateList.add( getSortedSystemHistorySummaryItems(systemHistorySummary) );

            //Add the other updates to the List
            List<Update> updatesList = new ArrayList<Update>( updatesWithoutHistorySummary );
            Update historySummaryUpdate = new Update();
            historySummaryUpdate.setType( "replaceobject" );
            // The merged update carries the earliest timestamp found among the summary updates.
            historySummaryUpdate.setTs( updateTs );
            historySummaryUpdate.setData( new Update.Data() );
            historySummaryUpdate.getData().getHistorySummary().addAll( updateList );

            updatesList.add( historySummaryUpdate );
            return updatesList;            
        } else {
            return updatesWithoutHistorySummary;
        }
    }
	
    /**
     * Inner Class to hold the details on each aggregated data value
     */
    class HistorySummaryItemInfo {
    	
    	/**
    	 * Records which of the four summary ids the item belongs to, so it can be routed back when
    	 * output is built.
    	 */
    	private String id;
    	private HistorySummaryItems summaryItem;
    	
    	HistorySummaryItemInfo( String id, HistorySummaryItems summaryItems) {
            this.id = id;
            this.summaryItem = summaryItems;
    	}
    	
    	String getId() {
            return id;
    	}
    	
    	HistorySummaryItems getSummaryItem() {
            return summaryItem;
    	}
    }
}
