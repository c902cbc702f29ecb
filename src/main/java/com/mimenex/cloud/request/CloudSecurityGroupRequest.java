package com.mimenex.cloud.request;

public class CloudSecurityGroupRequest {

	private String securityGroupId;
	private String secruityGroupName;
	private String resourceGroup;

	public String getSecurityGroupId() {
		return this.securityGroupId;
	}

	public void setSecurityGroupId(String id) {
		this.securityGroupId = id;
	}

	public String getSecurityGroupName() { return this.secruityGroupName; }

	public void setSecurityGroupName(String name) { this.secruityGroupName = name; }

	public String getResourceGroup() {
        return resourceGroup;
    }

	public void setResourceGroup(String group) {
        this.resourceGroup = group;
    }

}
