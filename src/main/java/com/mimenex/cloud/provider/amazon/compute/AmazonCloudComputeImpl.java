/*
 * Implements the generic compute interface for Amazon by passing nearly every call to one
 * AmazonCloudAPIWrapper that the object creates and holds. connect opens that wrapper, and
 * setRegion and setEndPoint retarget it. Every other delegating method goes through the same
 * wrapper, so it uses whatever connection, region and end point were last given to it. Some
 * methods pass request objects whole, while others first pull out ids. Members for subscriptions,
 * resource groups, storage accounts, containers, blobs, files, VHD images and existence checks,
 * and also deleteInstance, never reach the wrapper and return fixed values or do nothing.
 * getSubscriptions throws instead.
 */
package com.mimenex.cloud.provider.amazon.compute;

import com.mimenex.cloud.ICloudCompute;
import com.mimenex.cloud.apiwrapper.AmazonCloudAPIWrapper;
import com.mimenex.cloud.exception.CloudComputeException;
import com.mimenex.cloud.exception.CloudException;
import com.mimenex.cloud.exception.CloudNotAuthenticatedException;
import com.mimenex.cloud.model.BlobSnapshot;
import com.mimenex.cloud.model.CloudCredentials;
import com.mimenex.cloud.model.CloudProxy;
import com.mimenex.cloud.model.compute.CloudAvailabilityZone;
import com.mimenex.cloud.model.compute.CloudContainer;
import com.mimenex.cloud.model.compute.CloudDisk;
import com.mimenex.cloud.model.compute.CloudDiskType;
import com.mimenex.cloud.model.compute.CloudIPAddress;
import com.mimenex.cloud.model.compute.CloudImage;
import com.mimenex.cloud.model.compute.CloudInstance;
import com.mimenex.cloud.model.compute.CloudInstanceStatus;
import com.mimenex.cloud.model.compute.CloudInstanceType;
import com.mimenex.cloud.model.compute.CloudNetwork;
import com.mimenex.cloud.model.compute.CloudRegion;
import com.mimenex.cloud.model.compute.CloudResource;
import com.mimenex.cloud.model.compute.CloudSecurityGroup;
import com.mimenex.cloud.model.compute.CloudSecurityGroupRule;
import com.mimenex.cloud.model.compute.CloudSnapshot;
import com.mimenex.cloud.model.compute.CloudSubnet;
import com.mimenex.cloud.model.compute.ClouldImageFilter;
import com.mimenex.cloud.request.CloudBlobSnapshotRequest;
import com.mimenex.cloud.request.CloudCreateDiskRequest;
import com.mimenex.cloud.request.CloudCreateVMRequest;
import com.mimenex.cloud.request.CloudDiskRequest;
import com.mimenex.cloud.request.CloudIPAddressRequest;
import com.mimenex.cloud.request.CloudInstanceRequest;
import com.mimenex.cloud.request.CloudModifyInstanceRequest;
import com.mimenex.cloud.request.CloudNetworkRequest;
import com.mimenex.cloud.request.CloudObjectRequest;
import com.mimenex.cloud.request.CloudSecurityGroupRequest;
import com.mimenex.cloud.request.CloudSnapshotRequest;
import com.mimenex.cloud.request.CloudSubnetRequest;
import com.mimenex.cloud.request.CloudVolumeRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

/**
 * The class is non-final and its wrapper field is protected, so a provider variant can override
 * single calls and keep the same wrapper; the China variant overrides connect and getInstanceTypes
 * this way.
 */
public class AmazonCloudComputeImpl implements ICloudCompute {
    /**
     * Assigned once in the constructor and never reassigned in this class; every delegating method
     * below reads it.
     */
    protected AmazonCloudAPIWrapper amazonAPI;

    /*
     * Creates an instance of AmazonCloudComputeImpl
     */
    public AmazonCloudComputeImpl() {
        // Because the wrapper is built eagerly, the field is non-null before connect, so a call
        // made before connecting reaches the wrapper instead of failing here.
        amazonAPI = new AmazonCloudAPIWrapper();
    }

