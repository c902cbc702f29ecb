/*
 * One rule of a security group: the group's id, a protocol, a port range from fromPort to toPort,
 * and an address string.
 */
package com.mimenex.cloud.model.compute;

public class CloudSecurityGroupRule
{
    private String cloudSecurityGroupId;
    private String protocol;
    /**
     * Integer bounds, so null leaves either end of the range unset rather than 0.
     */
    private Integer fromPort;
    private Integer toPort;
    /**
     * A single string; this class neither parses nor checks its address format.
     */
    private String ip;

    public String getCloudSecurityGroupId()
    {
        return cloudSecurityGroupId;
    }

    public void setCloudSecurityGroupId(String cloudSecurityGroupId)
    {
        this.cloudSecurityGroupId = cloudSecurityGroupId;
    }

    public String getProtocol()
    {
        return protocol;
    }

    public void setProtocol(String protocol)
    {
        this.protocol = protocol;
    }

    public Integer getFromPort()
    {
        return fromPort;
    }

    public void setFromPort(Integer fromPort)
    {
        this.fromPort = fromPort;
    }

    public Integer getToPort()
    {
        return toPort;
    }

    public void setToPort(Integer toPort)
    {
        this.toPort = toPort;
    }

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }
}
