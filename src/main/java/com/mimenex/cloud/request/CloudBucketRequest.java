/*
 * Holds a bucket name and a region for a bucket call; either may stay null.
 */
package com.mimenex.cloud.request;

public class CloudBucketRequest {
	private String bucketName;
	private String region;

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}
}
