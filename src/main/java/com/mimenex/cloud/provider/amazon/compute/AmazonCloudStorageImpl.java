/*
 * Implements the generic storage interface for Amazon by sending bucket, folder and file calls to
 * an AmazonCloudAPIWrapper that the object creates and holds. connect opens that wrapper with
 * false as its last argument, where the compute adapter passes true. setStorageRegion and
 * setStorageEndPoint use storage-specific wrapper setters rather than the compute ones. Most calls
 * pass the request object whole and return the wrapper's result. The getFile form that takes an
 * output stream, and the subscription and resource-group members, never reach the wrapper.
 */
package com.mimenex.cloud.provider.amazon.compute;

import com.mimenex.cloud.ICloudStorage;
import com.mimenex.cloud.apiwrapper.AmazonCloudAPIWrapper;
import com.mimenex.cloud.exception.CloudComputeException;
import com.mimenex.cloud.exception.CloudException;
import com.mimenex.cloud.exception.CloudNotAuthenticatedException;
import com.mimenex.cloud.model.CloudCredentials;
import com.mimenex.cloud.model.CloudProxy;
import com.mimenex.cloud.model.compute.CloudBucket;
import com.mimenex.cloud.request.CloudBucketRequest;
import com.mimenex.cloud.request.CloudObjectRequest;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The class is non-final and its wrapper field is protected, so provider variants such as the
 * China storage class can extend it.
 */
public class AmazonCloudStorageImpl implements ICloudStorage {
    protected AmazonCloudAPIWrapper amazonAPI;

    /**
     * Creates an instance of AmazonCloudStorageImpl
     */
    public AmazonCloudStorageImpl() {
        // The wrapper is built eagerly, so the field is non-null before connect.
        amazonAPI = new AmazonCloudAPIWrapper();
    }

    /**
     * Establishes a connection with Amazon's Cloud provider
     */
    @Override
    public void connect(CloudCredentials credentials, CloudProxy proxy) throws CloudException {
        // false here, against true in the compute adapter, is the only difference between the two
        // adapters' connect calls.
        amazonAPI.connect(credentials, proxy, false);
    }

    /**
     * Establishes a connection with Amazon's Cloud provider
     */
    @Override
    public void connect(CloudCredentials credentials) throws CloudException {
        // Matches the two-argument form with a null proxy.
        amazonAPI.connect(credentials, null, false);
    }

    /**
     * Disconnects from the cloud provider
     */
    @Override
    public void disconnect() throws CloudException {
        amazonAPI.disconnect();
    }

    /**
     * Sets the region you wish to work under
     */
    @Override
    public void setStorageRegion(String regionName) throws CloudNotAuthenticatedException, CloudComputeException {
        // This calls the wrapper's storage-specific region setter, not the setRegion used by the
        // compute adapter.
        amazonAPI.setStorageRegion(regionName);
    }

    /**
     * Sets the end point URI
     */
    @Override
    public void setStorageEndPoint(String endPoint) throws CloudNotAuthenticatedException, CloudComputeException {
        // This is likewise separate from the compute adapter's setEndPoint.
        amazonAPI.setStorageEndPoint(endPoint);
    }

    /**
     * Get buckets
     */
    @Override
    public List<CloudBucket> getBuckets(CloudBucketRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        // The whole request goes to the wrapper, which picks the fields it needs. The bucket,
        // folder and file calls below work the same way.
        return amazonAPI.getBuckets(request);
    }

    /**
     * Delete a bucket
     */
    @Override
    public boolean deleteBucket(CloudBucketRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.deleteBucket(request);
    }

    /**
     * Create a bucket
     */
    @Override
    public CloudBucket createBucket(CloudBucketRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.createBucket(request);
    }

    /**
     * Upload a file to bucket
     */
    @Override
    public boolean uploadFile(CloudObjectRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        // The boolean outcome comes from the wrapper. The compute adapter's uploadFile, by
        // contrast, returns nothing and never calls the wrapper.
        return amazonAPI.uploadFile(request);
    }

    /**
     * Delete a folder from a bucket
     */
    @Override
    public boolean deleteFolder(CloudObjectRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.deleteFolder(request);
    }

    /**
     * Create a folder in a bucket
     */
    @Override
    public boolean createFolder(CloudObjectRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.createFolder(request);
    }

    /**
     * Delete a file from a bucket
     */
    @Override
    public boolean deleteFile(CloudObjectRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.deleteFile(request);
    }

    /**
     * Get File
     */
    @Override
    public InputStream getFile(CloudObjectRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        // The stream comes from the wrapper, and closing it is left to the caller. The
        // two-argument getFile below writes nothing to the given stream, so only this form returns
        // data.
        return amazonAPI.getFile(request);
    }

    /**
     * Check if folder exist
     */
    @Override
    public boolean checkIfFolderExist(CloudObjectRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.checkIfFolderExist(request);
    }

    /**
     * Get File
     */
    @Override
    public void getFile(CloudObjectRequest request, OutputStream stream) throws CloudNotAuthenticatedException, CloudComputeException {
        // Not implemented
    }

    /**
     * The subscription id is discarded, so getSubscriptionId still returns null afterwards.
     */
    @Override
    public void setSubscriptionId(String subscriptionId) {

    }

    /**
     * The resource group is discarded, and no storage call here reads it.
     */
    @Override
    public void setResourceGroup(String resourceGroup) {

    }

    @Override
    public String getSubscriptionId() throws CloudException {
        // This returns null whatever was passed to setSubscriptionId.
        return null;
    }

}
