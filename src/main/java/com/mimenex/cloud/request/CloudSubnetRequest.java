/*
 * Selects subnets: networkId filters a subnet listing and subnetId picks a single subnet.
 */
package com.mimenex.cloud.request;

public class CloudSubnetRequest {
	private String networkId;
	private String subnetId;

	public String getNetworkId() {
		return networkId;
	}

	public void setNetworkId(String networkId) {
		this.networkId = networkId;
	}

	public String getSubnetId() {
		return subnetId;
	}

	public void setSubnetId(String subnetId) {
		this.subnetId = subnetId;
	}
}
