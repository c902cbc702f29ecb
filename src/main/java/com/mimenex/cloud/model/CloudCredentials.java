/*
 * Carries the login and target details for a cloud account as plain get/set properties. Nothing is
 * checked or derived, and no field depends on another. Callers fill in the tenant, subscription
 * and region as their provider needs.
 */
package com.mimenex.cloud.model;

public class CloudCredentials
{
    private String clientID;
    
    private String clientKey;

    private String tenantID;
    
    private String subscription;
    
    private String cloudRegion;
    
    public CloudCredentials()
    {
        
    }
    
    /**
     * Sets only the client ID and key; tenant, subscription and region stay null until their
     * setters are called.
     */
    public CloudCredentials(String clientID,
                            String clientKey)
    {
    	this.clientID = clientID;
    	this.clientKey = clientKey;
    }
    
    public String getClientID()
    {
        return clientID;
    }
    
    public void setClientID(String clientID)
    {
        this.clientID = clientID;
    }
    
    public String getClientKey()
    {
        return clientKey;
    }
    
    public void setClientKey(String clientKey)
    {
        this.clientKey = clientKey;
    }
    
    public String getTenantID()
    {
        return tenantID;
    }
    
    public void setTenantID(String tenantID)
    {
        this.tenantID = tenantID;
    }
    
    public String getSubscription()
    {
        return subscription;
    }
    public void setSubscription(String subscription)
    {
        this.subscription = subscription;
    }
    public String getCloudRegion()
    {
        return cloudRegion;
    }
    public void setCloudRegion(String cloudRegion)
    {
        this.cloudRegion = cloudRegion;
    }
}
