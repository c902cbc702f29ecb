/*
 * Declares the compute operations a provider object offers, covering images, networks, security
 * groups, instances, disks, snapshots, IP addresses, network interfaces, tags, blob snapshots,
 * storage accounts and files. It extends ICloudBase, so connect, disconnect and subscription
 * context sit on the same object as these calls, and CloudProviderFactory hands out
 * implementations of it. Most methods declare CloudNotAuthenticatedException and
 * CloudComputeException. The blob snapshot methods also declare plain Exception, while
 * isRegionValid, waitInstanceStatusChecks, isDiskExist and isVMExist declare fewer. Region and
 * endpoint are set on the object through setters rather than passed to each call.
 */
package com.mimenex.cloud;

import com.mimenex.cloud.exception.CloudComputeException;
import com.mimenex.cloud.exception.CloudNotAuthenticatedException;
import com.mimenex.cloud.model.BlobSnapshot;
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

public interface ICloudCompute extends ICloudBase {

	/**
	 * Filters arrive as a list, so several criteria can be given in one call.
	 */
	List<CloudImage> getCloudImages(List<ClouldImageFilter> imageFilters) throws CloudNotAuthenticatedException, CloudComputeException;

	List<CloudNetwork> getCloudNetworks() throws CloudNotAuthenticatedException, CloudComputeException;

	/**
	 * Returns a CloudSecurityGroup rather than void, so callers should read any values the
	 * provider fills in from the returned object, not from the argument.
	 */
	CloudSecurityGroup createCloudSecurityGroup(CloudSecurityGroup securityGroup) throws CloudNotAuthenticatedException,
			CloudComputeException;

	/**
	 * Declares both a boolean result and checked exceptions, so callers must handle a false return
	 * as well as a thrown failure.
	 */
	boolean deleteCloudSecurityGroup(String securityGroupId) throws CloudNotAuthenticatedException, CloudComputeException;

	/**
	 * Adding and removing take the same CloudSecurityGroupRule type, so one rule object can
	 * describe the rule for both calls.
	 */
	boolean addCloudSecurityGroupRule(CloudSecurityGroupRule rule) throws CloudNotAuthenticatedException, CloudComputeException;

	boolean removeCloudSecurityGroupRule(CloudSecurityGroupRule rule) throws CloudNotAuthenticatedException, CloudComputeException;

	/**
	 * Takes a list of group ids for a single instance, so several groups are assigned in one call.
	 */
	boolean assignSecurityGroup(String instanceId, List<String> groupIds) throws CloudNotAuthenticatedException, CloudComputeException;

	boolean assignInstanceType(String instanceId, String instanceType) throws CloudNotAuthenticatedException, CloudComputeException;

	boolean UpdateInstanceName(String vmId, String instanceName) throws CloudNotAuthenticatedException, CloudComputeException;

	List<CloudRegion> getRegions() throws CloudNotAuthenticatedException, CloudComputeException;

	List<CloudInstanceType> getInstanceTypes() throws CloudNotAuthenticatedException, CloudComputeException;

	CloudSecurityGroup getSecurityGroup(CloudSecurityGroupRequest request) throws CloudNotAuthenticatedException, CloudComputeException;
	
	List<CloudSecurityGroup> getSecurityGroups() throws CloudNotAuthenticatedException, CloudComputeException;
	
	/**
	 * Both checked exceptions are declared even on this setter, so callers must handle them just
	 * to change the region.
	 */
	void setRegion(String region) throws CloudNotAuthenticatedException, CloudComputeException;
	
	void setEndPoint(String endPoint) throws CloudNotAuthenticatedException, CloudComputeException;
	
	CloudDisk createCloudDisk(CloudDisk cloudDisk) throws CloudNotAuthenticatedException, CloudComputeException;
	
	List<CloudAvailabilityZone> getAvailabilityZones() throws CloudNotAuthenticatedException, CloudComputeException;
	
	void deleteCloudDisk(String cloudDiskId) throws CloudNotAuthenticatedException, CloudComputeException;
	
	/**
	 * Status and the full instance are fetched with the same CloudInstanceRequest type, so one
	 * request object serves both lookups.
	 */
	CloudInstanceStatus getInstanceStatus(CloudInstanceRequest request) throws CloudNotAuthenticatedException, CloudComputeException;
	
	CloudInstance getInstance(CloudInstanceRequest request) throws CloudNotAuthenticatedException, CloudComputeException;
	
	List<CloudInstance> getInstances() throws CloudNotAuthenticatedException, CloudComputeException;
	
	CloudDisk getCloudDisk(String diskId) throws CloudNotAuthenticatedException, CloudComputeException;
	
