package com.mimenex.cloud.provider.Azure;

import com.mimenex.cloud.ICloudCompute;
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

public class AzureCloudComputeImpl implements ICloudCompute {
    @Override
    public void connect(CloudCredentials credentials) throws CloudException {
    }

    @Override
    public void connect(CloudCredentials credentials, CloudProxy proxy) throws CloudException {
    }

    @Override
    public boolean startInstance(CloudInstanceRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return false;
    }

    @Override
    public boolean stopInstance(CloudInstanceRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return false;
    }

    @Override
    public void setRegion(String regionName) throws CloudNotAuthenticatedException, CloudComputeException {
    }

    @Override
    public List<CloudImage> getCloudImages(List<ClouldImageFilter> filterList) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public List<CloudNetwork> getCloudNetworks() throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public List<CloudRegion> getRegions() throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public CloudInstance createCloudInstance(CloudInstance instance, boolean startInstance) throws CloudNotAuthenticatedException,
            CloudComputeException {
        return null;
    }

    @Override
    public List<CloudInstanceType> getInstanceTypes() throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public CloudSecurityGroup getSecurityGroup(CloudSecurityGroupRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public List<CloudSecurityGroup> getSecurityGroups() throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public List<CloudAvailabilityZone> getAvailabilityZones() throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public CloudInstanceStatus getInstanceStatus(CloudInstanceRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public CloudInstance getInstance(CloudInstanceRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public List<CloudInstance> getInstances() throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public boolean terminateInstance(CloudInstanceRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return false;
    }

    @Override
    public boolean isInstanceAlive(CloudInstanceRequest request, long timeoutSeconds) throws CloudNotAuthenticatedException, CloudComputeException {
        return false;
    }

    @Override
    public CloudDisk attachCloudDisk(CloudDiskRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public Boolean deleteCloudDiskSnapshot(CloudSnapshotRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public CloudSnapshot getSnapshot(CloudSnapshotRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public List<CloudSnapshot> getSnapshots(List<CloudSnapshotRequest> requests) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public CloudSnapshot createCloudDiskSnapshot(CloudSnapshotRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public Boolean detachCloudDisk(CloudDiskRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public void deleteCloudDisk(String volumeId) throws CloudNotAuthenticatedException, CloudComputeException {
    }

    @Override
    public Boolean attachNetworkInterface(CloudNetworkRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public Boolean detachNetworkInterface(CloudNetworkRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public Boolean deleteNetworkInterface(CloudNetworkRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public String createNetworkInterface(CloudNetworkRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public void assignPrivateIpAddresses(CloudNetworkRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
    }

    @Override
    public List<CloudIPAddress> getIPAddresses(CloudIPAddressRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public boolean unassignIPAddresses(CloudIPAddressRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return false;
    }

    @Override
    public String assignIPAddress(CloudIPAddressRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public String getVolumeStatus(CloudVolumeRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public CloudDisk getCloudDisk(String volumeId) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public String getVolumeState(String volumeId) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public CloudDisk createCloudDisk(CloudDisk parameter) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public List<CloudSubnet> getCloudSubnets(CloudSubnetRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public CloudSubnet getCloudSubnet(CloudSubnetRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public List<String> getVolumeType() throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public List<CloudDiskType> getCloudDiskTypes() throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public boolean detachVolume(String vmId, String volumeId, String deviceName) throws CloudNotAuthenticatedException, CloudComputeException {
        return false;
    }

    @Override
    public boolean attachVolume(String vmId, String volumeId, String deviceName) throws CloudNotAuthenticatedException, CloudComputeException {
        return false;
    }

    @Override
    public void disconnect() throws CloudException {
    }

    @Override
    public CloudSecurityGroup createCloudSecurityGroup(CloudSecurityGroup cloudSecurityGroup) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public boolean deleteCloudSecurityGroup(String cloudSecurityGroupId) throws CloudNotAuthenticatedException, CloudComputeException {
        return false;
    }

    @Override
    public boolean addCloudSecurityGroupRule(CloudSecurityGroupRule cloudSecurityGroupRule) throws CloudNotAuthenticatedException, CloudComputeException {
        return false;
    }

    @Override
    public boolean removeCloudSecurityGroupRule(CloudSecurityGroupRule cloudSecurityGroupRule) throws CloudNotAuthenticatedException, CloudComputeException {
        return false;
    }

    @Override
    public boolean assignSecurityGroup(String vmId, List<String> cloudSecurityGroupIds) throws CloudNotAuthenticatedException, CloudComputeException {
        return false;
    }

    @Override
    public boolean assignInstanceType(String vmId, String instanceType) throws CloudNotAuthenticatedException, CloudComputeException {
        return false;
    }

    @Override
    public boolean UpdateInstanceName(String vmId, String instanceName) throws CloudNotAuthenticatedException, CloudComputeException {
        return false;
    }

    @Override
    public boolean isRegionValid(String regionName) {
        return false;
    }

    @Override
    public void setEndPoint(String endPoint) throws CloudNotAuthenticatedException, CloudComputeException {
    }

    @Override
    public void setSubscriptionId(String subscriptionId) {
    }

    @Override
    public void setResourceGroup(String resourceGroup) {
    }

    @Override
    public boolean createTags(CloudResource resource, Map<String, String> tagMap) throws CloudNotAuthenticatedException, CloudComputeException {
        return false;
    }

    @Override
    public boolean modifyInstanceSettings(CloudModifyInstanceRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return false;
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
        return false;
    }

    @Override
    public boolean revertBlobSnapshot(CloudBlobSnapshotRequest cloudBlobSnapshotRequest) throws CloudNotAuthenticatedException, CloudComputeException {
        return false;
    }

    @Override
    public BlobSnapshot takeBlobSnapshot(CloudBlobSnapshotRequest cloudBlobSnapshotRequest) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public SortedSet<BlobSnapshot> listBlobSnapshot(CloudBlobSnapshotRequest cloudBlobSnapshotRequest) throws CloudNotAuthenticatedException, CloudComputeException {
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
    public String isVMExist(String name, String sessionGuid) {
        return null;
    }

    @Override
    public List<CloudResource> getSubscriptions() throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public boolean waitInstanceStatusChecks(String instanceId) throws CloudComputeException {
        return false;
    }

}
