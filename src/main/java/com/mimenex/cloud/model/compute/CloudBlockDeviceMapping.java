/*
 * Describes one block device of an instance: which device name carries which volume, that volume's
 * type, size and source snapshot, plus a name and a tag map. CloudInstance holds a list of these.
 */
package com.mimenex.cloud.model.compute;

import java.util.Map;

public class CloudBlockDeviceMapping
{
    private String deviceName;
    private String volumeId;
    private String volumeType;
    /**
     * A primitive long, so an unset size reads 0, unlike the nullable Integer size of CloudDisk.
     */
    private long volumeSize;
    private String snapshotId;
    private String name;
    private Map<String, String> tagMap;

    public String getDeviceName()
    {
        return deviceName;
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }

    public String getVolumeId()
    {
        return volumeId;
    }

    public void setVolumeId(String volumeId)
    {
        this.volumeId = volumeId;
    }

    public String getVolumeType()
    {
        return volumeType;
    }

    public void setVolumeType(String volumeType)
    {
        this.volumeType = volumeType;
    }

    public long getVolumeSize()
    {
        return volumeSize;
    }

    public void setVolumeSize(long volumeSize)
    {
        this.volumeSize = volumeSize;
    }

    public String getSnapshotId()
    {
        return snapshotId;
    }

    public void setSnapshotId(String snapshotId)
    {
        this.snapshotId = snapshotId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Map<String, String> getTagMap()
    {
        return tagMap;
    }

    /**
     * Keeps the caller's map itself, so later changes to that map show through this mapping.
     */
    public void setTagMap(Map<String, String> tagMap)
    {
        this.tagMap = tagMap;
    }
}
