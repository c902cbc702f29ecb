/*
 * Carries a disk's settings both as the input of a create call and as the description of an
 * existing volume. The example fills name, zone, type and size before createCloudDisk, then reads
 * the returned id and the state and device of the attached disk. Most fields are boxed, so null
 * marks a setting left unset; only iopsRatio is primitive.
 */
package com.mimenex.cloud.model.compute;

import java.util.Map;

public class CloudDisk
{
    private String volumeId;
    private String diskName;
    private String diskDesc;
    private String availabilityZone;
    private String volumeType;
    /**
     * Nullable; the example asks for 8, and this class fixes no unit for it.
     */
    private Integer size;
    private Integer iops;
    /**
     * Primitive, so an unset ratio reads 0 and cannot be told apart from an explicit 0, unlike the
     * nullable iops.
     */
    private int iopsRatio;
    /**
     * Boolean, so null leaves encryption unspecified, as distinct from false.
     */
    private Boolean encrypted;
    private String kmsKeyId;
    private String snapshotId;
    /**
     * The example prints this from the disk that attachCloudDisk returns, next to the volume id
     * and state.
     */
    private String device;
    private String state;
    private Map<String, String> tagMap;

    public CloudDisk()
    {
    }

    /**
     * Copies the settings of a disk, as a created disk takes those of its request
     */
    public CloudDisk(CloudDisk disk)
    {
        // Copies field by field; a null disk argument throws NullPointerException at this first
        // read.
        this.volumeId = disk.volumeId;
        this.diskName = disk.diskName;
        this.diskDesc = disk.diskDesc;
        this.availabilityZone = disk.availabilityZone;
        this.volumeType = disk.volumeType;
        this.size = disk.size;
        this.iops = disk.iops;
        this.iopsRatio = disk.iopsRatio;
        this.encrypted = disk.encrypted;
        this.kmsKeyId = disk.kmsKeyId;
        this.snapshotId = disk.snapshotId;
        this.device = disk.device;
        this.state = disk.state;
        // The tag map is shared, not cloned: adding a tag through either disk changes both.
        this.tagMap = disk.tagMap;
    }

    public String getVolumeId()
    {
        return volumeId;
    }

    public void setVolumeId(String volumeId)
    {
        this.volumeId = volumeId;
    }

    public String getDiskName()
    {
        return diskName;
    }

    public void setDiskName(String diskName)
    {
        this.diskName = diskName;
    }

    public String getDiskDesc()
    {
        return diskDesc;
    }

    public void setDiskDesc(String diskDesc)
    {
        this.diskDesc = diskDesc;
    }

    public String getAvailabilityZone()
    {
        return availabilityZone;
    }

    public void setAvailabilityZone(String availabilityZone)
    {
        this.availabilityZone = availabilityZone;
    }

    public String getVolumeType()
    {
        return volumeType;
    }

    public void setVolumeType(String volumeType)
    {
        this.volumeType = volumeType;
    }

    public Integer getSize()
    {
        return size;
    }

    public void setSize(Integer size)
    {
        this.size = size;
    }

    public Integer getIops()
    {
        return iops;
    }

    public void setIops(Integer iops)
    {
        this.iops = iops;
    }

    public int getIopsRatio()
    {
        return iopsRatio;
    }

    public void setIopsRatio(int iopsRatio)
    {
        this.iopsRatio = iopsRatio;
    }

    public Boolean getEncrypted()
    {
        return encrypted;
    }

    public void setEncrypted(Boolean encrypted)
    {
        this.encrypted = encrypted;
    }

    public String getKmsKeyId()
    {
        return kmsKeyId;
    }

    public void setKmsKeyId(String kmsKeyId)
    {
        this.kmsKeyId = kmsKeyId;
    }

    public String getSnapshotId()
    {
        return snapshotId;
    }

    public void setSnapshotId(String snapshotId)
    {
        this.snapshotId = snapshotId;
    }

    public String getDevice()
    {
        return device;
    }

    public void setDevice(String device)
    {
        this.device = device;
    }

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public Map<String, String> getTagMap()
    {
        return tagMap;
    }

    public void setTagMap(Map<String, String> tagMap)
    {
        this.tagMap = tagMap;
    }
}
