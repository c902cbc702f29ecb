/*
 * Declares bucket, folder and file operations for a storage provider, and extends ICloudBase so
 * connection and subscription context live on the same object. CloudProviderFactory returns
 * implementations of it for AMAZON and AMAZON_CHINA. Storage region and endpoint have their own
 * setters, separate from setRegion and setEndPoint in ICloudCompute.
 */
package com.mimenex.cloud;

import com.mimenex.cloud.exception.CloudComputeException;
import com.mimenex.cloud.exception.CloudNotAuthenticatedException;
import com.mimenex.cloud.model.compute.CloudBucket;
import com.mimenex.cloud.request.CloudBucketRequest;
import com.mimenex.cloud.request.CloudObjectRequest;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface ICloudStorage extends ICloudBase {
	
	void setStorageRegion(String region) throws CloudNotAuthenticatedException, CloudComputeException;
	
	void setStorageEndPoint(String endPoint) throws CloudNotAuthenticatedException, CloudComputeException;
	
	/**
	 * All three bucket calls take a CloudBucketRequest, so one request type drives listing,
	 * creation and deletion.
	 */
	List<CloudBucket> getBuckets(CloudBucketRequest bucketRequest) throws CloudNotAuthenticatedException, CloudComputeException;

	boolean deleteBucket(CloudBucketRequest bucketRequest) throws CloudNotAuthenticatedException, CloudComputeException;
	
	CloudBucket createBucket(CloudBucketRequest bucketRequest) throws CloudNotAuthenticatedException, CloudComputeException;

	boolean uploadFile(CloudObjectRequest objectRequest) throws CloudNotAuthenticatedException, CloudComputeException;

	boolean createFolder(CloudObjectRequest objectRequest) throws CloudNotAuthenticatedException, CloudComputeException;

	boolean deleteFolder(CloudObjectRequest objectRequest) throws CloudNotAuthenticatedException, CloudComputeException;

	boolean deleteFile(CloudObjectRequest cloudObjectRequest) throws CloudNotAuthenticatedException, CloudComputeException;

	/**
	 * Returns a stream for the caller to read, while the overload below writes the same object
	 * into an OutputStream the caller supplies and returns nothing.
	 */
	InputStream getFile(CloudObjectRequest cloudObjectRequest) throws CloudNotAuthenticatedException, CloudComputeException;
	
	void getFile(CloudObjectRequest cloudObjectRequest, OutputStream fos) throws CloudNotAuthenticatedException, CloudComputeException;

	/**
	 * Takes the same CloudObjectRequest as createFolder and deleteFolder, so one request can be
	 * checked before either call.
	 */
	boolean checkIfFolderExist(CloudObjectRequest cloudObjectRequest) throws CloudNotAuthenticatedException, CloudComputeException;
}
