/*
 * Names an instance and a volume for a disk attach or detach call, plus a force flag.
 */
package com.mimenex.cloud.request;

public class CloudDiskRequest {
	private String instanceId;
	private String volumeId;
	/**
	 * Starts as false, but it is a boxed Boolean, so a caller can still set it to null.
	 */
	private Boolean force = false;

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public Boolean getForce() {
		return force;
	}

	public void setForce(Boolean force) {
		this.force = force;
	}
}
