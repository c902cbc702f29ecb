/*
 * Describes one availability zone by its name, the region it belongs to and a state string, all
 * plain strings stored and returned as given.
 */
package com.mimenex.cloud.model.compute;

public class CloudAvailabilityZone
{
    private String zoneName;
    private String regionName;
    private String state;

    public String getZoneName()
    {
        return zoneName;
    }

    public void setZoneName(String zoneName)
    {
        this.zoneName = zoneName;
    }

    public String getRegionName()
    {
        return regionName;
    }

    public void setRegionName(String regionName)
    {
        this.regionName = regionName;
    }

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }
}
