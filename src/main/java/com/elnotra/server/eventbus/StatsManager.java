/*
 * Hands out one shared StatsManager, created on the first getGlobalInstance call with fixed key
 * paths. The constructor is private, so outside code cannot create another instance.
 */
package com.elnotra.server.eventbus;

public class StatsManager {

	private static StatsManager SINGLETON;
	
	public static StatsManager getGlobalInstance(){
		if(SINGLETON==null){
			SINGLETON = new StatsManager("","", "comm-path/idx,comm-path/primary,comm-path/secondary,device/state,device/sw-version");
		}
		return SINGLETON;
	}
	
	private StatsManager(String historicGroupName, String keyClassName, String keyPath){
	}
	
	public void addStat(String propName, long seconds, long msSinceEpochPerformed){
	}
	
	public void addStat(String propName, long seconds, String groupName){
	}
}
