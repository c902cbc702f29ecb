/*
 * Describes a subnet as a resource with the ID and name of its network, its zone, CIDR block, free
 * address count and public-IP flag. All fields are plain properties with no checks or links
 * between them.
 */
package com.mimenex.cloud.model.compute;

public class CloudSubnet extends CloudResource
{
    /**
     * Stored as given; nothing here ensures the ID and name refer to the same network.
     */
    private String networkId;
    private String networkName;
    private String availabilityZone;
    /**
     * Defaults to 0 and accepts any int, including negatives, since the setter does no checking.
     */
    private int availableIPs; 
    /**
     * Defaults to false until setAssignPublicIP is called.
     */
    private boolean assignPublicIP;
    private String cidrBlock;
    
    public String getNetworkId()
    {
        return networkId;
    }
    public void setNetworkId(String networkId)
    {
        this.networkId = networkId;
    }
    public String getNetworkName()
    {
        return networkName;
    }
    public void setNetworkName(String networkName)
    {
        this.networkName = networkName;
    }
    public String getAvailabilityZone()
    {
        return availabilityZone;
    }
    public void setAvailabilityZone(String availabilityZone)
    {
        this.availabilityZone = availabilityZone;
    }
    public int getAvailableIPs()
    {
        return availableIPs;
    }
    public void setAvailableIPs(int availableIPs)
    {
        this.availableIPs = availableIPs;
    }
    public boolean isAssignPublicIP()
    {
        return assignPublicIP;
    }
    public void setAssignPublicIP(boolean assignPublicIP)
    {
        this.assignPublicIP = assignPublicIP;
    }
    public String getCidrBlock()
    {
        return cidrBlock;
    }
    public void setCidrBlock(String cidrBlock)
    {
        this.cidrBlock = cidrBlock;
    }
    
}
