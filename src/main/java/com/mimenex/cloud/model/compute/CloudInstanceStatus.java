/*
 * Reports an instance's state and health as strings. The Azure provider fills the id, puts the
 * region name in availabilityZone, the lower-cased CloudInstanceState in instanceState and the raw
 * power-state text in instanceStatus, and leaves systemStatus null.
 */
package com.mimenex.cloud.model.compute;

public class CloudInstanceStatus
{
    private String instanceId;
    private String availabilityZone;
    /**
     * The example prints this after stop and again after terminate.
     */
    private String instanceState;
    /**
     * From Azure this is String.valueOf of the power state, so a missing power state reads "null".
     */
    private String instanceStatus;
    private String systemStatus;

    public String getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(String instanceId)
    {
        this.instanceId = instanceId;
    }

    public String getAvailabilityZone()
    {
        return availabilityZone;
    }

    public void setAvailabilityZone(String availabilityZone)
    {
        this.availabilityZone = availabilityZone;
    }

    public String getInstanceState()
    {
        return instanceState;
    }

    public void setInstanceState(String instanceState)
    {
        this.instanceState = instanceState;
    }

    public String getInstanceStatus()
    {
        return instanceStatus;
    }

    public void setInstanceStatus(String instanceStatus)
    {
        this.instanceStatus = instanceStatus;
    }

    public String getSystemStatus()
    {
        return systemStatus;
    }

    public void setSystemStatus(String systemStatus)
    {
        this.systemStatus = systemStatus;
    }
}
