/*
 * Plain mutable holder for the parameters of a blob snapshot request: a storage account, container
 * and blob name, a snapshot id, two session values, and two flags for bootable and OS disk. No
 * field is checked or copied, so every string starts as null and both booleans start as false
 * until a setter is called.
 */
package com.mimenex.cloud.request;

public class CloudBlobSnapshotRequest {
	private String storageAccount;
	private String container;
	private String blobName;
	private String snapshotId;
	private boolean bootable;
	private String sessionGuid;
	/**
	 * The session number is kept as a String, not a numeric type, so any format checking falls to
	 * the code that reads it.
	 */
	private String sessionNum;
	private boolean osDisk;

	public String getStorageAccount() { return storageAccount; }

	public void setStorageAccount(String storageAccount) { this.storageAccount = storageAccount; }

	public String getContainer() { return container; }

	public void setContainer(String container) { this.container = container; }

	public String getBlobName() { return blobName; }

	public void setBlobName(String blobName) { this.blobName = blobName; }

	public String getSnapshotId() { return snapshotId; }

	public void setSnapshotId(String snapshotId) { this.snapshotId = snapshotId; }

	public boolean isBootable() { return bootable; }

	public void setBootable(boolean bootable) { this.bootable = bootable; }

	public String getSessionGuid() { return sessionGuid; }

	public void setSessionGuid(String sessionGuid) { this.sessionGuid = sessionGuid; }

	public String getSessionNum() { return sessionNum; }

	public void setSessionNum(String sessionNum) { this.sessionNum = sessionNum; }

	public boolean isOsDisk() { return osDisk; }

	public void setOsDisk(boolean osDisk) { this.osDisk = osDisk; }
}
