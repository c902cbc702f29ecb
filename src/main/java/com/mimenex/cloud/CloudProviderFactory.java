/*
 * Maps a CloudProvider value to a new compute or storage object, building a fresh instance on each
 * call with nothing cached or shared between calls.
 */
package com.mimenex.cloud;

import com.mimenex.cloud.model.CloudProvider;
import com.mimenex.cloud.provider.Azure.AzureCloudComputeImpl;
import com.mimenex.cloud.provider.amazon.china.compute.AmazonChinaCloudComputeImpl;
import com.mimenex.cloud.provider.amazon.china.compute.AmazonChinaCloudStorageImpl;
import com.mimenex.cloud.provider.amazon.compute.AmazonCloudComputeImpl;
import com.mimenex.cloud.provider.amazon.compute.AmazonCloudStorageImpl;

public class CloudProviderFactory {
 
	/**
	 * A null provider makes the switch throw NullPointerException, and any constant not listed
	 * falls to default and yields null, so callers must check the result before use.
	 */
	public static ICloudCompute getCloudComputeProviderImpl(CloudProvider cloudProvider) {
		switch (cloudProvider) {
		case AMAZON:
			return new AmazonCloudComputeImpl();
		case AZURE:
			return new AzureCloudComputeImpl();
		case AMAZON_CHINA:
			return new AmazonChinaCloudComputeImpl();
		default:
			return null;
		}
	}
	
	/**
	 * AZURE and any unlisted constant both yield null, so only AMAZON and AMAZON_CHINA produce a
	 * storage object here.
	 */
	public static ICloudStorage getCloudStorageProviderImpl(CloudProvider cloudProvider){
		switch (cloudProvider) {
		case AMAZON:
			return new AmazonCloudStorageImpl();
		case AZURE:
			return null;
		case AMAZON_CHINA:
			return new AmazonChinaCloudStorageImpl();
		default:
			return null;
		}		
	}
}