	/**
	 * Takes a bare volume id, whereas getVolumeStatus takes a CloudVolumeRequest; both return a
	 * plain String.
	 */
	String getVolumeState(String volumeID) throws CloudNotAuthenticatedException, CloudComputeException;
	
	String getVolumeStatus(CloudVolumeRequest req) throws CloudNotAuthenticatedException, CloudComputeException;
	
	/**
	 * The boolean lets the caller ask for a start as part of creation, with startInstance also
	 * available as a separate call.
	 */
	CloudInstance createCloudInstance(CloudInstance instance,boolean startInstance) throws CloudNotAuthenticatedException, CloudComputeException;	
	
	boolean startInstance(CloudInstanceRequest req) throws CloudNotAuthenticatedException, CloudComputeException;
	
	/**
	 * Takes a bare instance id rather than a CloudInstanceRequest, and declares only
	 * CloudComputeException, unlike startInstance and stopInstance.
	 */
	boolean waitInstanceStatusChecks(String instanceId) throws CloudComputeException;	
	
	boolean stopInstance(CloudInstanceRequest req) throws CloudNotAuthenticatedException, CloudComputeException;
	
	CloudSubnet getCloudSubnet(CloudSubnetRequest req) throws CloudNotAuthenticatedException, CloudComputeException;
	
	List<CloudSubnet> getCloudSubnets(CloudSubnetRequest req) throws CloudNotAuthenticatedException, CloudComputeException;	
	
	/**
	 * Returns plain strings, while getCloudDiskTypes below returns typed CloudDiskType objects.
	 */
	List<String> getVolumeType() throws CloudNotAuthenticatedException, CloudComputeException;
	
	List<CloudDiskType> getCloudDiskTypes() throws CloudNotAuthenticatedException, CloudComputeException;
	
	/**
	 * Volume attach and detach work from ids plus a device name, whereas attachCloudDisk and
	 * detachCloudDisk take a CloudDiskRequest.
	 */
	boolean detachVolume(String vmId, String volumeId, String deviceName) throws CloudNotAuthenticatedException, CloudComputeException;	
	
	boolean attachVolume(String vmId,String volumeId,String deviceName) throws CloudNotAuthenticatedException, CloudComputeException;

	CloudSnapshot createCloudDiskSnapshot(CloudSnapshotRequest request) throws CloudNotAuthenticatedException, CloudComputeException;
	
	/**
	 * The return type is the Boolean wrapper, so it can be null, and unboxing a null into a
	 * boolean throws NullPointerException; the same holds for detachCloudDisk and the network
	 * interface calls.
	 */
	Boolean deleteCloudDiskSnapshot(CloudSnapshotRequest snapshot) throws CloudNotAuthenticatedException, CloudComputeException;
	
	String assignIPAddress(CloudIPAddressRequest ipAddress) throws CloudNotAuthenticatedException, CloudComputeException;
	
	List<CloudIPAddress> getIPAddresses(CloudIPAddressRequest ipRequest) throws CloudNotAuthenticatedException, CloudComputeException;	
	
	boolean unassignIPAddresses(CloudIPAddressRequest ipRequest) throws CloudNotAuthenticatedException, CloudComputeException;	

	boolean terminateInstance(CloudInstanceRequest request) throws CloudNotAuthenticatedException, CloudComputeException;
    
	/**
	 * The timeout is a long in the units its parameter name gives, seconds.
	 */
	boolean isInstanceAlive(CloudInstanceRequest instanceRequest,long timeOutInSeconds) throws CloudNotAuthenticatedException, CloudComputeException;

	CloudDisk attachCloudDisk(CloudDiskRequest request)	throws CloudNotAuthenticatedException, CloudComputeException;
	
	Boolean detachCloudDisk(CloudDiskRequest disk) throws CloudNotAuthenticatedException, CloudComputeException;
	
	CloudSnapshot getSnapshot(CloudSnapshotRequest request) throws CloudNotAuthenticatedException, CloudComputeException;
	
	/**
	 * Batch form of getSnapshot, taking one request per snapshot in a list.
	 */
	List<CloudSnapshot> getSnapshots(List<CloudSnapshotRequest> requests) throws CloudNotAuthenticatedException, CloudComputeException;
	
	/**
	 * Declares no checked exceptions, so it can be called without a try block.
	 */
	boolean isRegionValid(String region);

	String createNetworkInterface(CloudNetworkRequest cloudNetworkRequest) throws CloudNotAuthenticatedException, CloudComputeException;
		
