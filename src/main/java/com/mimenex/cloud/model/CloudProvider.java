/*
 * Maps cloud providers to fixed integer codes and parses them back from either a code or a name.
 * Both parse methods fall back to UNKNOWN.
 */
package com.mimenex.cloud.model;

public enum CloudProvider
{
    UNKNOWN (0),
    AMAZON (1),
    AZURE (2),
    AMAZON_CHINA (3);
    
    private Integer value;
    
    private CloudProvider(Integer v)
    {
    	this.value = v;
    }
    
    public Integer getValue()
    {
    	return value;
    }
    
    public static CloudProvider parse(Integer v)
    { 
        // The Integer is unboxed here, so v must not be null; 0 or any unlisted code such as 7
        // yields UNKNOWN.
        switch (v) 
        {
            case 1: return AMAZON;
            case 2: return AZURE;
        	case 3: return AMAZON_CHINA;
            default: 
            	return UNKNOWN;
        }
    }
    
    public static CloudProvider parse(String s)
    {
    	// Names match case-insensitively, so "Azure" gives AZURE; other text gives UNKNOWN, and s
    	// must not be null.
    	if (s.equalsIgnoreCase("amazon"))
    	{
    		return AMAZON;
    	}
    	if (s.equalsIgnoreCase("azure"))
    	{
    		return AZURE;
    	}
    	if (s.equalsIgnoreCase("amazon_china"))
    	{
    		return AMAZON_CHINA;
    	}
    	return UNKNOWN;
    }
}
