/*
 * Carries the parameters for snapshot calls.
 */
package com.mimenex.cloud.request;

public class CloudSnapshotRequest {
	private String snapshotId;
	private String volumeId;
	private String name;
	private String description;
	/**
	 * When false, the compute test sees the created snapshot come back "pending"; when true, it
	 * comes back "completed".
	 */
	private boolean waitToCompleted;

	public String getSnapshotId() {
		return snapshotId;
	}

	public void setSnapshotId(String snapshotId) {
		this.snapshotId = snapshotId;
	}

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isWaitToCompleted() {
		return waitToCompleted;
	}

	public void setWaitToCompleted(boolean waitToCompleted) {
		this.waitToCompleted = waitToCompleted;
	}
}
