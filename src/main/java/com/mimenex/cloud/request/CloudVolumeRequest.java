/*
 * Names an instance and a volume, each by ID and by name, plus a resource group, for volume
 * operations.
 */
package com.mimenex.cloud.request;

public class CloudVolumeRequest {
	/**
	 * IDs and names sit side by side; the class neither fills one from the other nor requires
	 * either.
	 */
	private String instanceId;
    private String instanceName;
    private String volumeId;
    private String volumeName;
    private String resourceGroup;

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String id) {
		this.instanceId = id;
	}

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String name) {
        this.instanceName = name;
    }

    public String getVolumeId() { return volumeId; }

	public void setVolumeId(String id) { this.volumeId = id; }

    public String getVolumeName() { return volumeName; }

	public void setVolumeName(String name) { this.volumeName = name; }

    public String getResourceGroup() {
        return resourceGroup;
    }

    public void setResourceGroup(String group) {
        this.resourceGroup = group;
    }
}
