package com.mimenex.cloud.model.compute;

import java.util.List;

/**
 * Describes one network interface of an instance: its network, subnet, private address,
 * attachment, device index, security groups and whether to give it a public address. CloudInstance
 * holds a list of these.
 */
public class CloudNetworkInterface
{
    private String networkId;
    private String subnetId;
    private String privateIp;
    private String attachmentId;
    /**
     * Integer, so null means no index was given, as distinct from index 0.
     */
    private Integer deviceIndex;
    /**
     * The setter keeps the caller's list rather than a copy.
     */
    private List<String> groups;
    /**
     * Primitive boolean, false unless set, so a new interface asks for no public address by
     * default.
     */
    private boolean assignPublicIp;

    public String getNetworkId()
    {
        return networkId;
    }

    public void setNetworkId(String networkId)
    {
        this.networkId = networkId;
    }

    public String getSubnetId()
    {
        return subnetId;
    }

    public void setSubnetId(String subnetId)
    {
        this.subnetId = subnetId;
    }

    public String getPrivateIp()
    {
        return privateIp;
    }

    public void setPrivateIp(String privateIp)
    {
        this.privateIp = privateIp;
    }

    public String getAttachmentId()
    {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId)
    {
        this.attachmentId = attachmentId;
    }

    public Integer getDeviceIndex()
    {
        return deviceIndex;
    }

    public void setDeviceIndex(Integer deviceIndex)
    {
        this.deviceIndex = deviceIndex;
    }

    public List<String> getGroups()
    {
        return groups;
    }

    public void setGroups(List<String> groups)
    {
        this.groups = groups;
    }

    public boolean isAssignPublicIp()
    {
        return assignPublicIp;
    }

    public void setAssignPublicIp(boolean assignPublicIp)
    {
        this.assignPublicIp = assignPublicIp;
    }
}