    /*
     * Establishes a connection with Amazon's Cloud provider
     */
    @Override
    public void connect(CloudCredentials credentials) throws CloudException {
        // Matches the two-argument overload with a null proxy. The third argument is true here and
        // false in the storage adapter, which is the only difference between their connect calls.
        amazonAPI.connect(credentials, null, true);
    }

    @Override
    public void connect(CloudCredentials credentials, CloudProxy proxy) throws CloudException {
        // The China variant overrides this overload so that it sets the region right after
        // connecting.
        amazonAPI.connect(credentials, proxy, true);
    }

    /*
     * Starts a virtual instance entity in the cloud provider
     */
    @Override
    public boolean startInstance(CloudInstanceRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        // The request is passed whole, and the wrapper picks the fields that name the instance.
        // stopInstance below follows the same pattern.
        return amazonAPI.startInstance(request);
    }

    /*
     * Stops a virtual instance entity in the cloud provider
     */
    @Override
    public boolean stopInstance(CloudInstanceRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.stopInstance(request);
    }

    /*
     * Sets the region you wish to work under
     */
    @Override
    public void setRegion(String regionName) throws CloudNotAuthenticatedException, CloudComputeException {
        // Only the name is forwarded; isRegionValid offers a separate check of a name.
        amazonAPI.setRegion(regionName);
    }

    @Override
    public List<CloudImage> getCloudImages(List<ClouldImageFilter> filterList) throws CloudNotAuthenticatedException, CloudComputeException {
        // The filter list goes to the wrapper exactly as given, including a null or empty list.
        return amazonAPI.getCloudImages(filterList);
    }

