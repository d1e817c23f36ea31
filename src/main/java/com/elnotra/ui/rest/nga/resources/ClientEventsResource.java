package com.elnotra.ui.rest.nga.resources;

import com.elnotra.data.Event;
import com.elnotra.data.Events;
import com.elnotra.rest.framework.service.Endpoint;
import com.elnotra.rest.framework.service.HttpParam;
import com.elnotra.rest.framework.service.PathVar;
import com.elnotra.rest.framework.service.Resource;
import com.elnotra.ui.rest.nga.AbstractUIRestService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Resource("[partner]/client/[siteId]/events")
public class ClientEventsResource {
	public final static int DELTAS_MAXSIZE_DEFAULT=30;
	public final static String DELTAS_MAXSIZE_PREF="com.elnotra.uirest.getdeltas.maxsize";
	public final static long EVENT_CLUSTER_WINDOW_DEFAULT=500;
	public final static String EVENT_CLUSTER_WINDOW_PREF="com.elnotra.uirest.getdeltas.eventclusterwindowms";
	static final Logger log=LoggerFactory.getLogger(ClientEventsResource.class);
	static MediaTypeFilter mediaTypeFilter= new MediaTypeFilter();


	/*
	 * method that filters event/property deltas to the clients
	 */
	public static void processEvents(ClientResource.ClientState clientState, AbstractUIRestService.SiteEvents se){
		long ts=Math.max(System.currentTimeMillis(), clientState.eventQueue.getTimestamp()+1);
		EventQueue eventQueue = clientState.eventQueue;

		for(AbstractUIRestService.SiteEvent site: se.getEvent()){
			try{
				if( !mediaTypeFilter.isFiltered(site.getMediaType(), clientState.abstractUIRestService.getSystemConfigInstance())){
					log.debug("ClientEventsResource.processEvents() mediaType: {}, devIndex: {}, name: {}, val: {}", site.getMediaType(), site.getDeviceIndex(), site.getVarName(), site.getValue() );
					Event e=new Event();
					e.setTs(ts);
					e.setMediaType(site.getMediaType());
					eventQueue.addEvent(e);
				}
			}catch(Exception e){
				log.error("ClientEventsResource.processEvents caught ", e);
			}
		}
	}
	
	/*
	 *  class that manages pending events for client 
	 */
	public static class EventQueue{
		protected List<Event> events=new ArrayList<Event>();
		protected long timestamp = System.currentTimeMillis();
		AbstractUIRestService abstractUIRestService;
		
		public EventQueue(AbstractUIRestService abstractUIRestService){
			this.abstractUIRestService=abstractUIRestService;
		}
		
		public void addEvent(Event e) {
			synchronized(events){
				if( e.getTs() != -1){
					events.add(e);
					timestamp = e.getTs();
				}
				int queueSize = abstractUIRestService.getSystemConfigInstance().get(DELTAS_MAXSIZE_PREF, DELTAS_MAXSIZE_DEFAULT);
				if( events.size() >queueSize){
					while( events.size() > queueSize)
						events.remove(0);
				}
				events.notifyAll();
			}
		}
		
		public List<Event> getClientEvents(long after) {
			List<Event> el = new ArrayList<Event>();
			synchronized(events){
				for(Event e : events ){
					if( e.getTs() > after ){
						el.add(e);
					}
				}
			}
			return el;
		}

		public List<Event> getEvents(long after, long linger) {

			List<Event> el = getClientEvents(after);
			if( el.size() <=0 && linger> 0 ){
				// no events found, wait for new events
				synchronized(events){
					try {
						if( getClientEvents(after).isEmpty() )
							events.wait(linger);
					} catch (InterruptedException e) {
						// interrupted; keep the interrupt status
						Thread.currentThread().interrupt();
					}
				}	
				// return all events after the 'after'.
				el = getClientEvents(after);
			}
			return el;
		}

		/*
		 * returns device and siteView cluster-events.  A single change to a device/siteView property triggers an event;
		 * a change to multiple property might trigger multiple events.  All property changes usually flows into events at about
		 * the same time. To avoid sending all these events back to client, this method does:
		 * 1. get a batch of 'after' events
		 * 2. wait for additional <DATA_SPAN_MILLIS> to see if more event arrives - forming a cluster.
		 * 3. return a cluster of events.
		 */

		public List<Event> getEvents(long after, long linger, long dataSpan) {
			// get 'after' events
			List<Event> el = getEvents(after, linger);

			// when returning data events, need to linger for <DATA_SPAN> milliseconds to further cluster the data events.
			long oldTs = timestamp;
			if( el.size() > 0 )
				oldTs = el.get(el.size()-1).getTs();

			// wait for a window to get new events.

			long delta = System.currentTimeMillis() - oldTs; 
			if( delta < dataSpan ){
				List<Event> clusterEvents= getEvents(oldTs, dataSpan);
				if( clusterEvents!= null & clusterEvents.size() > 0 ){
					el.addAll(clusterEvents);
				}
			}
			return el;
		}

		public long getTimestamp() {
			return timestamp;
		}
	}

	/*
	 * Determines if a media type is filtered or not.  
	 */
	public static class MediaTypeFilter {

