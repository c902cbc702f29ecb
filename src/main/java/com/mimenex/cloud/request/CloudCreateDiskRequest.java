/*
 * Holds the settings for creating one disk (name, region, numeric type, VHD source URL, size and
 * Azure SKU) through plain getters and setters.
 */
package com.mimenex.cloud.request;

import com.microsoft.azure.management.compute.DiskSkuTypes;

public class CloudCreateDiskRequest {
	
	/**
	 * Values meant for diskType; setDiskType accepts any long and checks none of them.
	 */
	public static final long DATA_DISK = 0;
	public static final long WINDOWS_DISK = 1;
	public static final long LINUX_DISK = 2;
	
	private String name;
	private String region;
	/**
	 * Left unset, this is 0, the same as DATA_DISK.
	 */
	private long diskType;
	private String vhdURL;
	private int size;
	private DiskSkuTypes sku;
	
	public CloudCreateDiskRequest(){
		super();
		// Each new request starts as STANDARD_LRS; setSku replaces it, including with null.
		sku = DiskSkuTypes.STANDARD_LRS;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVhdURL() {
		return vhdURL;
	}
	public void setVhdURL(String vhdURL) {
		this.vhdURL = vhdURL;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public DiskSkuTypes getSku() {
		return sku;
	}
	public void setSku(DiskSkuTypes sku) {
		this.sku = sku;
	}

	public long getDiskType() {
		return diskType;
	}

	public void setDiskType(long diskType) {
		this.diskType = diskType;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}
}
