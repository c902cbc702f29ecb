/*
 * Identifies an IP address by the address itself, an instance id or a network interface id;
 * callers may set any mix of these.
 */
package com.mimenex.cloud.request;

public class CloudIPAddressRequest {
	private String ipAddress;
	private String instanceId;
	/**
	 * The field and its accessors share this spelling, and callers use setNetorkInterfaceId, so
	 * renaming one without the others breaks them.
	 */
	private String netorkInterfaceId;

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getNetorkInterfaceId() {
		return netorkInterfaceId;
	}

	public void setNetorkInterfaceId(String netorkInterfaceId) {
		this.netorkInterfaceId = netorkInterfaceId;
	}
}
