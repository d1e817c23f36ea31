/*
 * Filters Update objects by field name: an include list keeps only the named fields and an exclude
 * list clears the named ones, both applied by reflection to clones made through the UI rest
 * service. Plain names are matched against the update's data object and "client."-prefixed names
 * against its Client, ignoring case. After filtering, an update is dropped, or reported as not
 * included, when its client, history events and operations hold nothing.
 */
package com.elnotra.ui.rest.nga.util;

import com.elnotra.ui.rest.nga.data.Client;
import com.elnotra.ui.rest.nga.data.HistoryEvents;
import com.elnotra.ui.rest.nga.data.Operations;
import com.elnotra.ui.rest.nga.data.Update;
import com.elnotra.ui.rest.nga.data.Updates;
import com.elnotra.ui.rest.nga.resources.UIResource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateFilter {

	private static final Logger log = LoggerFactory.getLogger(UpdateFilter.class);
	
	/**
	 * Freshly constructed instances that isUpdateEmpty passes to isModified as the baselines for
	 * comparison.
	 */
	private final static HistoryEvents EMPTY_HISTORY_EVENTS = new HistoryEvents();
	private final static Client EMPTY_CLIENT = new Client();
	private final static Operations EMPTY_OPERATIONS = new Operations();
	
	/**
	 * Both lists are built once in the constructor and only read afterwards; an empty list turns
	 * that filter off.
	 */
	private final List<String> includeCheckList;
	private final List<String> excludeCheckList;
	

	public UpdateFilter(String includeQuery, String excludeQuery) {
		this.includeCheckList = populateIncludeCheckList(includeQuery);
		this.excludeCheckList = populateExcludeCheckList(excludeQuery);
	}

	/**
	 * Only fields declared by the object's own runtime class are visited. With whiteFilter true a
	 * field is nulled when its prefixed name is absent from the list, and with false when it is
	 * present. A reflection failure on one field is logged and the loop moves on.
	 */
	private void applyExclusionsOnFields(Object object, String prefix, List<String> checkList, boolean whiteFilter) {
		final Class<? extends Object> objectClass = object.getClass();
		final String className = objectClass.getName();
		try {
			final Field[] fields = objectClass.getDeclaredFields();
			for (final Field field : fields) {
				final String fieldClassName = field.getName();
				final boolean containCheck = checkListContainCheck(checkList, prefix + fieldClassName);
				if(containCheck != whiteFilter) {
					field.setAccessible(true);
					try {
						field.set(object, null);
					} catch (final IllegalArgumentException e) {
						log.error("IllegalArgumentException to set: " + className + " field: " + fieldClassName + " to null.", e);
					} catch (final IllegalAccessException e) {
						log.error("IllegalAccessException to set: " + className + " field: " + fieldClassName + " to null.", e);
					}
				}
			}
		} catch (final SecurityException e) {
			log.error("SecurityException to apply exclusions on fields for: " + className, e);
		}
	}

	private void applyUpdateChecklist(Update update, List<String> checkList, boolean whiteFilter) {
		if(update.getData() == null) {
			return;
		}
		// Start with update data outside client
		applyExclusionsOnFields(update.getData(), "", checkList, whiteFilter);
		// A whitelist pass that lacks "client" has just nulled the client field, so the client
		// pass is skipped; this is why the include list also holds every parent prefix.
		if(update.getData() == null ||update.getData().getClient() == null) {
			return;
		}
		final String fieldPrefix = "client.";
		// Then check the fields inside client
		applyExclusionsOnFields(update.getData().getClient(), fieldPrefix, checkList, whiteFilter);
		
	}

	private boolean checkListContainCheck(List<String> checkList, String check) {
		for(String listCheck : checkList) {
			if(listCheck.equalsIgnoreCase(check)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Null counts as empty, as does an object whose declared fields are all null apart from those
	 * named in the comma-separated exclusions. Exclusion names must match exactly, case included,
	 * and a field that cannot be read counts as null.
	 */
	private boolean isObjectEmpty(Object object, String exclusions) {
		if(object == null) {
			return true;
		}
		final Class<? extends Object> objectClass = object.getClass();
		final String className = objectClass.getName();
		final List<String> exclude = Arrays.asList(exclusions.split(","));
		try {
			final Field[] fields = objectClass.getDeclaredFields();
			for (final Field field : fields) {
				final String fieldClassName = field.getName();
				if(!exclude.contains(fieldClassName)) {
					field.setAccessible(true);
					try {
						if(field.get(object) != null) {
							return false;
						}
					} catch (final IllegalArgumentException e) {
						log.error("IllegalArgumentException to get value from field: {}, class: {}.", fieldClassName, className, e);
					} catch (final IllegalAccessException e) {
						log.error("IllegalAccessException  to get value from field: {}, class: {}.", fieldClassName, className, e);
					}
				}
			}
		} catch (final SecurityException e) {
			log.error("SecurityException to apply exclusions on fields for class: {}.", className, e);
		}
		return true;
	}

	private boolean isUpdateEmpty(UIResource.UIState uiState, Update update) {
		// Return true if all relevant objects are the same as the base objects/empty
		// An update without data is empty
		if(update.getData() == null) {
			return true;
		}
		// Check client
		if(update.getData() != null && update.getData().getClient() != null) {
			// A client counts only when it differs from a blank Client and has a non-null field
			// other than "complete", so a client that holds only that field is treated as empty.
			if(uiState.getUIRestService().isModified(update.getData().getClient(), EMPTY_CLIENT)) {
				if(!isObjectEmpty(update.getData().getClient(), "complete")) {
					return false;
				}
			}
		}
		if(update.getData().getHistoryEvents() != null) {
			if(uiState.getUIRestService().isModified(update.getData().getHistoryEvents(), EMPTY_HISTORY_EVENTS)) {
				return false;
			}
		}
		if(update.getData().getOperations() != null) {
			if(uiState.getUIRestService().isModified(update.getData().getOperations(), EMPTY_OPERATIONS)) {
				return false;
			}
		}
		// No other field of the data object is checked, so data that holds only such fields counts
		// as empty.
		return true;
	}

	
	
	/**
	 * Exclusions are kept exactly as split, so "client.QuickRules" clears only that field inside
	 * the client and leaves the client itself in place.
	 */
	private List<String> populateExcludeCheckList(final String excludeQuery) {
		if(excludeQuery == null || excludeQuery.isEmpty()) {
			return Collections.emptyList();
		}
		return Arrays.asList(excludeQuery.split(","));
	}

	private List<String> populateIncludeCheckList(final String includeQuery) {
		if(includeQuery == null || includeQuery.isEmpty()) {
			return Collections.emptyList();
		}
		final List<String> includeClassNames = Arrays.asList(includeQuery.split(","));
		final List<String> checkListFlat = new ArrayList<String>();
		// Each dotted name is expanded into all its prefixes, so "client.QuickRules" adds both
		// "client" and "client.QuickRules"; keeping "client" stops the data-level whitelist pass
		// from nulling the client.
		for(final String className : includeClassNames) {
			final List<String> splitClassName = Arrays.asList(className.split("\\."));
			String rollUpClass = "";
			for(final String class_ : splitClassName) {
				rollUpClass+= (rollUpClass.isEmpty() ? "" : ".") + class_;
				if(!checkListFlat.contains(rollUpClass)) {
					checkListFlat.add(rollUpClass);
				}
			}
		}
		return checkListFlat;
	}

	/**
	 * Returns false and leaves targetUpdates untouched when the list is null or empty. Otherwise
	 * it adds the filtered clones that are not empty and sets count and ts, even when no update is
	 * left.
	 */
	private boolean prepareUpdatesCopyList(UIResource.UIState uiState, Updates targetUpdates, List<Update> sourceUpdateList, List<String> checkList, boolean whiteFilter, long ts) {
		if(checkList != null && !checkList.isEmpty()) {
			// Set into new list
			for(final Update update : sourceUpdateList) {
				final Update updateClone = uiState.getUIRestService().cloneUpdate(update);
				applyUpdateChecklist(updateClone, checkList, whiteFilter);
				if(!isUpdateEmpty(uiState, updateClone)) {
					targetUpdates.getUpdate().add(updateClone);
				}
			}
			targetUpdates.setCount(targetUpdates.getUpdate().size());
			targetUpdates.setTs(ts);
			return true;
		}
		return false;
	}

	

	/**
	 * The include pass runs on the incoming list and the exclude pass runs on its result, or on
	 * the incoming list when there is no include list. A count of zero, or no lists at all,
	 * returns the same Updates object unfiltered.
	 */
	public Updates filterUpdates(final UIResource.UIState uiState, final Updates updates) {
		if(updates.getCount() > 0) {
			final Updates preClone = new Updates();
			final List<Update> preCloneList = updates.getUpdate();
			final long ts = updates.getTs();
			boolean preClonePopulated = prepareUpdatesCopyList(uiState, preClone, preCloneList, includeCheckList, true, ts);	
			final Updates finalClone = new Updates();
			boolean finalClonePopulated = prepareUpdatesCopyList(uiState, finalClone, (preClonePopulated ? preClone.getUpdate() : preCloneList), excludeCheckList, false, ts);
			preClonePopulated = preClonePopulated || finalClonePopulated;
			// The result of the last pass that ran wins: the exclude result if that pass ran, else
			// the include result, else the original.
			return finalClonePopulated ? finalClone : (preClonePopulated ? preClone : updates);
		}
		return updates;
	}
	
	public boolean isUpdateIncluded(UIResource.UIState uiState, Update update) {
		if(includeCheckList.isEmpty() && excludeCheckList.isEmpty()) {
			return true;
		}
		
		// Filtering is done on a clone from cloneUpdate, not on the update passed in.
		final Update updateClone = uiState.getUIRestService().cloneUpdate(update);
		
		if(!includeCheckList.isEmpty()) {
			applyUpdateChecklist(updateClone, includeCheckList, true);
		}
		
		if(!excludeCheckList.isEmpty()) {
			// Exclusions only need to be applied if the update is not already empty
			if(!isUpdateEmpty(uiState, updateClone)) {
				applyUpdateChecklist(updateClone, excludeCheckList, false);
			}
		}
		
		return !isUpdateEmpty(uiState, updateClone);
	}


}
