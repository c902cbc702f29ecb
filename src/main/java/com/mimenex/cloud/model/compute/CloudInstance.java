/*
 * Describes a virtual machine both as the input of createCloudInstance and as what the providers
 * report back. The example sets name, image, type and subnet, passes the object in, and replaces
 * it with the returned one to read its id and state. The Azure provider's mapping fills only id,
 * name, type, availabilityZone, platform and state, and leaves the other fields null. Lists and
 * dates are stored as the caller's own objects.
 */
package com.mimenex.cloud.model.compute;

import java.util.Date;
import java.util.List;

public class CloudInstance
{
    private String instanceId;
    private String instanceName;
    private String instanceDesc;
    /**
     * The example uses t2.micro; the Azure mapping writes the string form of the VM size here.
     */
    private String instanceType;
    /**
     * The example takes this from the first entry of getCloudImages(null).
     */
    private String imageId;
    private String kernelId;
    private String ramdiskId;
    /**
     * The Azure mapping stores the VM's region name here, not a zone.
     */
    private String availabilityZone;
    private Date launchTime;
    /**
     * From Azure this is the string of the OS type, or null when the VM reports none.
     */
    private String platform;
    private String architecture;
    private List<String> privateIpAddress;
    private List<String> publicIpAddress;
    /**
     * A list rather than a single string, so one instance can name several; the example passes a
     * singleton list holding one subnet id.
     */
    private List<String> subnetId;
    private String privateDnsName;
    private String publicDnsName;
    private String vpcId;
    private String rootDeviceName;
    private String rootDeviceType;
    private List<String> securityGroups;
    /**
     * Per-interface detail (subnet, private IP, groups, public IP flag) beyond the flat id and
     * address lists above.
     */
    private List<CloudNetworkInterface> networkInterfaces;
    /**
     * The Azure provider maps this from the VM power state: running or starting give Running,
     * stopping or deallocating give Stopping, and stopped or deallocated give Stopped. Anything
     * else, null included, gives Terminated.
     */
    private CloudInstanceState state;
    /**
     * One entry per attached block device; see CloudBlockDeviceMapping.
     */
    private List<CloudBlockDeviceMapping> blockMapping;

    public String getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(String instanceId)
    {
        this.instanceId = instanceId;
    }

    public String getInstanceName()
    {
        return instanceName;
    }

    public void setInstanceName(String instanceName)
    {
        this.instanceName = instanceName;
    }

    public String getInstanceDesc()
    {
        return instanceDesc;
    }

    public void setInstanceDesc(String instanceDesc)
    {
        this.instanceDesc = instanceDesc;
    }

    public String getInstanceType()
    {
        return instanceType;
    }

    public void setInstanceType(String instanceType)
    {
        this.instanceType = instanceType;
    }

    public String getImageId()
    {
        return imageId;
    }

    public void setImageId(String imageId)
    {
        this.imageId = imageId;
    }

    public String getKernelId()
    {
        return kernelId;
    }

    public void setKernelId(String kernelId)
    {
        this.kernelId = kernelId;
    }

    public String getRamdiskId()
    {
        return ramdiskId;
    }

    public void setRamdiskId(String ramdiskId)
    {
        this.ramdiskId = ramdiskId;
    }

    public String getAvailabilityZone()
    {
        return availabilityZone;
    }

    public void setAvailabilityZone(String availabilityZone)
    {
        this.availabilityZone = availabilityZone;
    }

    public Date getLaunchTime()
    {
        return launchTime;
    }

    public void setLaunchTime(Date launchTime)
    {
        this.launchTime = launchTime;
    }

    public String getPlatform()
    {
        return platform;
    }

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }

    public String getArchitecture()
    {
        return architecture;
    }

    public void setArchitecture(String architecture)
    {
        this.architecture = architecture;
    }

    public List<String> getPrivateIpAddress()
    {
        return privateIpAddress;
    }

    public void setPrivateIpAddress(List<String> privateIpAddress)
    {
        this.privateIpAddress = privateIpAddress;
    }

    public List<String> getPublicIpAddress()
    {
        return publicIpAddress;
    }

    public void setPublicIpAddress(List<String> publicIpAddress)
    {
        this.publicIpAddress = publicIpAddress;
    }

    public List<String> getSubnetId()
    {
        return subnetId;
    }

    public void setSubnetId(List<String> subnetId)
    {
        this.subnetId = subnetId;
    }

    public String getPrivateDnsName()
    {
        return privateDnsName;
    }

    public void setPrivateDnsName(String privateDnsName)
    {
        this.privateDnsName = privateDnsName;
    }

    public String getPublicDnsName()
    {
        return publicDnsName;
    }

    public void setPublicDnsName(String publicDnsName)
    {
        this.publicDnsName = publicDnsName;
    }

    public String getVpcId()
    {
        return vpcId;
    }

    public void setVpcId(String vpcId)
    {
        this.vpcId = vpcId;
    }

    public String getRootDeviceName()
    {
        return rootDeviceName;
    }

    public void setRootDeviceName(String rootDeviceName)
    {
        this.rootDeviceName = rootDeviceName;
    }

    public String getRootDeviceType()
    {
        return rootDeviceType;
    }

    public void setRootDeviceType(String rootDeviceType)
    {
        this.rootDeviceType = rootDeviceType;
    }

    public List<String> getSecurityGroups()
    {
        return securityGroups;
    }

    public void setSecurityGroups(List<String> securityGroups)
    {
        this.securityGroups = securityGroups;
    }

    public List<CloudNetworkInterface> getNetworkInterfaces()
    {
        return networkInterfaces;
    }

    public void setNetworkInterfaces(List<CloudNetworkInterface> networkInterfaces)
    {
        this.networkInterfaces = networkInterfaces;
    }

    public CloudInstanceState getState()
    {
        return state;
    }

    public void setState(CloudInstanceState state)
    {
        this.state = state;
    }

    public List<CloudBlockDeviceMapping> getBlockMapping()
    {
        return blockMapping;
    }

    public void setBlockMapping(List<CloudBlockDeviceMapping> blockMapping)
    {
        this.blockMapping = blockMapping;
    }
}
