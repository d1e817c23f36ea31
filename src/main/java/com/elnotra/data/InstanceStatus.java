package com.elnotra.data;

/**
 * Status of an instance
 * 
 */
public enum InstanceStatus {

	/**
	 * Instance is online with no errors.
	 */
    OK("ok"),
    
	/**
	 * Instance is configured in the Cloud, but the Gateway has not discovered
	 * or does not report the instance as part of its CPE.
	 */      
    OFFLINE("offline"),
    
	/**
	 * An instance found in SDK's CPE does not contain enough information to determine the hardware type.
	 */      
    UNKNOWN("unknown"),
    
	/**
	 * Gateway is configured but it is not currently discovered by SDKP
	 */      
    MISSING("missing"),
    
	/**
	 * Instance is not yet discovered
	 */      
    SEARCHING("searching"),
    
	/**
	 * The configuration of the instance is not known by the Gateway
	 */      
    CONFIGURATION_FAILURE("configuration_failure"),
    
	/**
	 * Instance is being upgraded
	 */      
    UPGRADING("upgrading"),
    
	/**
	 * Instance is being reconfigured
	 */      
    CONFIGURING("configuring");
    
    
    /**
     * Lower-case string form of each constant, as returned by value() and matched by fromValue.
     */
    private final String value;

    InstanceStatus(String v) {
        value = v;
    }

    public final String value() {
        return this.value;
    }

    /**
     * Exact, case-sensitive match on value, so "OK" or the constant name fails. Unknown text and
     * null both throw IllegalArgumentException.
     */
    public static InstanceStatus fromValue(String v) {
        for (InstanceStatus c: InstanceStatus.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }	
}