		private static int DELTAS_REFRESH_INTERVAL_DEFAULT_SEC = 60;
		private static String DELTAS_REFRESH_INTERVAL_PREF="com.elnotra.uirest.getdeltas.refreshintervalsec";
		private static String MEDIA_TYPE_FILTERED_NAMES="gateway/error-msg, gateway/warning-msg, ip-config/relay, site/login, site/logout, device/relay";
		private static String MEDIA_TYPE_FILTERED_PREF="com.elnotra.uirest.getdeltas.mediatypefilterednames";
		private static String TOKEN_DELIMINATOR=",";
		private String filterMediaTypesStr;

		// when should it check for new filter criteria 
		private long nextRefresh=-1;
		
		// map that keeps all the media type names that will be filtered out
		private Map<String, Integer>filterNameMap = new HashMap<String, Integer>();
		
		private void refreshFilterMap(String mediaTypes){
			try{
				synchronized(filterNameMap){
					filterNameMap.clear();
					StringTokenizer st = new StringTokenizer(mediaTypes, TOKEN_DELIMINATOR);
					while( st.hasMoreTokens()){
						filterNameMap.put(st.nextToken().trim(), 1); 
					}
				}
			}catch(Exception e){
				log.error("ClientEventsResource.MediaTypeFilter.refreshFilterMap: ", e);
			}
		}

		/*
		 * determines if the media type input should be filtered or not
		 */
		public boolean isFiltered(String mediaType, AbstractUIRestService.SystemConfig systemConfig) {
			// when first called, need to initialized the next refresh ts
			if( nextRefresh==-1 ){
				// get relevant system configuration and current ts
				filterMediaTypesStr = systemConfig.get(MEDIA_TYPE_FILTERED_PREF, MEDIA_TYPE_FILTERED_NAMES);
				nextRefresh = System.currentTimeMillis() + 1000*systemConfig.get(DELTAS_REFRESH_INTERVAL_PREF, DELTAS_REFRESH_INTERVAL_DEFAULT_SEC);
				refreshFilterMap(filterMediaTypesStr);
			}else{
				// has refresh time exceeded
				if( System.currentTimeMillis()> nextRefresh){
					nextRefresh = System.currentTimeMillis() + 1000*systemConfig.get(DELTAS_REFRESH_INTERVAL_PREF, DELTAS_REFRESH_INTERVAL_DEFAULT_SEC);
					String newFilterMediaTypes = systemConfig.get(MEDIA_TYPE_FILTERED_PREF, MEDIA_TYPE_FILTERED_NAMES);
                    if( ! filterMediaTypesStr.equalsIgnoreCase(newFilterMediaTypes)){
                    	// filter media types has been changed, need to refresh the map
                    	filterMediaTypesStr = newFilterMediaTypes;
                    	refreshFilterMap(filterMediaTypesStr);
                    } 
				}
			}
			return( filterNameMap.get(mediaType.trim()) != null);
		}

	}
	
	private static int DEFAULT_LINGERING_SEC=20;

	@Endpoint(
			adminPermission = "AppKey.dev",
			description = "Return the deltas for RRA; this is the internal changes that are done to the objects.",
			gates = "Everyone")
	public Events get( ClientResource.ClientState clientState, 
			@PathVar(value = "partner") String partner, 
			@PathVar(value = "siteId") String siteId,
			@HttpParam( description="timestamp of last siteEvent received by client.", optional = true, value="after") Long after,
			@HttpParam( description="Linger duration in sec", optional = true, value="linger") Long linger

	) throws Exception {
		/*
		 * get paramters: <after> & <linger>
		 * 1. Client always provides <after> value as a reference point of all historical events it has already received.
		 *    - 1st time it contact UI-REST, it provides 0
		 *    - otherwise it provide value of 'next' in NotificationResp    
		 * 2. <linger> value is provided to tell how long UI-REST should wait if there's no pending events. This service will wait until 
		 *    - there are new data events, or 
		 *    - <linger> seconds expires 
		 */
		
		long tsA=after != null ? after : 0;
		long linger_msec=(( linger !=null) ? linger : clientState.abstractUIRestService.getSystemConfigInstance().get("com.elnotra.uirest.getdeltas.defaultlingersec", DEFAULT_LINGERING_SEC))*1000;

		Events sn = new Events();
		try {
			long EVENT_CLUSTER_WINDOW = clientState.abstractUIRestService.getSystemConfigInstance().get( EVENT_CLUSTER_WINDOW_PREF, EVENT_CLUSTER_WINDOW_DEFAULT );
			List <Event> el = clientState.eventQueue.getEvents(tsA,  linger_msec, EVENT_CLUSTER_WINDOW);
			if( tsA==0 && el.size()==0){
				// client wants all the events, and there's no events, generate one indicate all gui need to refresh
				Event e=new Event();
				e.setMediaType("refreshgui/all");
				e.setTs(clientState.eventQueue.getTimestamp());
				el.add(e);
			}
			sn.getEvent().addAll(el);

		} catch (Exception e) {
			log.error("ClientEventsResource.get", e);
		}
		sn.setCount(sn.getEvent().size());
		return sn;
	}
}
