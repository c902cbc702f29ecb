/*
 * Collects the inputs for network interface operations on an instance: interface and attachment
 * IDs, a force flag, device index, subnet, and lists of security groups and private IP addresses.
 */
package com.mimenex.cloud.request;

import java.util.ArrayList;
import java.util.List;

public class CloudNetworkRequest {
	private String instanceId;
	private String networkInterfaceId;
	private String attachmentId;
	/**
	 * Boxed Boolean defaulting to false; setForce(null) makes getForce return null.
	 */
	private Boolean force = false;
	private int deviceIndex;
	private String subnetId;
	private List<String> groups;
	private List<String> privateIpAddresses;


	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getNetworkInterfaceId() { return networkInterfaceId; }

	public void setNetworkInterfaceId(String networkInterfaceId) {
		this.networkInterfaceId = networkInterfaceId;
	}

	public String getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public Boolean getForce() { return force; }

	public void setForce(Boolean force) {
		this.force = force;
	}

	public int getDeviceIndex() { return deviceIndex; }

	public void setDeviceIndex(int deviceIndex) {  this.deviceIndex = deviceIndex; }

	public void setSubnetId(String subnetId) { this.subnetId = subnetId; }

	public String getSubnetId() { return subnetId; }

	/**
	 * Copies the list, as setPrivateIpAddresses also does, so later changes to the caller's list
	 * don't reach this request; a null argument throws NullPointerException.
	 */
	public void setGroups(List<String> groups) { this.groups = new ArrayList<>(groups); }

	/**
	 * Returns the stored copy itself, so edits through it change this request; it is null until
	 * the setter runs.
	 */
	public List<String> getGroups() { return groups; }

	public void setPrivateIpAddresses(List<String> privateIpAddresses) { this.privateIpAddresses = new ArrayList<>(privateIpAddresses); }

	public List<String> getPrivateIpAddresses() { return privateIpAddresses; }
}