    /*
     * Returns the list of networks available under the set region
     */
    @Override
    public List<CloudNetwork> getCloudNetworks() throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.getCloudNetworks();
    }

    /*
     * Returns the list of regions supported by Amazon EC2
     */
    @Override
    public List<CloudRegion> getRegions() throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.getRegions();
    }

    /*
     * Creates a virtual instance entity in the cloud provider
     */
    @Override
    public CloudInstance createCloudInstance(CloudInstance instance, boolean startInstance) throws CloudNotAuthenticatedException,
            CloudComputeException {

        // The startInstance flag is forwarded unchanged together with the instance description.
        return amazonAPI.createCloudInstance(instance, startInstance);
    }

    /*
     * Returns the instance types supported by the cloud provider
     */
    @Override
    public List<CloudInstanceType> getInstanceTypes() throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.getInstanceTypes();
    }

    /*
     * Returns the security group information relatively to the supplied id
     */
    @Override
    public CloudSecurityGroup getSecurityGroup(CloudSecurityGroupRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        // Only the security group id is taken from the request, so a null request throws
        // NullPointerException here before the wrapper is reached.
        return amazonAPI.getSecurityGroup(request.getSecurityGroupId());
    }

    /*
     * Returns the security groups available on the current region
     */
    @Override
    public List<CloudSecurityGroup> getSecurityGroups() throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.getSecurityGroups();
    }

    /*
     * Returns the availability zones offered by the cloud provider for the current region
     */
    @Override
    public List<CloudAvailabilityZone> getAvailabilityZones() throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.getAvailabilityZones();
    }

    /*
     * Gets the status of the virtual instance in the cloud provider
     */
    @Override
    public CloudInstanceStatus getInstanceStatus(CloudInstanceRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        // Only the instance id is used, as in getInstance below, so a null request fails with
        // NullPointerException before any provider call.
        return amazonAPI.getInstanceStatus(request.getInstanceId());
    }

    /*
     * Gets the information about the virtual instance running on the cloud provider
     */
    @Override
    public CloudInstance getInstance(CloudInstanceRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        // Unlike terminateInstance and startInstance, which pass the whole request, this method
        // unpacks just the id.
        return amazonAPI.getInstance(request.getInstanceId());
    }

    /*
     * Gets the list of instances running on the cloud provider
     */
    @Override
    public List<CloudInstance> getInstances() throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.getInstances();
    }

    /*
     * Deletes the virtual instance from the cloud provider
     */
    @Override
    public boolean terminateInstance(CloudInstanceRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.terminateInstance(request);
    }

    /*
     * Checks to see whether the machine is alive
     */
    @Override
    public boolean isInstanceAlive(CloudInstanceRequest request, long timeoutSeconds) throws CloudNotAuthenticatedException, CloudComputeException {
        // timeoutSeconds is forwarded as is, and the wrapper decides how long the call waits and
        // how it checks.
        return amazonAPI.isInstanceAlive(request, timeoutSeconds);
    }

    /*
     * Attaches a volume to the machine
     */
    @Override
    public CloudDisk attachCloudDisk(CloudDiskRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        // This method takes a request object, while attachVolume below takes separate ids and a
        // device name. Both go to different wrapper methods.
        return amazonAPI.attachCloudDisk(request);
    }

    /*
     * Deletes a volume snapshot
     */
    @Override
    public Boolean deleteCloudDiskSnapshot(CloudSnapshotRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        // The boxed Boolean is returned as the wrapper gives it, so a caller that unboxes a null
        // result gets a NullPointerException.
        return amazonAPI.deleteCloudDiskSnapshot(request);
    }

    @Override
    public CloudSnapshot getSnapshot(CloudSnapshotRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.getSnapshot(request);
    }

    @Override
    public List<CloudSnapshot> getSnapshots(List<CloudSnapshotRequest> requests) throws CloudNotAuthenticatedException, CloudComputeException {
        // The whole list of requests goes to the wrapper in one call, not one call per request.
        return amazonAPI.getSnapshots(requests);
    }

    /*
     * Creates a volume snapshot
     */
    @Override
    public CloudSnapshot createCloudDiskSnapshot(CloudSnapshotRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.createCloudDiskSnapshot(request);
    }

    /*
     * Detaches a volume from the machine
     */
    @Override
    public Boolean detachCloudDisk(CloudDiskRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.detachCloudDisk(request);
    }

    /*
     * Deletes a volume supplied its id
     */
    @Override
    public void deleteCloudDisk(String volumeId) throws CloudNotAuthenticatedException, CloudComputeException {
        // The method returns nothing, so failures reach the caller only as the declared
        // exceptions.
        amazonAPI.deleteCloudDisk(volumeId);
    }

    /*
     * Attaches a network interface
     */
    @Override
    public Boolean attachNetworkInterface(CloudNetworkRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.attachNetworkInterface(request);
    }

    /*
     * Detach a Network Interface
     */
    @Override
    public Boolean detachNetworkInterface(CloudNetworkRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.detachNetworkInterface(request);
    }

    /*
     * Delete a network interface
     */
    @Override
    public Boolean deleteNetworkInterface(CloudNetworkRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.deleteNetworkInterface(request);
    }

    /*
     * Creates a network interface
     */
    @Override
    public String createNetworkInterface(CloudNetworkRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        // The wrapper's String result is returned unchanged to the caller.
        return amazonAPI.createNetworkInterface(request);
    }

    @Override
    public void assignPrivateIpAddresses(CloudNetworkRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        amazonAPI.assignPrivateIpAddresses(request);
    }

    @Override
    public List<CloudIPAddress> getIPAddresses(CloudIPAddressRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.getIPAddresses(request);
    }

    @Override
    public boolean unassignIPAddresses(CloudIPAddressRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.unassignIPAddresses(request);
    }

    @Override
    public String assignIPAddress(CloudIPAddressRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.assignIPAddress(request);
    }

    @Override
    public String getVolumeStatus(CloudVolumeRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        // Both the instance id and the volume id come from the request and are forwarded in that
        // order; getVolumeState below takes only a volume id.
        return amazonAPI.getVolumeStatus(request.getInstanceId(), request.getVolumeId());
    }

    /*
     * Get volume information
     */
    @Override
    public CloudDisk getCloudDisk(String volumeId) throws CloudNotAuthenticatedException, CloudComputeException {
        // This returns the disk model object, while getVolumeState below returns the state only as
        // a String.
        return amazonAPI.getCloudDisk(volumeId);
    }

    @Override
    public String getVolumeState(String volumeId) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.getVolumeState(volumeId);
    }

    /*
     * Creates a volume
     */
    @Override
    public CloudDisk createCloudDisk(CloudDisk parameter) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.createCloudDisk(parameter);
    }

    /*
     * Gets a list of the cloud provider's subnets supplied a network id
     */
    @Override
    public List<CloudSubnet> getCloudSubnets(CloudSubnetRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        // Unlike the other lookups that read a request, this one allows a null request and leaves
        // networkId null.
        String networkId = null;
        if (request != null) {
            networkId = request.getNetworkId();
        }

        // A request whose network id is null reaches the wrapper the same way as a null request.
        return amazonAPI.getCloudSubnets(networkId);
    }

    /*
     * Gets a specific subnet by id
     */
    @Override
    public CloudSubnet getCloudSubnet(CloudSubnetRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        // Unlike getCloudSubnets, a null request throws NullPointerException here.
        return amazonAPI.getCloudSubnet(request.getSubnetId());
    }

    /*
     * Gets a list of the cloud provider's supported volume types
     */
    @Override
    public List<String> getVolumeType() throws CloudNotAuthenticatedException, CloudComputeException {
        // This gives the type names as Strings, while getCloudDiskTypes below returns model
        // objects; each comes from its own wrapper method.
        return amazonAPI.getVolumeType();
    }

    @Override
    public List<CloudDiskType> getCloudDiskTypes() throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.getCloudDiskTypes();
    }

    /*
     * Detaches a volume by id from the selected machine
     */
    @Override
    public boolean detachVolume(String vmId, String volumeId, String deviceName) throws CloudNotAuthenticatedException, CloudComputeException {
        // The arguments keep the order vmId, volumeId, deviceName, as in attachVolume. All three
        // are Strings, so swapping them still compiles but sends the wrong values.
        return amazonAPI.detachVolume(vmId, volumeId, deviceName);
    }

    /*
     * Attach a volume by id to the selected machine
     */
    @Override
    public boolean attachVolume(String vmId, String volumeId, String deviceName) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.attachVolume(vmId, volumeId, deviceName);
    }

    /*
     * Disconnects from the cloud provider
     */
    @Override
    public void disconnect() throws CloudException {
        // This disconnects the same wrapper that every other method here uses.
        amazonAPI.disconnect();
    }

    /*
     * Create a CloudSecurityGroup and return specific CloudSecurityGroup which created
     */
    @Override
    public CloudSecurityGroup createCloudSecurityGroup(CloudSecurityGroup cloudSecurityGroup) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.createCloudSecurityGroup(cloudSecurityGroup);
    }

    @Override
    public boolean deleteCloudSecurityGroup(String cloudSecurityGroupId) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.deleteCloudSecurityGroup(cloudSecurityGroupId);
    }

    @Override
    public boolean addCloudSecurityGroupRule(CloudSecurityGroupRule cloudSecurityGroupRule) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.addCloudSecurityGroupRule(cloudSecurityGroupRule);
    }

    @Override
    public boolean removeCloudSecurityGroupRule(CloudSecurityGroupRule cloudSecurityGroupRule) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.removeCloudSecurityGroupRule(cloudSecurityGroupRule);
    }

    @Override
    public boolean assignSecurityGroup(String vmId, List<String> cloudSecurityGroupIds) throws CloudNotAuthenticatedException, CloudComputeException {
        // The interface name assignSecurityGroup maps to the wrapper's assignCloudSecurityGroup,
        // and the id list is forwarded unchanged.
        return amazonAPI.assignCloudSecurityGroup(vmId, cloudSecurityGroupIds);
    }

    @Override
    public boolean assignInstanceType(String vmId, String instanceType) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.assignInstanceType(vmId, instanceType);
    }

    @Override
    public boolean UpdateInstanceName(String vmId, String instanceName) throws CloudNotAuthenticatedException, CloudComputeException {
        // The instance id goes to the wrapper's general resource-naming call.
        amazonAPI.setResourceName(vmId, instanceName);
        // true is returned whenever setResourceName returns without throwing, so failures reach
        // the caller only as exceptions.
        return true;
    }

    @Override
    public boolean isRegionValid(String regionName) {
        // This declares no checked exceptions, so it compiles only while the wrapper's
        // isRegionValid declares none either.
        return amazonAPI.isRegionValid(regionName);
    }

    @Override
    public void setEndPoint(String endPoint) throws CloudNotAuthenticatedException, CloudComputeException {
        // The new end point applies to the same wrapper that every later compute call uses.
        amazonAPI.setEndPoint(endPoint);
    }

    /**
     * The subscription id is dropped, so getSubscriptionId still returns null after this call.
     */
    @Override
    public void setSubscriptionId(String subscriptionId) {
    }

    /**
     * The resource group is dropped, and getResourceGroups and getStorageAccounts do not consult
     * the wrapper either.
     */
    @Override
    public void setResourceGroup(String resourceGroup) {
    }

    @Override
    public boolean createTags(CloudResource resource, Map<String, String> tagMap) throws CloudNotAuthenticatedException, CloudComputeException {
        // The resource and tag map are forwarded together in one wrapper call.
        return amazonAPI.createTags(resource, tagMap);
    }

    @Override
    public boolean modifyInstanceSettings(CloudModifyInstanceRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return amazonAPI.modifyInstanceSettings(request);
    }

    @Override
    public String createVMFromVHD(CloudCreateVMRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public String createDiskFormVHD(CloudCreateDiskRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public String getSubscriptionId() throws CloudException {
        return null;
    }

    @Override
    public BlobSnapshot getBlobSnapshot(CloudBlobSnapshotRequest cloudBlobSnapshotRequest, String sessionGuid) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public boolean deleteBlobSnapshot(CloudBlobSnapshotRequest cloudBlobSnapshotRequest) throws CloudNotAuthenticatedException, CloudComputeException {
        // This returns false for every request without calling the wrapper, while
        // revertBlobSnapshot below returns true for every request.
        return false;
    }

    @Override
    public boolean revertBlobSnapshot(CloudBlobSnapshotRequest cloudBlobSnapshotRequest) throws CloudNotAuthenticatedException, CloudComputeException {
        return true;
    }

    @Override
    public BlobSnapshot takeBlobSnapshot(CloudBlobSnapshotRequest cloudBlobSnapshotRequest) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public SortedSet<BlobSnapshot> listBlobSnapshot(CloudBlobSnapshotRequest cloudBlobSnapshotRequest) throws CloudNotAuthenticatedException, CloudComputeException {
        // This returns null rather than an empty set, so iterating the result throws
        // NullPointerException.
        return null;
    }

    @Override
    public String getBlobFileURL(CloudBlobSnapshotRequest cloudBlobSnapshotRequest) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public List<CloudContainer> getContainers(String storageAccount) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public boolean deleteInstance(CloudInstanceRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        // This returns false for every request; terminateInstance is the instance-removal call
        // here that reaches the wrapper.
        return false;
    }

    @Override
    public List<String> getStorageAccounts(String resourceGroup) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public List<CloudResource> getResourceGroups() throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public String getStorageAccountConnectionString(String accountName) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public void uploadFile(CloudObjectRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
    }

    @Override
    public File downloadFile(CloudObjectRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public HashMap<String, String> getBlobFileMetadata(CloudBlobSnapshotRequest cloudBlobSnapshotRequest) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public String isDiskExist(String name) {
        return null;
    }

    @Override
    public String isVMExist(String resourceGroupName, String vmName) {
        return null;
    }

    @Override
    public List<CloudResource> getSubscriptions() throws CloudNotAuthenticatedException, CloudComputeException {
        // UnsupportedOperationException is unchecked and lies outside the declared CloudException
        // types, so catch blocks written for those types will not catch it.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean waitInstanceStatusChecks(String instanceId) throws CloudComputeException {
        // The instance id is forwarded as given, and unlike most methods here only
        // CloudComputeException is declared.
        return amazonAPI.waitInstanceStatusChecks(instanceId);
    }

}