	Boolean attachNetworkInterface(CloudNetworkRequest cloudNetworkRequest) throws CloudNotAuthenticatedException, CloudComputeException;	
		
	Boolean detachNetworkInterface(CloudNetworkRequest cloudNetworkRequest) throws CloudNotAuthenticatedException, CloudComputeException;	
		
	Boolean deleteNetworkInterface(CloudNetworkRequest cloudNetworkRequest)	throws CloudNotAuthenticatedException, CloudComputeException;
	
	/**
	 * Returns void, so a failure is reported only by an exception.
	 */
	void assignPrivateIpAddresses(CloudNetworkRequest cloudNetworkRequest) throws CloudNotAuthenticatedException, CloudComputeException;

	/**
	 * Tags are given as a key-to-value map and applied to one CloudResource per call.
	 */
	boolean createTags(CloudResource cloudResource, Map<String,String> tagLabels)  throws CloudNotAuthenticatedException, CloudComputeException;
	
	boolean modifyInstanceSettings(CloudModifyInstanceRequest modifyInstanceRequest) throws CloudNotAuthenticatedException, CloudComputeException;
	
	/**
	 * This method and the other blob snapshot methods that declare Exception force callers to
	 * catch or rethrow a general Exception.
	 */
	boolean deleteBlobSnapshot(CloudBlobSnapshotRequest blobSnapshotRequest)
			throws CloudNotAuthenticatedException, CloudComputeException, Exception;
	
	boolean revertBlobSnapshot(CloudBlobSnapshotRequest azureVHDDiskRequest)
			throws CloudNotAuthenticatedException, CloudComputeException, Exception;
	
	BlobSnapshot takeBlobSnapshot(CloudBlobSnapshotRequest blobSnapshotRequest)
			throws CloudNotAuthenticatedException, CloudComputeException, Exception;

	/**
	 * The result is a SortedSet, so iteration order comes from how BlobSnapshot values compare,
	 * and snapshots that compare equal appear only once.
	 */
	SortedSet<BlobSnapshot> listBlobSnapshot(
			CloudBlobSnapshotRequest azureVHDBlobRequest)
			throws CloudNotAuthenticatedException, CloudComputeException, Exception;
	
	String getBlobFileURL(CloudBlobSnapshotRequest azureVHDDiskRequest) throws CloudNotAuthenticatedException, CloudComputeException;
	
	/**
	 * Returns a String rather than a model object.
	 */
	String createVMFromVHD(CloudCreateVMRequest cloudCreateVMRequest) throws CloudNotAuthenticatedException, CloudComputeException;
	
	String createDiskFormVHD(CloudCreateDiskRequest cloudCreateDiskRequest) throws CloudNotAuthenticatedException, CloudComputeException;	
	
	List<CloudContainer> getContainers(String storageAccount) throws CloudNotAuthenticatedException, CloudComputeException; 
	
    boolean deleteInstance(CloudInstanceRequest instanceRequest) throws CloudNotAuthenticatedException, CloudComputeException;
	
	List<String> getStorageAccounts(String rgName) throws CloudNotAuthenticatedException, CloudComputeException;
	
	List<CloudResource> getResourceGroups() throws CloudNotAuthenticatedException, CloudComputeException;

	String getStorageAccountConnectionString(String storageAccount)  throws CloudNotAuthenticatedException, CloudComputeException;

	/**
	 * Returns void here but boolean in ICloudStorage for the same parameter type, so a single
	 * class cannot implement both interfaces.
	 */
	void uploadFile(CloudObjectRequest request) throws CloudNotAuthenticatedException, CloudComputeException;

	File downloadFile(CloudObjectRequest request) throws CloudNotAuthenticatedException, CloudComputeException;

	/**
	 * Declared to return the concrete HashMap type rather than Map.
	 */
	HashMap<String, String> getBlobFileMetadata(CloudBlobSnapshotRequest requestAzureVHD) throws CloudNotAuthenticatedException, CloudComputeException;
	
	/**
	 * Takes a sessionGuid alongside the request, which the other blob snapshot calls do not.
	 */
	BlobSnapshot getBlobSnapshot(CloudBlobSnapshotRequest azureVHDDiskRequest, String sessionGuid)
			throws CloudNotAuthenticatedException, CloudComputeException, Exception;

	List<CloudResource> getSubscriptions() throws CloudNotAuthenticatedException, CloudComputeException;

	/**
	 * This method and isVMExist return a String rather than a boolean, and declare only
	 * CloudComputeException.
	 */
	String isDiskExist(String diskName) throws CloudComputeException;
	
	String isVMExist(String resourceGroupName,String vmName) throws CloudComputeException;
	
}
