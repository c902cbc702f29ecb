/*
 * Describes a region by its inherited resource name plus an endpoint and a display name.
 */
package com.mimenex.cloud.model.compute;

public class CloudRegion extends CloudResource
{
    private String regionEndpoint;
    
    private String regionDisplayName;
    
    public CloudRegion() 
    {
        super();
    }

    /**
     * Stores the region name through the inherited setName; the display name stays null until it
     * is set.
     */
    public CloudRegion(String regionName, String regionEndpoint)
    {
        super();
        this.setName(regionName);
        this.regionEndpoint = regionEndpoint;
    }

    public String getRegionEndpoint()
    {
        return regionEndpoint;
    }

    public void setRegionEndpoint(String regionEndpoint)
    {
        this.regionEndpoint = regionEndpoint;
    }

    public String getRegionDisplayName()
    {
        return regionDisplayName;
    }

    public void setRegionDisplayName(String regionDisplayName)
    {
        this.regionDisplayName = regionDisplayName;
    }
}
