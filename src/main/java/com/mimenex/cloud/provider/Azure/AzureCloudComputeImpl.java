/*
 * Implements the library's compute interface for Azure, using the Azure management fluent SDK and
 * the Azure storage blob SDK. connect signs in a service principal, keeps that tenant-level
 * sign-in, and binds a client to one subscription. Most later calls pass through run, which
 * refuses them before connect and turns SDK failures into CloudComputeException carrying Azure's
 * error code when there is one. The resource-group-wide listings and the create-from-VHD calls
 * read the resourceGroup field, so setResourceGroup must come first. Blob operations build a new
 * storage client on each call from the named account's connection string, and blob snapshots carry
 * session metadata that listBlobSnapshot returns sorted.
 */
package com.mimenex.cloud.provider.Azure;

import com.microsoft.azure.AzureEnvironment;
import com.microsoft.azure.credentials.ApplicationTokenCredentials;
import com.microsoft.azure.management.Azure;
import com.microsoft.azure.management.compute.Disk;
import com.microsoft.azure.management.compute.PowerState;
import com.microsoft.azure.management.compute.VirtualMachine;
import com.microsoft.azure.management.compute.VirtualMachineDataDisk;
import com.microsoft.azure.management.network.Network;
import com.microsoft.azure.management.network.NetworkInterface;
import com.microsoft.azure.management.network.NetworkSecurityGroup;
import com.microsoft.azure.management.network.Subnet;
import com.microsoft.azure.management.resources.fluentcore.arm.ResourceUtils;
import com.microsoft.azure.management.storage.StorageAccount;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.OperationContext;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.BlobListingDetails;
import com.microsoft.azure.storage.blob.CloudBlob;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudPageBlob;
import com.microsoft.azure.storage.blob.CopyStatus;
import com.microsoft.azure.storage.blob.ListBlobItem;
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
import com.mimenex.cloud.model.compute.CloudInstanceState;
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
import com.mimenex.cloud.resource.CloudManagerMessages;
import okhttp3.Credentials;
import org.apache.log4j.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class AzureCloudComputeImpl implements ICloudCompute {
    private final static Logger logger = Logger.getLogger(AzureCloudComputeImpl.class);
    /** cloud.cfg keys azure.environment.<AzureEnvironment endpoint name> choose the Azure endpoints; without them, AzureEnvironment.AZURE */
    public static final String ENVIRONMENT_KEY_PREFIX = "azure.environment.";
    /**
     * Upper bound on how long revertBlobSnapshot polls a pending copy: 300 s, counted as the sum
     * of the sleeps only.
     */
    private static final long waitTimeout = 300 * 1000; // in milliseconds
    /**
     * Sleep between copy-state polls; with the timeout this allows at most 150 sleeps.
     */
    private static final long waitInterval = 2000; // in milliseconds

    /**
     * Tenant-level sign-in, kept after connect so that setSubscriptionId and getSubscriptions work
     * without signing in again; null before connect and after disconnect.
     */
    private Azure.Authenticated authenticated = null;
    /**
     * Client bound to subscriptionId; run treats null as not connected.
     */
    private Azure azure = null;
    /**
     * Taken from the credentials at connect, or from setSubscriptionId; credentials without a
     * subscription leave the earlier value in place.
     */
    private String subscriptionId;
    /**
     * Set only by setResourceGroup. The list calls, isDiskExist and both create-from-VHD calls
     * read it, so it must be set before them.
     */
    private String resourceGroup;
    /**
     * Location name used by getInstanceTypes; connect overwrites it from the credentials, even
     * with null, and setRegion replaces it.
     */
    private String region;

    /** One call to Azure: its failures become CloudComputeException with the Azure error code */
    private interface AzureCall<T> {
        T call() throws Exception;
    }

    /**
     * Wraps one Azure call: refuses it with CloudNotAuthenticatedException when not connected,
     * logs the description at info level, and returns the call's result. A CloudComputeException
     * raised inside, such as notExist from vm or one from a nested run, passes through unchanged
     * so its code survives; any other exception goes through error.
     */
    private <T> T run(String what, AzureCall<T> call) throws CloudNotAuthenticatedException, CloudComputeException {
        // The check sits outside the try, so the not-connected exception reaches the caller as
        // itself rather than being wrapped by error.
        if (azure == null) {
            throw new CloudNotAuthenticatedException(CloudManagerMessages.getResource("CLOUD_MANAGER_RES_AZURE_ERROR_NOT_AUTHENTICATED"));
        }
        try {
            logger.info(what);
            return call.call();
        } catch (CloudComputeException e) {
            throw e;
        } catch (Exception e) {
            // Restores the interrupt flag that is cleared when the sleep in revertBlobSnapshot is
            // interrupted, so callers can still see the interruption.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            throw error(what, e);
        }
    }

    /**
     * Logs the failure and builds the exception with the localized message made from what and the
     * cause's message. The code is the service error code of a management-API failure or of a
     * storage failure, and null for anything else, such as a NullPointerException.
     */
    private static CloudComputeException error(String what, Exception e) {
        logger.error("Failed to " + what + ", " + e.getMessage());
        String code = null;
        // Fully qualified because the simple name CloudException refers to this library's own
        // exception; a missing response body leaves the code null.
        if (e instanceof com.microsoft.azure.CloudException && ((com.microsoft.azure.CloudException) e).body() != null) {
            code = ((com.microsoft.azure.CloudException) e).body().code();
        } else if (e instanceof StorageException) {
            code = ((StorageException) e).getErrorCode();
        }
        return new CloudComputeException(CloudManagerMessages.getResource("CLOUD_MANAGER_RES_AZURE_ERROR_SERVICE_FAILED", what, e.getMessage()), code);
    }

    private static CloudComputeException notExist(String name) {
        // Uses the fixed code ResourceNotFound, so callers can tell a missing resource from a
        // failed call by getErrorCode.
        return new CloudComputeException(CloudManagerMessages.getResource("CLOUD_MANAGER_RES_AZURE_ERROR_NOT_EXIST", name), "ResourceNotFound");
    }

    /** The Azure endpoints: azure.environment.* keys of the cloud.cfg under the cloud_cfg_path system property, else AzureEnvironment.AZURE */
    private static AzureEnvironment environment() {
        // The file is read again on every connect, so edits to it apply to the next connection.
        Map<String, String> endpoints = new HashMap<String, String>();
        String cfgPath = System.getProperty(AmazonCloudAPIWrapper.CLOUD_CFG_PATH_KEY);
        File cfgFile = new File(cfgPath + File.separator + AmazonCloudAPIWrapper.CLOUD_CFG);
        // cfgPath is checked before the file because a missing property would otherwise build a
        // path that starts with "null".
        if (cfgPath != null && cfgFile.exists()) {
            try (FileInputStream in = new FileInputStream(cfgFile)) {
                Properties prop = new Properties();
                prop.load(in);
                for (String key : prop.stringPropertyNames()) {
                    if (key.startsWith(ENVIRONMENT_KEY_PREFIX)) {
                        // Strips the prefix: azure.environment.resourceManagerEndpointUrl=X
                        // becomes the endpoint entry resourceManagerEndpointUrl=X.
                        endpoints.put(key.substring(ENVIRONMENT_KEY_PREFIX.length()), prop.getProperty(key));
                    }
                }
            } catch (IOException e) {
                // A read failure is only logged; since load fails as a whole, no keys are kept and
                // the default environment is used.
                logger.error(e);
            }
        }
        // Any single matching key replaces the whole default set: the map is not merged with the
        // endpoints of AzureEnvironment.AZURE.
        return endpoints.isEmpty() ? AzureEnvironment.AZURE : new AzureEnvironment(endpoints);
    }

    /**
     * Sets id and name and returns the same object typed as its subclass, so stream maps can build
     * a CloudNetwork, CloudSubnet or CloudContainer in one expression.
     */
    private static <R extends CloudResource> R resource(R resource, String id, String name) {
        resource.setId(id);
        resource.setName(name);
        return resource;
    }

    /**
     * Example: DEALLOCATED gives Stopped and STARTING gives Running. A null or unlisted power
     * state falls through to Terminated, because equals on the constants returns false for it.
     */
    private static CloudInstanceState state(PowerState powerState) {
        if (PowerState.RUNNING.equals(powerState) || PowerState.STARTING.equals(powerState)) {
            return CloudInstanceState.Running;
        } else if (PowerState.STOPPING.equals(powerState) || PowerState.DEALLOCATING.equals(powerState)) {
            return CloudInstanceState.Stopping;
        } else if (PowerState.STOPPED.equals(powerState) || PowerState.DEALLOCATED.equals(powerState)) {
            return CloudInstanceState.Stopped;
        }
        return CloudInstanceState.Terminated;
    }

    private VirtualMachine vm(String vmId) throws CloudComputeException {
        // A null lookup result becomes notExist, so callers get code ResourceNotFound instead of a
        // later NullPointerException.
        VirtualMachine vm = azure.virtualMachines().getById(vmId);
        if (vm == null) {
            throw notExist(vmId);
        }
        return vm;
    }

    /**
     * Copies id, name, size, region name and OS type; the addresses, subnets and the remaining
     * fields stay null.
     */
    private static CloudInstance instance(VirtualMachine vm) {
        CloudInstance instance = new CloudInstance();
        instance.setInstanceId(vm.id());
        instance.setInstanceName(vm.name());
        instance.setInstanceType(vm.size().toString());
        instance.setAvailabilityZone(vm.regionName());
        instance.setPlatform(vm.osType() == null ? null : vm.osType().toString());
        instance.setState(state(vm.powerState()));
        return instance;
    }

    private static CloudSecurityGroup securityGroup(NetworkSecurityGroup nsg) {
        CloudSecurityGroup group = new CloudSecurityGroup();
        group.setGroupId(nsg.id());
        group.setGroupName(nsg.name());
        return group;
    }

    /**
     * Scans every storage account of the subscription, not only those of the resource group, and
     * returns the first one the predicate accepts; no match gives notExist with the given name.
     */
    private StorageAccount storageAccount(Predicate<StorageAccount> match, String name) throws CloudComputeException {
        for (StorageAccount account : azure.storageAccounts().list()) {
            if (match.test(account)) {
                return account;
            }
        }
        throw notExist(name);
    }

    /**
     * Builds a new client on each call from getStorageAccountConnectionString, which lists the
     * storage accounts and reads a key every time. A CloudComputeException from there passes
     * through the caller's run unchanged.
     */
    private CloudBlobClient blobClient(String storageAccount) throws Exception {
        return CloudStorageAccount.parse(getStorageAccountConnectionString(storageAccount)).createCloudBlobClient();
    }

    private CloudPageBlob pageBlob(CloudBlobSnapshotRequest request, String snapshotId) throws Exception {
        // A null snapshotId gives the base blob; any other value gives that snapshot of it.
        return blobClient(request.getStorageAccount()).getContainerReference(request.getContainer()).getPageBlobReference(request.getBlobName(), snapshotId);
    }

    /**
     * Reads only what the blob object already holds, so metadata and length must be loaded first.
     * For that reason takeBlobSnapshot downloads attributes and listBlobSnapshot lists with
     * METADATA.
     */
    private static BlobSnapshot blobSnapshot(CloudBlob blob) throws Exception {
        BlobSnapshot snapshot = new BlobSnapshot();
        snapshot.setSnapshotID(blob.getSnapshotID());
        snapshot.setName(blob.getName());
        snapshot.setMetadata(blob.getMetadata());
        snapshot.setSize(blob.getProperties().getLength());
        snapshot.setUrl(blob.getSnapshotQualifiedUri().toString());
        return snapshot;
    }

    private static String blobName(CloudObjectRequest request) {
        // Example: with remoteName null and fileName /data/disk.vhd the blob name is disk.vhd;
        // objectPrefix is not used.
        return request.getRemoteName() != null ? request.getRemoteName() : new File(request.getFileName()).getName();
    }

    @Override
    public void connect(CloudCredentials credentials) throws CloudException {
        connect(credentials, null);
    }

    /*
     * Signs in with the service principal of the credentials on their subscription, through the proxy when one is given
     */
    @Override
    public void connect(CloudCredentials credentials, CloudProxy proxy) throws CloudException {
        // The client key is left out of the log line, and the proxy part comes from
        // CloudProxy.toString, which omits the password.
        logger.debug(String.format("Connect to Azure, client ID: %s, tenant: %s, %s.", credentials.getClientID(), credentials.getTenantID(),
                (proxy == null || proxy.getProxyHost() == null) ? "No Proxy" : proxy.toString()));
        try {
            // environment() decides which sign-in and management endpoints the token and the
            // client use.
            ApplicationTokenCredentials token = new ApplicationTokenCredentials(credentials.getClientID(), credentials.getTenantID(),
                    credentials.getClientKey(), environment());
            Azure.Configurable configurable = Azure.configure();
            // Stays null when no proxy host is given, and that null is what clears the storage
            // defaults below.
            Proxy javaProxy = null;
            if (proxy != null && proxy.getProxyHost() != null) {
                // Always an HTTP proxy; the same Proxy object serves the token request and the
                // management client.
                javaProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.getProxyHost(), proxy.getProxyPort()));
                token.withProxy(javaProxy);
                configurable = configurable.withProxy(javaProxy);
                if (proxy.getProxyUsername() != null) {
                    String basic = Credentials.basic(proxy.getProxyUsername(), proxy.getProxyPassword());
                    // Management calls answer a proxy challenge with a Basic Proxy-Authorization
                    // header, built once from the username and password.
                    configurable = configurable.withProxyAuthenticator((route, response) ->
                            response.request().newBuilder().header("Proxy-Authorization", basic).build());
                    // the sign-in token is fetched over HttpsURLConnection, which answers the proxy through the default Authenticator
                    Authenticator.setDefault(new Authenticator() {
                        @Override
                        protected PasswordAuthentication getPasswordAuthentication() {
                            // Answers only proxy challenges; server challenges get null. The
                            // default Authenticator is JVM-wide, so this replaces any earlier one
                            // for the whole process and stays after disconnect.
                            return getRequestorType() == RequestorType.PROXY
                                    ? new PasswordAuthentication(proxy.getProxyUsername(), proxy.getProxyPassword().toCharArray()) : null;
                        }
                    });
                }
            }
            // The storage SDK's proxy settings are static defaults for every OperationContext in
            // the JVM; a connect without a proxy resets them to null, undoing an earlier connect's
            // proxy.
            OperationContext.setDefaultProxy(javaProxy);
            OperationContext.setDefaultProxyUsername(javaProxy == null ? null : proxy.getProxyUsername());
            OperationContext.setDefaultProxyPassword(javaProxy == null ? null : proxy.getProxyPassword());
            // Sign-in happens here; only RuntimeException is caught, and error turns it into
            // CloudComputeException.
            authenticated = configurable.authenticate(token);
            if (credentials.getSubscription() != null) {
                subscriptionId = credentials.getSubscription();
            }
            region = credentials.getCloudRegion();
            // Because azure is set last, a failure above leaves the previous connection's client
            // in place, while authenticated may already point to the new sign-in.
            azure = authenticated.withSubscription(subscriptionId);
        } catch (RuntimeException e) {
            throw error("connect to Azure", e);
        }
    }

    /*
     * Starts (powers on) the virtual machine whose id is given
     */
    @Override
    public boolean startInstance(CloudInstanceRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        String vmId = request.getInstanceId();
        // The id is split into resource group and name: for example,
        // .../resourceGroups/rg1/providers/Microsoft.Compute/virtualMachines/vm1 gives rg1 and
        // vm1. True means the call returned; any failure throws instead.
        return run("start Azure VM " + vmId, () -> {
            azure.virtualMachines().start(ResourceUtils.groupFromResourceId(vmId), ResourceUtils.nameFromResourceId(vmId));
            return true;
        });
    }

    /*
     * Stops (deallocates) the virtual machine whose id is given
     */
    @Override
    public boolean stopInstance(CloudInstanceRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        String vmId = request.getInstanceId();
        return run("stop Azure VM " + vmId, () -> {
            // Deallocates rather than powering off; state() maps DEALLOCATING and DEALLOCATED to
            // Stopping and Stopped.
            azure.virtualMachines().deallocate(ResourceUtils.groupFromResourceId(vmId), ResourceUtils.nameFromResourceId(vmId));
            return true;
        });
    }

    /*
     * Sets the region (location name) that getInstanceTypes answers for
     */
    @Override
    public void setRegion(String regionName) throws CloudNotAuthenticatedException, CloudComputeException {
        // No authentication check and no validation; isRegionValid can check a name against
        // getRegions first.
        region = regionName;
    }

    @Override
    public List<CloudImage> getCloudImages(List<ClouldImageFilter> filterList) throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public List<CloudNetwork> getCloudNetworks() throws CloudNotAuthenticatedException, CloudComputeException {
        // Lists the networks of the resourceGroup field, which setResourceGroup must have set;
        // each id is the full resource id.
        return run("get Azure networks of resource group " + resourceGroup, () -> azure.networks().listByResourceGroup(resourceGroup).stream()
                .map(network -> resource(new CloudNetwork(), network.id(), network.name())).collect(Collectors.toList()));
    }

    @Override
    public List<CloudRegion> getRegions() throws CloudNotAuthenticatedException, CloudComputeException {
        // The region name is the location name, for example westeurope, and the display name is
        // set separately; isRegionValid matches against the name.
        return run("get Azure regions", () -> azure.getCurrentSubscription().listLocations().stream().map(location -> {
            CloudRegion cloudRegion = new CloudRegion(location.name(), null);
            cloudRegion.setRegionDisplayName(location.displayName());
            return cloudRegion;
        }).collect(Collectors.toList()));
    }

    @Override
    public CloudInstance createCloudInstance(CloudInstance instance, boolean startInstance) throws CloudNotAuthenticatedException,
            CloudComputeException {
        return null;
    }

    @Override
    public List<CloudInstanceType> getInstanceTypes() throws CloudNotAuthenticatedException, CloudComputeException {
        // Uses the region field from connect or setRegion; the name of each size becomes a
        // CloudInstanceType with no id.
        return run("get Azure VM sizes of region " + region, () -> azure.virtualMachines().sizes().listByRegion(region).stream()
                .map(size -> new CloudInstanceType(size.name())).collect(Collectors.toList()));
    }

    /*
     * Returns the network security group of the given name and resource group, null when there is none
     */
    @Override
    public CloudSecurityGroup getSecurityGroup(CloudSecurityGroupRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return run("get Azure network security group " + request.getSecurityGroupName(), () -> {
            // Looks in the request's resource group, not in the resourceGroup field.
            NetworkSecurityGroup nsg = azure.networkSecurityGroups().getByResourceGroup(request.getResourceGroup(), request.getSecurityGroupName());
            return nsg == null ? null : securityGroup(nsg);
        });
    }

    @Override
    public List<CloudSecurityGroup> getSecurityGroups() throws CloudNotAuthenticatedException, CloudComputeException {
        // Only id and name are filled for each group.
        return run("get Azure network security groups of resource group " + resourceGroup, () -> azure.networkSecurityGroups()
                .listByResourceGroup(resourceGroup).stream().map(AzureCloudComputeImpl::securityGroup).collect(Collectors.toList()));
    }

    @Override
    public List<CloudAvailabilityZone> getAvailabilityZones() throws CloudNotAuthenticatedException, CloudComputeException {
        return null;
    }

    @Override
    public CloudInstanceStatus getInstanceStatus(CloudInstanceRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        // vm throws notExist for an unknown id. Example: a DEALLOCATED VM gives the lower-cased
        // Stopped state as instanceState and the power state's own text as instanceStatus.
        return run("get status of Azure VM " + request.getInstanceId(), () -> {
            VirtualMachine vm = vm(request.getInstanceId());
            CloudInstanceStatus status = new CloudInstanceStatus();
            status.setInstanceId(vm.id());
            status.setAvailabilityZone(vm.regionName());
            status.setInstanceState(state(vm.powerState()).toString().toLowerCase());
            status.setInstanceStatus(String.valueOf(vm.powerState()));
            return status;
        });
    }

    @Override
    public CloudInstance getInstance(CloudInstanceRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        // Unknown ids raise notExist, which run passes on with code ResourceNotFound.
        return run("get Azure VM " + request.getInstanceId(), () -> instance(vm(request.getInstanceId())));
    }

    @Override
    public List<CloudInstance> getInstances() throws CloudNotAuthenticatedException, CloudComputeException {
        // Covers only the VMs of the resourceGroup field, mapped by instance().
        return run("get Azure VMs of resource group " + resourceGroup, () -> azure.virtualMachines().listByResourceGroup(resourceGroup).stream()
                .map(AzureCloudComputeImpl::instance).collect(Collectors.toList()));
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
        run("delete Azure managed disk " + volumeId, () -> {
            // The disk id is the full resource id, the form that createDiskFormVHD and isDiskExist
            // return.
            azure.disks().deleteById(volumeId);
            return null;
        });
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

    /*
     * Tells whether the named disk is attached ("attached") to the named VM of the request's resource group or not ("detached")
     */
    @Override
    public String getVolumeStatus(CloudVolumeRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        // Looks the VM up by name in the request's resource group; a missing VM yields "detached"
        // rather than an error.
        return run(String.format("get status of disk %s on Azure VM %s", request.getVolumeName(), request.getInstanceName()), () -> {
            VirtualMachine vm = azure.virtualMachines().getByResourceGroup(request.getResourceGroup(), request.getInstanceName());
            List<String> diskIds = new ArrayList<String>();
            if (vm != null) {
                // The OS disk counts as attached too; null ids, such as a missing OS disk id, are
                // skipped below.
                diskIds.add(vm.osDiskId());
                for (VirtualMachineDataDisk disk : vm.dataDisks().values()) {
                    diskIds.add(disk.id());
                }
            }
            for (String diskId : diskIds) {
                // Compares the last segment of each disk id, ignoring case: an id ending in
                // /disks/DataDisk1 matches the volume name datadisk1.
                if (diskId != null && ResourceUtils.nameFromResourceId(diskId).equalsIgnoreCase(request.getVolumeName())) {
                    return "attached";
                }
            }
            return "detached";
        });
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

    /*
     * Gets the subnets of the network whose id is given, or of every network of the resource group
     */
    @Override
    public List<CloudSubnet> getCloudSubnets(CloudSubnetRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        // A null request or a null network id means every network of the resourceGroup field.
        String networkId = request == null ? null : request.getNetworkId();
        return run("get Azure subnets of " + (networkId != null ? networkId : "resource group " + resourceGroup), () -> {
            List<CloudSubnet> subnets = new ArrayList<CloudSubnet>();
            List<Network> networks = new ArrayList<Network>();
            if (networkId != null) {
                networks.add(azure.networks().getById(networkId));
            } else {
                networks.addAll(azure.networks().listByResourceGroup(resourceGroup));
            }
            for (Network network : networks) {
                for (Subnet subnet : network.subnets().values()) {
                    // The subnet id is the full subnet resource id from the inner model; the
                    // network id and name come from the parent network, and the address prefix
                    // becomes cidrBlock.
                    CloudSubnet cloudSubnet = resource(new CloudSubnet(), subnet.inner().id(), subnet.name());
                    cloudSubnet.setNetworkId(network.id());
                    cloudSubnet.setNetworkName(network.name());
                    cloudSubnet.setCidrBlock(subnet.addressPrefix());
                    subnets.add(cloudSubnet);
                }
            }
            return subnets;
        });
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
        // Only the clients are dropped. subscriptionId, resourceGroup, region and the JVM-wide
        // proxy settings from connect remain, and later calls get CloudNotAuthenticatedException
        // from run.
        authenticated = null;
        azure = null;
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
        try {
            // Matches location names, ignoring case; not being connected, or any Azure failure,
            // reads as false instead of an error.
            return getRegions().stream().anyMatch(r -> r.getName().equalsIgnoreCase(regionName));
        } catch (CloudException e) {
            return false;
        }
    }

    @Override
    public void setEndPoint(String endPoint) throws CloudNotAuthenticatedException, CloudComputeException {
    }

    /*
     * Sets the subscription that the later calls work in
     */
    @Override
    public void setSubscriptionId(String subscriptionId) {
        // Before connect the value is only stored, and the next connect uses it unless the
        // credentials name another subscription.
        this.subscriptionId = subscriptionId;
        if (authenticated != null) {
            // After connect the client is rebound at once, so later calls work in the new
            // subscription without signing in again.
            azure = authenticated.withSubscription(subscriptionId);
        }
    }

    @Override
    public void setResourceGroup(String resourceGroup) {
        // No check that the group exists; the calls that read it use whatever was set last.
        this.resourceGroup = resourceGroup;
    }

    @Override
    public boolean createTags(CloudResource resource, Map<String, String> tagMap) throws CloudNotAuthenticatedException, CloudComputeException {
        return false;
    }

    @Override
    public boolean modifyInstanceSettings(CloudModifyInstanceRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return false;
    }

    /*
     * Creates a VM of the request's size in the resource group on the given managed disks (the first one is the specialized OS disk),
     * with one new network interface per AzureNetworkInterface, tagged with the session GUID; returns its id
     */
    @Override
    public String createVMFromVHD(CloudCreateVMRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        // Needs at least one network interface and one disk id: both lists are read at index 0,
        // and an empty one throws, which run turns into CloudComputeException.
        return run("create Azure VM " + request.getVmName(), () -> {
            List<NetworkInterface> nics = new ArrayList<NetworkInterface>();
            for (CloudCreateVMRequest.AzureNetworkInterface ani : request.getNetworkInterfaces()) {
                // Each interface is created in the resource group and the request's region, on an
                // existing network looked up by name in the resourceGroup field, with a dynamic
                // private address.
                NetworkInterface.DefinitionStages.WithCreate nic = azure.networkInterfaces().define(ani.networkInterfaceName)
                        .withRegion(request.getRegion()).withExistingResourceGroup(resourceGroup)
                        .withExistingPrimaryNetwork(azure.networks().getByResourceGroup(resourceGroup, ani.networkName))
                        .withSubnet(ani.subnetName).withPrimaryPrivateIPAddressDynamic();
                if (ani.securityGroupName != null) {
                    nic = nic.withExistingNetworkSecurityGroup(azure.networkSecurityGroups().getByResourceGroup(resourceGroup, ani.securityGroupName));
                }
                if (ani.enableAssignPublicIP) {
                    nic = nic.withNewPrimaryPublicIPAddress();
                }
                // create() commits each interface at once, before the VM exists, so a later
                // failure leaves the interfaces already made in place.
                nics.add(nic.create());
            }
            // The first disk id is the OS disk, and that disk's own osType is passed on with it.
            Disk osDisk = azure.disks().getById(request.getDiskIDs().get(0));
            VirtualMachine.DefinitionStages.WithManagedCreate vm = azure.virtualMachines().define(request.getVmName())
                    .withRegion(request.getRegion()).withExistingResourceGroup(resourceGroup)
                    .withExistingPrimaryNetworkInterface(nics.get(0)).withSpecializedOSDisk(osDisk, osDisk.osType());
            // Example: disk ids [os, d1, d2] attach d1 and d2 as data disks, in that order.
            for (String diskId : request.getDiskIDs().subList(1, request.getDiskIDs().size())) {
                vm = vm.withExistingDataDisk(azure.disks().getById(diskId));
            }
            VirtualMachine.DefinitionStages.WithCreate create = vm.withSize(request.getSize())
                    .withTag(CloudCreateVMRequest.VM_TAG_SESSION_GUID, request.getSessionGuid());
            // Interfaces after the first join as secondary ones: [n0, n1] makes n0 primary and n1
            // secondary.
            for (NetworkInterface nic : nics.subList(1, nics.size())) {
                create = create.withExistingSecondaryNetworkInterface(nic);
            }
            // Returns the full resource id of the new VM, the form that startInstance and
            // stopInstance split.
            return create.create().id();
        });
    }

    /*
     * Creates a managed disk (data, Windows or Linux) from a VHD blob in the resource group; returns its id
     */
    @Override
    public String createDiskFormVHD(CloudCreateDiskRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        String url = request.getVhdURL();
        return run("create Azure managed disk " + request.getName() + " from " + url, () -> {
            // The owning storage account is the one whose primary blob endpoint prefixes the VHD
            // URL, compared ignoring case; no match raises notExist with the URL.
            StorageAccount account = storageAccount(a -> url.toLowerCase().startsWith(a.endPoints().primary().blob().toLowerCase()), url);
            Disk.DefinitionStages.WithDiskSource disk = azure.disks().define(request.getName()).withRegion(request.getRegion())
                    .withExistingResourceGroup(resourceGroup);
            // DATA_DISK gives a data disk, WINDOWS_DISK a Windows OS disk, and any other disk type
            // a Linux OS disk.
            Disk.DefinitionStages.WithStorageAccount source = request.getDiskType() == CloudCreateDiskRequest.DATA_DISK ? disk.withData().fromVhd(url)
                    : request.getDiskType() == CloudCreateDiskRequest.WINDOWS_DISK ? disk.withWindowsFromVhd(url) : disk.withLinuxFromVhd(url);
            // The size in GB and the SKU come from the request; the full resource id of the new
            // disk is returned.
            return source.withStorageAccount(account).withSizeInGB(request.getSize()).withSku(request.getSku()).create().id();
        });
    }

    @Override
    public String getSubscriptionId() throws CloudException {
        return subscriptionId;
    }

    /*
     * Returns the latest snapshot of the blob whose SessionGuid metadata is the given one, null when there is none
     */
    @Override
    public BlobSnapshot getBlobSnapshot(CloudBlobSnapshotRequest request, String sessionGuid) throws CloudNotAuthenticatedException, CloudComputeException {
        // sessionGuid must not be null, since equals is called on it.
        BlobSnapshot found = null;
        for (BlobSnapshot snapshot : listBlobSnapshot(request)) {
            if (sessionGuid.equals(snapshot.getGuid())) {
                // Keeps overwriting, so the last match in the set's order wins.
                found = snapshot;
            }
        }
        return found;
    }

    /*
     * Deletes the snapshot of the blob whose id is given; false when it does not exist
     */
    @Override
    public boolean deleteBlobSnapshot(CloudBlobSnapshotRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        // A null snapshotId addresses the base blob itself, not a snapshot.
        return run(String.format("delete snapshot %s of blob %s", request.getSnapshotId(), request.getBlobName()),
                () -> pageBlob(request, request.getSnapshotId()).deleteIfExists());
    }

    /*
     * Copies the snapshot whose id is given over its blob and waits for the copy; true when it succeeded
     */
    @Override
    public boolean revertBlobSnapshot(CloudBlobSnapshotRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return run(String.format("revert blob %s to snapshot %s", request.getBlobName(), request.getSnapshotId()), () -> {
            CloudPageBlob blob = pageBlob(request, null);
            // Reference to the snapshot of the same blob, built from the base blob's container and
            // name.
            CloudPageBlob snapshot = blob.getContainer().getPageBlobReference(blob.getName(), request.getSnapshotId());
            // The copy runs on the service; the local blob object learns its state only through
            // downloadAttributes.
            blob.startCopy(snapshot);
            blob.downloadAttributes();
            // Polls every waitInterval while the copy is pending, up to waitTimeout of sleep time:
            // at most 150 checks at 2 s, about 300 s plus request time.
            for (long waited = 0; blob.getCopyState().getStatus() == CopyStatus.PENDING && waited < waitTimeout; waited += waitInterval) {
                Thread.sleep(waitInterval);
                blob.downloadAttributes();
            }
            // A copy that is still pending at the timeout, or that failed or was aborted, returns
            // false; a pending copy is not cancelled.
            return blob.getCopyState().getStatus() == CopyStatus.SUCCESS;
        });
    }

    /*
     * Snapshots the blob with the metadata that BlobSnapshot reads (Timestamp is now)
     */
    @Override
    public BlobSnapshot takeBlobSnapshot(CloudBlobSnapshotRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return run("take snapshot of blob " + request.getBlobName(), () -> {
            // Example: a request with bootable true, session number "1" and the OS-disk flag set
            // gives bootable "true", session number "1", the marker BlobSnapshot.OS_DISK, and the
            // current time in epoch milliseconds.
            HashMap<String, String> metadata = new HashMap<String, String>();
            metadata.put(BlobSnapshot.METADATA_KEY_BOOTABLE, String.valueOf(request.isBootable()));
            metadata.put(BlobSnapshot.METADATA_KEY_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
            metadata.put(BlobSnapshot.METADATA_KEY_GUID, request.getSessionGuid());
            metadata.put(BlobSnapshot.METADATA_KEY_SESSIONNUM, request.getSessionNum());
            // A disk that is not the OS disk is marked "0".
            metadata.put(BlobSnapshot.METADATA_KEY_IS_OS_DISK, request.isOsDisk() ? BlobSnapshot.OS_DISK : "0");
            // Null access condition, options and context take the SDK defaults.
            CloudBlob snapshot = pageBlob(request, null).createSnapshot(metadata, null, null, null);
            // Loads the snapshot's metadata and length so that blobSnapshot can report them.
            snapshot.downloadAttributes();
            return blobSnapshot(snapshot);
        });
    }

    /*
     * Lists the snapshots of the blob in BlobSnapshot's order
     */
    @Override
    public SortedSet<BlobSnapshot> listBlobSnapshot(CloudBlobSnapshotRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return run("list snapshots of blob " + request.getBlobName(), () -> {
            // The TreeSet orders by BlobSnapshot's compareTo and keeps only one of any two
            // snapshots it ranks equal.
            SortedSet<BlobSnapshot> snapshots = new TreeSet<BlobSnapshot>();
            CloudBlobContainer container = blobClient(request.getStorageAccount()).getContainerReference(request.getContainer());
            // A flat listing with the blob name as prefix also returns the base blob and any blob
            // whose name merely starts with it; SNAPSHOTS adds the snapshots and METADATA their
            // metadata.
            for (ListBlobItem item : container.listBlobs(request.getBlobName(), true,
                    EnumSet.of(BlobListingDetails.SNAPSHOTS, BlobListingDetails.METADATA), null, null)) {
                // Flat listings hold blobs only, no directories, so the cast holds.
                CloudBlob blob = (CloudBlob) item;
                // Keeps only snapshots of exactly this blob: for example.vhd, this excludes
                // example.vhd.bak and the base blob.
                if (blob.isSnapshot() && blob.getName().equals(request.getBlobName())) {
                    snapshots.add(blobSnapshot(blob));
                }
            }
            return snapshots;
        });
    }

    @Override
    public String getBlobFileURL(CloudBlobSnapshotRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        // The base blob's URI, without a snapshot; building the client still reads the account
        // key.
        return run("get URL of blob " + request.getBlobName(), () -> pageBlob(request, null).getUri().toString());
    }

    @Override
    public List<CloudContainer> getContainers(String storageAccount) throws CloudNotAuthenticatedException, CloudComputeException {
        return run("get containers of storage account " + storageAccount, () -> {
            List<CloudContainer> containers = new ArrayList<CloudContainer>();
            for (CloudBlobContainer container : blobClient(storageAccount).listContainers()) {
                // A container's id is its URI and its name is the container name.
                containers.add(resource(new CloudContainer(), container.getUri().toString(), container.getName()));
            }
            return containers;
        });
    }

    @Override
    public boolean deleteInstance(CloudInstanceRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return run("delete Azure VM " + request.getInstanceId(), () -> {
            // Deletes the VM resource by its full id, unlike stopInstance, which only deallocates
            // it.
            azure.virtualMachines().deleteById(request.getInstanceId());
            return true;
        });
    }

    @Override
    public List<String> getStorageAccounts(String resourceGroup) throws CloudNotAuthenticatedException, CloudComputeException {
        // Lists the given group, not the resourceGroup field, and returns names only.
        return run("get storage accounts of resource group " + resourceGroup, () -> azure.storageAccounts().listByResourceGroup(resourceGroup).stream()
                .map(StorageAccount::name).collect(Collectors.toList()));
    }

    @Override
    public List<CloudResource> getResourceGroups() throws CloudNotAuthenticatedException, CloudComputeException {
        // Every resource group of the subscription, with the full resource id as id.
        return run("get Azure resource groups", () -> azure.resourceGroups().list().stream()
                .map(group -> resource(new CloudResource(), group.id(), group.name())).collect(Collectors.toList()));
    }

    /*
     * Builds the connection string of the storage account from its first key and its primary blob endpoint
     */
    @Override
    public String getStorageAccountConnectionString(String accountName) throws CloudNotAuthenticatedException, CloudComputeException {
        return run("get connection string of storage account " + accountName, () -> {
            // The name match ignores case and covers all storage accounts of the subscription.
            StorageAccount account = storageAccount(a -> a.name().equalsIgnoreCase(accountName), accountName);
            // Uses https, the first of the account keys and the primary blob endpoint; an account
            // without keys fails at get(0), and run reports the failure.
            return String.format("DefaultEndpointsProtocol=https;AccountName=%s;AccountKey=%s;BlobEndpoint=%s", account.name(),
                    account.getKeys().get(0).value(), account.endPoints().primary().blob());
        });
    }

    /*
     * Uploads the local file (fileName) as a page blob (remoteName, else the file's name) into the container (bucketName)
     * of the storage account, creating the container when missing
     */
    @Override
    public void uploadFile(CloudObjectRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        run(String.format("upload file %s to container %s", request.getFileName(), request.getBucketName()), () -> {
            // bucketName is the container and storageAccount the account; objectPrefix is not
            // read.
            CloudBlobContainer container = blobClient(request.getStorageAccount()).getContainerReference(request.getBucketName());
            // Creates the container if it is missing, so a first upload into a new container
            // works.
            container.createIfNotExists();
            // Uploads as a page blob, whose size must be a multiple of 512 bytes, as the example's
            // 1024-byte file is.
            container.getPageBlobReference(blobName(request)).uploadFromFile(request.getFileName());
            return null;
        });
    }

    /*
     * Downloads the blob (remoteName, else the file's name) of the container (bucketName) to the local file (fileName)
     */
    @Override
    public File downloadFile(CloudObjectRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        return run(String.format("download blob %s of container %s", blobName(request), request.getBucketName()), () -> {
            // getBlobReferenceFromServer asks the service for the blob's type, so block and page
            // blobs both download; a missing blob fails at that call.
            blobClient(request.getStorageAccount()).getContainerReference(request.getBucketName()).getBlobReferenceFromServer(blobName(request))
                    .downloadToFile(request.getFileName());
            // The returned File names the local fileName path written above.
            return new File(request.getFileName());
        });
    }

    @Override
    public HashMap<String, String> getBlobFileMetadata(CloudBlobSnapshotRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        // The server lookup that resolves the blob also fills in its metadata, and that metadata
        // is returned.
        return run("get metadata of blob " + request.getBlobName(), () -> blobClient(request.getStorageAccount())
                .getContainerReference(request.getContainer()).getBlobReferenceFromServer(request.getBlobName()).getMetadata());
    }

    /*
     * Returns the id of the managed disk of that name in the resource group, null when there is none
     */
    @Override
    public String isDiskExist(String name) throws CloudComputeException {
        // Looks in the resourceGroup field; a failure of any kind becomes CloudComputeException
        // through error, without going through run.
        try {
            Disk disk = azure.disks().getByResourceGroup(resourceGroup, name);
            return disk == null ? null : disk.id();
        } catch (Exception e) {
            throw error("look for Azure managed disk " + name, e);
        }
    }

    /*
     * Returns the id of the VM of that name in the resource group, null when there is none
     */
    @Override
    public String isVMExist(String resourceGroupName, String vmName) throws CloudComputeException {
        try {
            // Looks in the given group, not in the resourceGroup field.
            VirtualMachine vm = azure.virtualMachines().getByResourceGroup(resourceGroupName, vmName);
            return vm == null ? null : vm.id();
        } catch (Exception e) {
            throw error("look for Azure VM " + vmName, e);
        }
    }

    @Override
    public List<CloudResource> getSubscriptions() throws CloudNotAuthenticatedException, CloudComputeException {
        // Uses the tenant-level client, so it lists every subscription the sign-in can see,
        // whatever subscriptionId is bound; the id is the subscription id and the name its display
        // name.
        return run("get Azure subscriptions", () -> authenticated.subscriptions().list().stream()
                .map(subscription -> resource(new CloudResource(), subscription.subscriptionId(), subscription.displayName())).collect(Collectors.toList()));
    }

    @Override
    public boolean waitInstanceStatusChecks(String instanceId) throws CloudComputeException {
        return false;
    }
}
