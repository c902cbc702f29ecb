/*
 * Names a security group by id and name, with description, owner and network strings. The Azure
 * provider's mapping fills only groupId and groupName from the network security group, so the
 * other three stay null on that path.
 */
package com.mimenex.cloud.model.compute;

public class CloudSecurityGroup
{
    /**
     * From Azure, this is the full resource id of the network security group.
     */
    private String groupId;
    private String groupName;
    private String description;
    private String ownerId;
    private String networkId;

    public String getGroupId()
    {
        return groupId;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getOwnerId()
    {
        return ownerId;
    }

    public void setOwnerId(String ownerId)
    {
        this.ownerId = ownerId;
    }

    public String getNetworkId()
    {
        return networkId;
    }

    public void setNetworkId(String networkId)
    {
        this.networkId = networkId;
    }
}
