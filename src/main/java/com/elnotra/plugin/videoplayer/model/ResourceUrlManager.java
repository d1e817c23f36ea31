/*
 * Keeps one process-wide ordered list of ResourceUrl objects together with a current position in
 * it, reached through getInstance. Callers add resources, read them by index or at the current
 * position, and call reset to clear the list and set a new position. List access is synchronized
 * on the list itself, while getCurrentIndex and setCurrentIndex read and write the index without
 * that lock.
 */
package com.elnotra.plugin.videoplayer.model;

import java.util.ArrayList;

public class ResourceUrlManager {

    public static final String PARAM_JSON_STRINGS = "jsonStrings";
    public static final String PARAM_RESOURCE_JSON = "resourceJson";
    public static final String PARAM_RESOURCES_COUNT = "resourcesCount";
    public static final String PARAM_RESOURCE_INDEX = "resourceIndex";
    public static final String TAG = "ResourceUrlManager";
    private static ResourceUrlManager resourceUrlManagerInstance = null;
    private ArrayList<ResourceUrl> resourceUrls;
    private int currentIndex;

    private ResourceUrlManager() {
        this.resourceUrls = new ArrayList<>();
        this.currentIndex = 0;
    }

    /**
     * Creates the single instance lazily on first call; every later call returns the same object.
     */
    public static synchronized ResourceUrlManager getInstance() {
        ResourceUrlManager resourceUrlManager;
        synchronized (ResourceUrlManager.class) {
            if (resourceUrlManagerInstance == null) {
                resourceUrlManagerInstance = new ResourceUrlManager();
            }
            resourceUrlManager = resourceUrlManagerInstance;
        }
        return resourceUrlManager;
    }

    public void addResource(ResourceUrl resourceUrl) {
        synchronized (this.resourceUrls) {
            this.resourceUrls.add(resourceUrl);
        }
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    /**
     * Returns null when the current index is at or past the end: with two resources and index 2
     * the result is null.
     */
    public ResourceUrl getCurrentResource() {
        ResourceUrl resourceUrl;
        synchronized (this.resourceUrls) {
            if (this.resourceUrls == null || this.resourceUrls.size() <= this.currentIndex) {
                resourceUrl = null;
            } else {
                resourceUrl = this.resourceUrls.get(this.currentIndex);
            }
        }
        return resourceUrl;
    }

    public ResourceUrl getResource(int index) {
        ResourceUrl resourceUrl;
        synchronized (this.resourceUrls) {
            if (this.resourceUrls == null || this.resourceUrls.size() <= index) {
                resourceUrl = null;
            } else {
                resourceUrl = this.resourceUrls.get(index);
            }
        }
        return resourceUrl;
    }

    public int getResourcesCount() {
        int size;
        synchronized (this.resourceUrls) {
            size = this.resourceUrls.size();
        }
        return size;
    }

    /**
     * Clears the list and sets the index together under the list lock; the index can point past
     * the end until enough resources are added, e.g. reset(1) then one add still gives a null
     * current resource.
     */
    public void reset(int index) {
        synchronized (this.resourceUrls) {
            this.resourceUrls.clear();
            this.currentIndex = index;
        }
    }

    /**
     * Does not check the value against the list size; out-of-range indexes surface as null from
     * getCurrentResource.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
}
