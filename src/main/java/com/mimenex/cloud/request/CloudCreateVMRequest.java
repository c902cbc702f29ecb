/*
 * Holds the settings for creating one virtual machine: name, region, size string, disk IDs, a
 * session GUID and a list of network interface descriptions.
 */
package com.mimenex.cloud.request;

import com.microsoft.azure.management.resources.fluentcore.utils.SdkContext;

import java.util.List;

public class CloudCreateVMRequest {
	
	/**
	 * Tag key constant; this class itself attaches no tags and only stores the GUID.
	 */
	public static final String VM_TAG_SESSION_GUID = "SessionGuid";
	
	/**
	 * Inner, non-static class, so each instance needs an enclosing request, as in request.new
	 * AzureNetworkInterface(prefix).
	 */
	public class AzureNetworkInterface {
		public String networkName;
		public String subnetName;
		public String securityGroupName;
		public String networkInterfaceName;
		/**
		 * Public IP assignment stays on unless a caller clears it.
		 */
		public boolean enableAssignPublicIP = true;
		
		public AzureNetworkInterface(String prefix) {
			// The Azure SDK appends a random suffix, keeping the name within prefix length plus 10
			// characters; a null prefix throws on length().
			this.networkInterfaceName = SdkContext.randomResourceName(prefix, prefix.length()+10);
		}
	}
	
	private String vmName;
	private String region;
	private List<AzureNetworkInterface> networkInterfaces;
	private List<String> diskIDs;
	
	private String sessionGuid;
	private String size;

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public List<String> getDiskIDs() {
		return diskIDs;
	}

	public void setDiskIDs(List<String> diskIDs) {
		this.diskIDs = diskIDs;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public List<AzureNetworkInterface> getNetworkInterfaces() {
		return networkInterfaces;
	}

	public void setNetworkInterfaces(List<AzureNetworkInterface> networkInterfaces) {
		this.networkInterfaces = networkInterfaces;
	}

	public String getSessionGuid() {
		return sessionGuid;
	}

	public void setSessionGuid(String sessionGuid) {
		this.sessionGuid = sessionGuid;
	}

}
