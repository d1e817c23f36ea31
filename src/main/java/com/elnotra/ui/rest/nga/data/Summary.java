package com.elnotra.ui.rest.nga.data;

/**
 * Wraps a single SummaryState, which is null until setState is called.
 */
public class Summary extends SingletonObject {
    
    protected SummaryState state;

    /**
     * @return the state
     */
    public SummaryState getState() {
        return state;
    }

    /**
     * @param state the state to set
     */
    public void setState(SummaryState state) {
        this.state = state;
    }
    
    

}
