/*
 * Holds the inputs for building a custom image in one region from an OS VHD plus a list of data
 * VHDs, with a flag marking the OS as Windows.
 */
package com.mimenex.cloud.request;

import com.microsoft.azure.management.resources.fluentcore.arm.Region;

import java.util.List;

public class CloudCustomImageRequest {
	
	private Region region;
	private String name;
	/**
	 * Defaults to false, so an image counts as non-Windows unless setWindows(true) is called.
	 */
	private boolean isWindows;
	private String osVHD;
	private List<String> dataVHDs;
	
	public List<String> getDataVHDs() {
		return dataVHDs;
	}

	public void setDataVHDs(List<String> dataVHDList) {
		this.dataVHDs = dataVHDList;
	}

	public boolean isWindows() {
		return isWindows;
	}

	public void setWindows(boolean isWindows) {
		this.isWindows = isWindows;
	}

	public String getOsVHD() {
		return osVHD;
	}

	public void setOsVHD(String osVHD) {
		this.osVHD = osVHD;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Region getRegion() {
		return region;
	}

	public void setRegion(Region region) {
		this.region = region;
	}

}
