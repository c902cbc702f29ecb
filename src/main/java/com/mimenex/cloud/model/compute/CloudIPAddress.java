/*
 * Holds an IP address string and three related identifiers as independent get/set properties. No
 * field is validated or kept in step with another, so callers set only the identifiers that apply
 * and the rest stay null.
 */
package com.mimenex.cloud.model.compute;

public class CloudIPAddress
{
    private String ip; 
    private String allocationId;  
    private String associatedId;  
    private String instanceId;
    
    public String getIp()
    {
        return ip;
    }
    
    public void setIp(String ip)
    {
        this.ip = ip;
    }
    
    public String getAllocationId()
    {
        return allocationId;
    }
    
    public void setAllocationId(String allocationId)
    {
        this.allocationId = allocationId;
    }
    
    public String getAssociatedId()
    {
        return associatedId;
    }
    
    public void setAssociatedId(String associatedId)
    {
        this.associatedId = associatedId;
    }
    
    public String getInstanceId()
    {
        return instanceId;
    }
    
    public void setInstanceId(String instanceId)
    {
        this.instanceId = instanceId;
    }

}
