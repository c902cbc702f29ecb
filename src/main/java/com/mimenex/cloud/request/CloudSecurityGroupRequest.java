/*
 * Carries the ID, name and resource group of one security group for a cloud call; each is a plain
 * string, null until set and never checked here.
 */
package com.mimenex.cloud.request;

public class CloudSecurityGroupRequest {

	private String securityGroupId;
	private String securityGroupName;
	private String resourceGroup;

	public String getSecurityGroupId() {
		return this.securityGroupId;
	}

	public void setSecurityGroupId(String id) {
		this.securityGroupId = id;
	}

	public String getSecurityGroupName() { return this.securityGroupName; }

	public void setSecurityGroupName(String name) { this.securityGroupName = name; }

	public String getResourceGroup() {
        return resourceGroup;
    }

	public void setResourceGroup(String group) {
        this.resourceGroup = group;
    }

}
