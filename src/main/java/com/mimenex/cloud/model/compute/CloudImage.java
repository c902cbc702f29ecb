/*
 * Adds the root device name and its snapshot id to the id and name that an image gets from
 * CloudResource. The example launches its instance from the id of the first image returned.
 */
package com.mimenex.cloud.model.compute;

public class CloudImage extends CloudResource
{
    private String rootDeviceName;
    private String rootDeviceSnapshotId;

    public String getRootDeviceName()
    {
        return rootDeviceName;
    }

    public void setRootDeviceName(String rootDeviceName)
    {
        this.rootDeviceName = rootDeviceName;
    }

    public String getRootDeviceSnapshotId()
    {
        return rootDeviceSnapshotId;
    }

    public void setRootDeviceSnapshotId(String rootDeviceSnapshotId)
    {
        this.rootDeviceSnapshotId = rootDeviceSnapshotId;
    }
}
