package com.mimenex.cloud.apiwrapper;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.Address;
import com.amazonaws.services.ec2.model.AssignPrivateIpAddressesRequest;
import com.amazonaws.services.ec2.model.AssociateAddressRequest;
import com.amazonaws.services.ec2.model.AssociateAddressResult;
import com.amazonaws.services.ec2.model.AttachNetworkInterfaceRequest;
import com.amazonaws.services.ec2.model.AttachNetworkInterfaceResult;
import com.amazonaws.services.ec2.model.AttachVolumeRequest;
import com.amazonaws.services.ec2.model.AttachVolumeResult;
import com.amazonaws.services.ec2.model.AttachmentStatus;
import com.amazonaws.services.ec2.model.AuthorizeSecurityGroupIngressRequest;
import com.amazonaws.services.ec2.model.AvailabilityZone;
import com.amazonaws.services.ec2.model.BlockDeviceMapping;
import com.amazonaws.services.ec2.model.CreateNetworkInterfaceRequest;
import com.amazonaws.services.ec2.model.CreateNetworkInterfaceResult;
import com.amazonaws.services.ec2.model.CreateSecurityGroupRequest;
import com.amazonaws.services.ec2.model.CreateSecurityGroupResult;
import com.amazonaws.services.ec2.model.CreateSnapshotRequest;
import com.amazonaws.services.ec2.model.CreateSnapshotResult;
import com.amazonaws.services.ec2.model.CreateTagsRequest;
import com.amazonaws.services.ec2.model.CreateVolumeRequest;
import com.amazonaws.services.ec2.model.CreateVolumeResult;
import com.amazonaws.services.ec2.model.DeleteNetworkInterfaceRequest;
import com.amazonaws.services.ec2.model.DeleteSecurityGroupRequest;
import com.amazonaws.services.ec2.model.DeleteSnapshotRequest;
import com.amazonaws.services.ec2.model.DeleteVolumeRequest;
import com.amazonaws.services.ec2.model.DescribeAddressesRequest;
import com.amazonaws.services.ec2.model.DescribeAddressesResult;
import com.amazonaws.services.ec2.model.DescribeAvailabilityZonesResult;
import com.amazonaws.services.ec2.model.DescribeImagesRequest;
import com.amazonaws.services.ec2.model.DescribeImagesResult;
import com.amazonaws.services.ec2.model.DescribeInstanceStatusRequest;
import com.amazonaws.services.ec2.model.DescribeInstanceStatusResult;
import com.amazonaws.services.ec2.model.DescribeInstancesRequest;
import com.amazonaws.services.ec2.model.DescribeInstancesResult;
import com.amazonaws.services.ec2.model.DescribeRegionsResult;
import com.amazonaws.services.ec2.model.DescribeSecurityGroupsRequest;
import com.amazonaws.services.ec2.model.DescribeSecurityGroupsResult;
import com.amazonaws.services.ec2.model.DescribeSnapshotsRequest;
import com.amazonaws.services.ec2.model.DescribeSnapshotsResult;
import com.amazonaws.services.ec2.model.DescribeSubnetsRequest;
import com.amazonaws.services.ec2.model.DescribeSubnetsResult;
import com.amazonaws.services.ec2.model.DescribeVolumesRequest;
import com.amazonaws.services.ec2.model.DescribeVolumesResult;
import com.amazonaws.services.ec2.model.DescribeVpcsResult;
import com.amazonaws.services.ec2.model.DetachNetworkInterfaceRequest;
import com.amazonaws.services.ec2.model.DetachVolumeRequest;
import com.amazonaws.services.ec2.model.DetachVolumeResult;
import com.amazonaws.services.ec2.model.DisassociateAddressRequest;
import com.amazonaws.services.ec2.model.EbsBlockDevice;
import com.amazonaws.services.ec2.model.EbsInstanceBlockDeviceSpecification;
import com.amazonaws.services.ec2.model.Filter;
import com.amazonaws.services.ec2.model.GroupIdentifier;
import com.amazonaws.services.ec2.model.Image;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.InstanceBlockDeviceMapping;
import com.amazonaws.services.ec2.model.InstanceBlockDeviceMappingSpecification;
import com.amazonaws.services.ec2.model.InstanceNetworkInterface;
import com.amazonaws.services.ec2.model.InstanceNetworkInterfaceSpecification;
import com.amazonaws.services.ec2.model.InstanceState;
import com.amazonaws.services.ec2.model.InstanceStateName;
import com.amazonaws.services.ec2.model.InstanceStatus;
import com.amazonaws.services.ec2.model.InstanceType;
import com.amazonaws.services.ec2.model.ModifyInstanceAttributeRequest;
import com.amazonaws.services.ec2.model.ModifyNetworkInterfaceAttributeRequest;
import com.amazonaws.services.ec2.model.PrivateIpAddressSpecification;
import com.amazonaws.services.ec2.model.Reservation;
import com.amazonaws.services.ec2.model.RevokeSecurityGroupIngressRequest;
import com.amazonaws.services.ec2.model.RunInstancesRequest;
import com.amazonaws.services.ec2.model.RunInstancesResult;
import com.amazonaws.services.ec2.model.SecurityGroup;
import com.amazonaws.services.ec2.model.Snapshot;
import com.amazonaws.services.ec2.model.SnapshotState;
import com.amazonaws.services.ec2.model.StartInstancesRequest;
import com.amazonaws.services.ec2.model.StartInstancesResult;
import com.amazonaws.services.ec2.model.StopInstancesRequest;
import com.amazonaws.services.ec2.model.StopInstancesResult;
import com.amazonaws.services.ec2.model.Subnet;
import com.amazonaws.services.ec2.model.SummaryStatus;
import com.amazonaws.services.ec2.model.Tag;
import com.amazonaws.services.ec2.model.TerminateInstancesRequest;
import com.amazonaws.services.ec2.model.Volume;
import com.amazonaws.services.ec2.model.VolumeState;
import com.amazonaws.services.ec2.model.VolumeType;
import com.amazonaws.services.ec2.model.Vpc;
import com.amazonaws.services.identitymanagement.AmazonIdentityManagementClient;
import com.amazonaws.services.identitymanagement.model.GetUserRequest;
import com.amazonaws.services.identitymanagement.model.GetUserResult;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.CreateBucketRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.mimenex.cloud.exception.CloudComputeException;
import com.mimenex.cloud.exception.CloudException;
import com.mimenex.cloud.exception.CloudNotAuthenticatedException;
import com.mimenex.cloud.model.CloudCredentials;
import com.mimenex.cloud.model.CloudProxy;
import com.mimenex.cloud.model.compute.CloudAvailabilityZone;
import com.mimenex.cloud.model.compute.CloudBlockDeviceMapping;
import com.mimenex.cloud.model.compute.CloudBucket;
import com.mimenex.cloud.model.compute.CloudDisk;
import com.mimenex.cloud.model.compute.CloudDiskType;
import com.mimenex.cloud.model.compute.CloudIPAddress;
import com.mimenex.cloud.model.compute.CloudImage;
import com.mimenex.cloud.model.compute.CloudInstance;
import com.mimenex.cloud.model.compute.CloudInstanceState;
import com.mimenex.cloud.model.compute.CloudInstanceStatus;
import com.mimenex.cloud.model.compute.CloudInstanceType;
import com.mimenex.cloud.model.compute.CloudNetwork;
import com.mimenex.cloud.model.compute.CloudNetworkInterface;
import com.mimenex.cloud.model.compute.CloudRegion;
import com.mimenex.cloud.model.compute.CloudResource;
import com.mimenex.cloud.model.compute.CloudSecurityGroup;
import com.mimenex.cloud.model.compute.CloudSecurityGroupRule;
import com.mimenex.cloud.model.compute.CloudSnapshot;
import com.mimenex.cloud.model.compute.CloudSubnet;
import com.mimenex.cloud.model.compute.ClouldImageFilter;
import com.mimenex.cloud.request.CloudBucketRequest;
import com.mimenex.cloud.request.CloudDiskRequest;
import com.mimenex.cloud.request.CloudIPAddressRequest;
import com.mimenex.cloud.request.CloudInstanceRequest;
import com.mimenex.cloud.request.CloudModifyInstanceRequest;
import com.mimenex.cloud.request.CloudNetworkRequest;
import com.mimenex.cloud.request.CloudObjectRequest;
import com.mimenex.cloud.request.CloudSnapshotRequest;
import com.mimenex.cloud.resource.CloudManagerMessages;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarInputStream;

import org.apache.log4j.Logger;

/**
 * AmazonCloudAPIWrapper is the wrapper of Amazon SDK for EC2 and S3
 *
 */
public class AmazonCloudAPIWrapper {
    /**
     * Wait budget in seconds for the polling loops; it is also the figure printed in timeout log
     * lines and error messages, so it should stay in step with waitTimeout.
     */
    private long maxWaitTimeoutInSeconds = 300;
    /**
     * Computed once when the object is built: 300 × 1000 = 300000 ms. Assigning
     * maxWaitTimeoutInSeconds later does not change this value.
     */
    private long waitTimeout = maxWaitTimeoutInSeconds * 1000; // in milliseconds
    /**
     * Pause between two polls. With the default budget a wait loop makes at most 300000 / 2000 =
     * 150 polls before it gives up.
     */
    private long waitInterval = 2000;// in milliseconds
    /**
     * Maps keys 1..25 to /dev/sdb../dev/sdz and 26..50 to /dev/xvdb../dev/xvdz.
     * createCloudInstance looks names up by key, and attachVolume scans the values when the caller
     * gives no device name.
     */
    private static Map<Integer, String> deviceNameMap;
    /**
     * User-agent string set on every ClientConfiguration that connect builds; the static
     * initializer assigns it once for all instances.
     */
    private static String apn;
    /**
     * IAM endpoint override taken from cloud.cfg. It stays null when there is no file or no such
     * key, and getUserId then keeps the endpoint it chose from the region.
     */
    private static String iamEndpoint;
    private final static Logger logger = Logger.getLogger(AmazonCloudAPIWrapper.class);
    /**
     * Null until connect(…, true) succeeds, and null again after disconnect; checkConnect reads it
     * to guard every EC2 operation.
     */
    private AmazonEC2Client amazonEC2Client = null;
    /**
     * Null until connect(…, false) succeeds, and null again after disconnect; checkS3Connect reads
     * it to guard every S3 operation.
     */
    private AmazonS3Client amazonS3Client=null;
    /**
     * Kept from the last connect so that getUserId can build an IAM client with the same keys.
     */
    private BasicAWSCredentials awsCreds = null;
    /**
     * Kept from the last connect so the IAM client in getUserId gets the same retries, timeouts,
     * proxy and user agent as the EC2 or S3 client.
     */
    private ClientConfiguration clientConfiguration = null;
    /**
     * Name of the region last applied by setRegion or setStorageRegion; getUserId reads it to
     * place the IAM client. It keeps its old value when a region lookup fails.
     */
    private String cloudRegion = "";
    /**
     * Set by connect when the credentials' region starts with cn-; a non-empty value makes
     * getUserId send IAM calls to the China IAM endpoint.
     */
    private String chinaRegionName = "";
    /**
     * Caches the account id for S3 bucket names. It starts empty, connect fills it for S3, and
     * getStorageBucketName fetches it lazily if it is still empty.
     */
    private String userID = "";

    /**
     * File name looked up inside the directory given by the system property CLOUD_CFG_PATH_KEY.
     */
    public static final String CLOUD_CFG = "cloud.cfg";
    public static final String CLOUD_CFG_PATH_KEY = "cloud_cfg_path";

    /**
     * Key in cloud.cfg; a non-empty value replaces the user agent built from the manifest.
     */
    public static final String APN_KEY = "USER_AGENT_FOR_AMAZON_CUSTOM";
    /**
     * Key in cloud.cfg whose value becomes iamEndpoint and is applied last in getUserId.
     */
    public static final String IAM_ENDPOINT_KEY = "IAM_ENDPOINT_FOR_AMAZON";
    /**
     * isRegionValid accepts this name without asking Regions, and setStorageRegion applies this
     * region to the S3 client for any name that starts with cn-.
     */
    public static final String REGION_CHINA_NAME = "cn-north-1";
    public static final String REGION_CHINA_ENDPOINT = "https://ec2.cn-north-1.amazonaws.com.cn";
    /**
     * Volume-type strings that createCloudDisk checks to raise the size to at least 500 GiB, and
     * that getVolumeType lists next to the SDK enum values.
     */
    public static final String VOLUME_TYPE_THROUGHPUT_OPTIMIZED_HDD = "st1";
    public static final String VOLUME_TYPE_COLD_HDD = "sc1";

    /**
     * Runs once per class load before any instance exists, so the device table and apn are shared
     * by every wrapper in the JVM.
     */
    static
    {
    	deviceNameMap = new HashMap<Integer, String>();
    	int index = 1;
    	
    	// 'b' through 'z' inclusive is 25 letters, so this loop fills keys 1..25 and leaves index
    	// at 26.
    	for (char i = 'b'; i <= 'z'; i++) 
    	{
    		deviceNameMap.put(index++, "/dev/sd" + i);
    	}
    	
    	// Continues from index 26, so /dev/xvdb gets key 26 and /dev/xvdz gets key 50.
    	for (char i = 'b'; i <= 'z'; i++) 
    	{
    		deviceNameMap.put(index++, "/dev/xvd" + i);
    	}
    	
    	// Resolves apn here so that every later connect can read it. Errors while reading the jar
    	// or the cfg file are logged, not thrown, so class loading goes on.
    	AmazonCloudAPIWrapper.initAPN();
    }
    
    /**
     * Init amazon apn according to the different branding.
     */
    private static void initAPN() {
        // The manifest value comes first. The cfg file below can only replace it, so with no cfg
        // file the manifest value, or the fixed fallback, stays in use.
        apn = AmazonCloudAPIWrapper.getAPNFromBuildNumber();

        //After finished loading APN from build.number, try to get from cloud cfg
        String cfgPath = System.getProperty(AmazonCloudAPIWrapper.CLOUD_CFG_PATH_KEY);
        // The property names a directory, not the file; CLOUD_CFG is appended below. A missing
        // property or a missing file is only logged as a warning.
        if (cfgPath != null) {
            File cfgFile = new File(cfgPath + File.separator + CLOUD_CFG);
            if (cfgFile.exists()) {
                try (FileInputStream cfgStream = new FileInputStream(cfgFile)) {
                    Properties prop = new Properties();
                    prop.load(cfgStream);
                    // Read before the apn check so the IAM endpoint is picked up even from a file
                    // that has no apn key; a missing key sets iamEndpoint to null.
                    iamEndpoint = prop.getProperty(IAM_ENDPOINT_KEY);
                    // A blank value is skipped, so an empty apn entry in the file cannot wipe out
                    // the user agent taken from the manifest.
                    if (prop.get(APN_KEY) != null) {
                        String apnStr = (String) prop.get(APN_KEY);
                        if ((apnStr != null) && (!apnStr.equals(""))) {
                            logger.info("Load apn string from cloud cfg: " + apnStr);
                            apn = apnStr;
                        }
                    } else {
                        logger.info("No cfg for apn string.");
                    }
                } catch (IOException e) {
                    // Only IO errors are caught here; apn then keeps the value from the manifest,
                    // and iamEndpoint keeps whatever it held before.
                    logger.error(e);
                }
            } else {
                logger.warn("cloud cfg does not exist: " + cfgFile);
            }
        } else {
            logger.warn("cloud cfg path is not found: " + cfgPath);
        }
    }
    /**
     * Builds the user agent from the build-number attribute in the manifest of the jar that holds
     * this class. Fields 0 and 1 are used as they are, field 2 is ignored, and field 3 is shifted
     * right by 8 bits; the three strings fill the CLOUD_MANAGER_RES_AMAZON_USER_AGENT resource.
     * Example: 7.1.0.1792 gives major 7, minor 1, update 1792 >> 8 = 7. Any failure (class not
     * loaded from a jar, no manifest, fewer than four fields, a non-numeric field 3) falls through
     * to the catch.
     */
    private static String getAPNFromBuildNumber()
    {
    	String apn = null;
    	JarInputStream jis = null;
    	try
    	{
    		// The code-source location is a URL path, so escaped characters such as %20 are
    		// decoded back into a file name before the jar is opened.
    		jis = new JarInputStream(new FileInputStream(URLDecoder.decode(AmazonCloudAPIWrapper.class.getProtectionDomain().getCodeSource().getLocation().getFile())));
    		String buildNumber = jis.getManifest().getMainAttributes().getValue("build-number");
    		logger.info("Build number from jar file: " + buildNumber);
    		// split takes a regex, so the dot has to be escaped; an unescaped "." would match
    		// every character.
    		String[] versions = buildNumber.split("\\.");
    		String major = versions[0];
    		String minor = versions[1];
    		// Only the high bits of the fourth field become the update number, e.g. 512 >> 8 = 2
    		// and 767 >> 8 = 2.
    		String update = String.valueOf(Integer.valueOf(versions[3]) >> 8);
    		apn = CloudManagerMessages.getResource(CloudManagerMessages.CLOUD_MANAGER_RES_AMAZON_USER_AGENT, major, minor, update);
    		logger.info("Use following apn for aws: " + apn);
    	}
    	catch(Exception e)
    	{
    		logger.error("Failed to getAPNFromBuildNumber", e);
    		// Fixed arguments used when the manifest cannot be read, so apn still gets a value and
    		// connect never sets a null user agent from this path.
    		apn = CloudManagerMessages.getResource(CloudManagerMessages.CLOUD_MANAGER_RES_AMAZON_USER_AGENT, "6", "5", "2");
    		logger.warn("Failed to getAPNFromBuildNumber use hard code apn : "+apn);
    	}
    	finally 
    	{
    		// jis stays null when opening the jar failed, so only a stream that was really opened
    		// gets closed.
    		if(jis != null){
    			try 
    			{
    				jis.close();
    			} 
    			catch(Exception e)
    			{
    				logger.error("Failed to close jis", e);
    			}
    		}
    	}
    	return apn;
    }
    

    /**
     * Guard for EC2 operations: throws CloudNotAuthenticatedException before connect(…, true) has
     * run, or after disconnect.
     */
    private void checkConnect() throws CloudNotAuthenticatedException {
        if (amazonEC2Client == null) {
            throw new CloudNotAuthenticatedException(
                    CloudManagerMessages.getResource(CloudManagerMessages.CLOUD_MANAGER_RES_AMAZON_ERROR_NOT_AUTHENTICATED));
        }
    }

    /**
     * Guard for S3 operations: throws CloudNotAuthenticatedException before connect(…, false) has
     * run, or after disconnect.
     */
    private void checkS3Connect()throws CloudNotAuthenticatedException {
        if (amazonS3Client == null) {
            throw new CloudNotAuthenticatedException(
                    CloudManagerMessages.getResource(CloudManagerMessages.CLOUD_MANAGER_RES_AMAZON_ERROR_NOT_AUTHENTICATED));
        }
    }
    
    /**
     * Connect to Amazon EC2 or S3
     * 
     * @param credentials
     * @param proxy
     * @param isforEC2 - is used for EC2 or S3
     * @throws CloudException
     */
    public void connect(CloudCredentials credentials, CloudProxy proxy, boolean isforEC2) throws CloudException {
        // Only the log text differs between the two branches. The proxy is printed only when it
        // has a host, and the client key is never logged.
        if (isforEC2) {
            String msg = String.format("Connect to Amazon EC2 AWS, ID: %s, %s.", credentials.getClientID(), 
                    (proxy == null || proxy.getProxyHost() == null) ? "No Proxy" : proxy.toString());
            logger.debug(msg);
        } else {
            String msg = String.format("Connect to Amazon S3, ID: %s, %s.", credentials.getClientID(), 
                    (proxy == null || proxy.getProxyHost() == null) ? "No Proxy" : proxy.toString());
            logger.debug(msg);
        }

        try {
            // Credentials and configuration go into fields rather than locals because getUserId
            // later builds an IAM client from them.
            awsCreds = new BasicAWSCredentials(credentials.getClientID(), credentials.getClientKey());
            clientConfiguration = new ClientConfiguration();
            // Up to 3 SDK retries on retryable errors, 5 s to open a connection, and 15 s of
            // socket inactivity before a single call fails.
            clientConfiguration.setMaxErrorRetry(3);
            clientConfiguration.setConnectionTimeout(5000); // 5 seconds
            clientConfiguration.setSocketTimeout(5000 * 3); // 15 seconds
            clientConfiguration.setProtocol(Protocol.HTTPS);
            // apn was resolved by the static initializer, so it is set here for every client.
            clientConfiguration.setUserAgent(apn);

            // When a proxy object is given, all its fields are copied, even if the host is null;
            // only the log line above treats a null host as "No Proxy".
            if (proxy != null) {
                clientConfiguration.setProxyHost(proxy.getProxyHost());
                clientConfiguration.setProxyPort(proxy.getProxyPort());
                clientConfiguration.setProxyUsername(proxy.getProxyUsername());
                clientConfiguration.setProxyPassword(proxy.getProxyPassword());
                clientConfiguration.setProxyDomain(proxy.getProxyDomain());
                clientConfiguration.setProxyWorkstation(proxy.getProxyWorkstation());

            }

            if (isforEC2) {
                // Replaces any earlier EC2 client without shutting it down; an S3 client from
                // another connect call stays in place.
                amazonEC2Client = new AmazonEC2Client(awsCreds, clientConfiguration);
                // China regions use the *.amazonaws.com.cn endpoints
                try {
                    String regionName = credentials.getCloudRegion();
                    if (regionName != null && regionName.length() > 0 && regionName.startsWith("cn-")) {
                        chinaRegionName = regionName;
                        amazonEC2Client.setEndpoint("https://ec2." + regionName + ".amazonaws.com.cn");
                    }
                } catch (AmazonClientException e) {
                    logger.error("Failed to set endpoint for china regions ");
                }
                // setRegion has to run after the client exists, because it calls checkConnect and
                // may call getRegions on this client. An unknown region name throws
                // CloudComputeException, which leaves connect; the client stays assigned.
                if (credentials.getCloudRegion() != null && credentials.getCloudRegion().length() > 0) {
                    setRegion(credentials.getCloudRegion());
                }
            } else {
                // Replaces any earlier S3 client; the EC2 client from another connect call is left
                // alone.
                amazonS3Client = new AmazonS3Client(awsCreds, clientConfiguration);
                try {
                    String regionName = credentials.getCloudRegion();
                    // Unlike the EC2 branch, any cn- name here selects the single fixed cn-north-1
                    // S3 endpoint.
                    if (regionName != null && regionName.startsWith("cn-")) {
                        chinaRegionName = regionName;
                        amazonS3Client.setEndpoint("https://s3.cn-north-1.amazonaws.com.cn");
                    }
                } catch (AmazonClientException e) {
                    logger.error("Failed to set endpoint for china regions ");
                }
                if (credentials.getCloudRegion() != null && credentials.getCloudRegion().length() > 0) {
                    // setStorageRegion only acts on cn- names; for other regions the S3 client
                    // keeps its default.
                    setStorageRegion(credentials.getCloudRegion());
                }
                // Fetches the account id early for bucket naming. If this fails, userID keeps its
                // previous value, and getStorageBucketName retries the lookup the first time a
                // bucket name is needed.
                try {
                    userID = getUserId();
                } catch (CloudComputeException e) {
                    // ignored
                }
            }
        } catch (AmazonClientException e) {
            // Catches SDK errors raised while building the client or setting the endpoint or
            // region; the credentials and configuration fields are already set at this point.
            logger.error("Failed to connect to Amazon EC2 AWS, " + e.getMessage());
            // With no proxy the failure is final. With a proxy, the whole connect runs once more
            // without one, and any error from that second try is thrown, because its proxy is
            // null.
            if (proxy == null) {
                throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                        getServiceErrorCodeFromException(e));
            } else {
                logger.info("Failed to connect amazon with proxy. Try without proxy.");
                connect(credentials, null, isforEC2);
            }
        }
    }

    /**
     * Sends a single StartInstances request for all ids and returns true without waiting;
     * startInstance does the state polling.
     */
    private boolean startVMs(List<String> vmIds) throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();
        // The id list is converted to text once, for the log line.
        String vmsStr = vmIds.toString();
        try {
            logger.info("Start EC2 instance(s) " + vmsStr);

            StartInstancesRequest startInstancesRequest = new StartInstancesRequest();
            startInstancesRequest.setInstanceIds(vmIds);
            StartInstancesResult startInstancesResult = amazonEC2Client.startInstances(startInstancesRequest);
            logger.debug(startInstancesResult);
            return true;
        } catch (AmazonClientException e) {
            logger.error("Failed to start EC2 instance(s), " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }

    /**
     * Sends a single StopInstances request for all ids and returns true without waiting;
     * stopInstance does the state polling.
     */
    private boolean stopVMs(List<String> vmIds) throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();
        String vmsStr = vmIds.toString();
        try {
            logger.info("Stop EC2 instance(s) " + vmsStr);

            StopInstancesRequest stopInstancesRequest = new StopInstancesRequest();
            stopInstancesRequest.setInstanceIds(vmIds);
            StopInstancesResult stopInstancesResult = amazonEC2Client.stopInstances(stopInstancesRequest);
            logger.debug(stopInstancesResult);
            return true;
        } catch (AmazonClientException e) {
            logger.error("Failed to stop EC2 instance(s), " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }

    /**
     * get elastic Public IP address by instanceId.
     * 
     * @param request
     * @return PublicIps list
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public List<CloudIPAddress> getIPAddresses(CloudIPAddressRequest request) throws CloudNotAuthenticatedException,
            CloudComputeException {
        checkConnect();
        try {
            // If the request has no IP, the describe call lists every Elastic IP visible to these
            // credentials in the client's region, and the instance filter below then runs on the
            // client side.
            DescribeAddressesRequest addRequest = new DescribeAddressesRequest();
            if (request != null && request.getIpAddress() != null) {
                List<String> publicIps = new ArrayList<String>();
                publicIps.add(request.getIpAddress());
                addRequest.setPublicIps(publicIps);
            }
            DescribeAddressesResult result = amazonEC2Client.describeAddresses(addRequest);
            List<CloudIPAddress> addresses = new ArrayList<CloudIPAddress>();
            for (Address ip : result.getAddresses()) {
                // Instance filter: when the request has an instance id, unassociated addresses
                // (null instance id) and addresses bound to another instance are skipped. The ids
                // are compared ignoring case.
                if (request != null && request.getInstanceId() != null
                        && (ip.getInstanceId() == null || !ip.getInstanceId()
                                .equalsIgnoreCase(request.getInstanceId()))) {
                    continue;
                }
                CloudIPAddress address = new CloudIPAddress();
                address.setAllocationId(ip.getAllocationId());
                address.setAssociatedId(ip.getAssociationId());
                address.setInstanceId(ip.getInstanceId());
                address.setIp(ip.getPublicIp());
                addresses.add(address);
            }
            // Empty when nothing matches; callers check the size before reading element 0 as the
            // address.
            return addresses;
        } catch (AmazonClientException e) {
            logger.error("Failed to get IP address, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }

    /**
     * disassociate the elastic IP from old Instance Id.
     * 
     * @param request
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public boolean unassignIPAddresses(CloudIPAddressRequest request) throws CloudNotAuthenticatedException,
            CloudComputeException {
        checkConnect();
        try {
            // request must be non-null here, since its IP is read for the log line and the lookup.
            logger.info("Disassociate IP address " + request.getIpAddress());
            String associatedId = null;
            // The lookup uses the IP alone, so the instance filter in getIPAddresses does not
            // apply and the address is found whatever it is bound to.
            CloudIPAddressRequest addRequest = new CloudIPAddressRequest();
            addRequest.setIpAddress(request.getIpAddress());
            List<CloudIPAddress> addresses = getIPAddresses(addRequest);
            // If no address matches, associatedId stays null and is passed to the disassociate
            // request as is.
            if (addresses.size() > 0) {
                associatedId = addresses.get(0).getAssociatedId();
            }
            DisassociateAddressRequest unaddressRequest = new DisassociateAddressRequest();
            unaddressRequest.setAssociationId(associatedId);
            amazonEC2Client.disassociateAddress(unaddressRequest);
            return true;
        } catch (AmazonClientException e) {
            logger.error("Failed to disassociate IP address, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }

    /**
     * assign the elastic IP to a new Instance Id.
     * 
     * @param request
     * @return Associated Id
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public String assignIPAddress(CloudIPAddressRequest request) throws CloudNotAuthenticatedException,
            CloudComputeException {
        checkConnect();
        try {
            logger.info(String.format("Associate IP address %s to networkId %s with EC2 instance %s", request.getIpAddress(), request.getNetorkInterfaceId(), request.getInstanceId()));
            String allocationId = null;
            // The associate request names the address by its allocation id, not its public IP, so
            // the id is looked up first; an unknown IP leaves it null.
            CloudIPAddressRequest addRequest = new CloudIPAddressRequest();
            addRequest.setIpAddress(request.getIpAddress());
            List<CloudIPAddress> addresses = getIPAddresses(addRequest);
            if (addresses.size() > 0) {
                allocationId = addresses.get(0).getAllocationId();
            }
            AssociateAddressRequest addressRequest = new AssociateAddressRequest();
            addressRequest.setAllocationId(allocationId);
            // Allowing reassociation means an address already bound elsewhere is moved to this
            // interface instead of the call failing.
            addressRequest.setAllowReassociation(true);
            // The target is a network interface, not an instance; request.getInstanceId() only
            // appears in the log line above.
            addressRequest.setNetworkInterfaceId(request.getNetorkInterfaceId());
            
            AssociateAddressResult result = amazonEC2Client.associateAddress(addressRequest);
            // Returns the association id created by the service; unassignIPAddresses finds it
            // again later through getIPAddresses.
            return result.getAssociationId();
        } catch (AmazonClientException e) {
            logger.error("Failed to associate IP address, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }

    /**
     * Terminate (delete) an EC2 instance
     * 
     * @param request
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public boolean terminateInstance(CloudInstanceRequest request) throws CloudNotAuthenticatedException,
            CloudComputeException {
        checkConnect();
        try {
            logger.info("Delete EC2 instance " + request.getInstanceId());
            TerminateInstancesRequest terminateInstancesRequest = new TerminateInstancesRequest();
            // A one-element list, because the SDK request takes a list of ids.
            List<String> instanceIds = new ArrayList<String>();
            instanceIds.add(request.getInstanceId());
            terminateInstancesRequest.setInstanceIds(instanceIds);
            amazonEC2Client.terminateInstances(terminateInstancesRequest);
            // Without the wait flag, the method returns true as soon as the terminate request is
            // accepted.
            if (request.isWaitRequestComplete()) {
                logger.info(String.format("Check if state of EC2 instance %s is terminated.", request.getInstanceId()));
                // The target is terminated, which waitInstanceState exempts from its "shutting
                // down means missing" rule, so the wait keeps polling through shutting-down. A
                // timeout is only logged, and true is still returned.
                InstanceState stateTerminate = new InstanceState();
                stateTerminate.setName(InstanceStateName.Terminated);
                if (!waitInstanceState(request.getInstanceId(), stateTerminate, null, waitTimeout)) {
                    logger.error(String.format("State of EC2 instance %s is not terminated in %d seconds.",
                            request.getInstanceId(), maxWaitTimeoutInSeconds));
                }
            }
            return true;
        } catch (AmazonClientException e) {
            logger.error("Failed to delete EC2 instance, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }

    /**
     * Check if EC2 instance is alive
     * 
     * @param request
     * @param timeoutSeconds
     * @return
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public boolean isInstanceAlive(CloudInstanceRequest request, long timeoutSeconds)
            throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();
        try {
            logger.info(String.format("Check if EC2 instance %s is alive.", request.getInstanceId()));

            // No target state is given, so waitInstanceState compares the instance status check,
            // not the run state, with the name of SummaryStatus.Ok, ignoring case. timeoutSeconds
            // becomes milliseconds, e.g. 60 becomes 60000, and the wait loop raises it to at least
            // one interval.
            return waitInstanceState(request.getInstanceId(), null, SummaryStatus.Ok, timeoutSeconds * 1000);
        } catch (AmazonClientException e) {
            logger.error("Failed to check EC2 instance, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }

    /**
     * Set EC2 region by name
     * 
     * @param regionName
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public void setRegion(String regionName) throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();

        try {
            logger.debug("Set EC2 region to " + regionName);

            try {
                // Regions.fromName throws IllegalArgumentException for a name this SDK does not
                // know; control then goes to the endpoint lookup below.
                amazonEC2Client.setRegion(Region.getRegion(Regions.fromName(regionName)));
                cloudRegion = regionName;
            } catch (IllegalArgumentException e) {
                boolean bFound = false;
                // The fallback asks the service for its region list through the current client and
                // matches names exactly, case included. A match sets the raw endpoint instead of a
                // Region object.
                List<CloudRegion> regions = getRegions();
                for (CloudRegion region : regions) {
                    if (region.getName().equals(regionName)) {
                        amazonEC2Client.setEndpoint(region.getRegionEndpoint());
                        logger.info("Find region for name " + regionName + " and use endpoint instead.");
                        cloudRegion = regionName;
                        bFound = true;
                        break;
                    }
                }
                // Here a missing match is an error, unlike setStorageRegion, which only logs it;
                // cloudRegion keeps its earlier value.
                if (!bFound) {
                    logger.error("Failed to set region for name " + regionName, e);
                    logger.warn("try to find region again.");
                    throw new CloudComputeException(CloudManagerMessages.getResource("CLOUD_MANAGER_RES_AMAZON_ERROR_REGION_NOT_EXIST", regionName));
                }
            }
        } catch (AmazonClientException e) {
            logger.error("Failed to set EC2 region, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }

    /**
     * Set EC2 endPoint
     * 
     * @param endPoint
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public void setEndPoint(String endPoint) throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();
        try {
            logger.debug("Set EC2 endPoint to " + endPoint);
            // Only the endpoint changes; cloudRegion is not updated, so getUserId still uses the
            // last region name set.
            amazonEC2Client.setEndpoint(endPoint);
        } catch (AmazonClientException e) {
            logger.error("Failed to set EC2 endPoint, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }

    /**
     * Get EC2 images by Filter
     * 
     * @param filterList
     * @return CloudImage list
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public List<CloudImage> getCloudImages(List<ClouldImageFilter> filterList) throws CloudNotAuthenticatedException,
            CloudComputeException {
        checkConnect();
        try {
            logger.debug("Get EC2 images");

            DescribeImagesRequest describeImagesRequest = new DescribeImagesRequest();
            // A null filter list sends the describe call with no filters. Otherwise each
            // ClouldImageFilter's name and values are copied one to one into an SDK Filter.
            if (filterList != null) {
                List<Filter> filters = new ArrayList<Filter>();
                for (ClouldImageFilter f : filterList) {
                    Filter filter = new Filter();
                    filter.setName(f.getName());
                    filter.setValues(f.getValues());
                    filters.add(filter);
                }
                describeImagesRequest.setFilters(filters);
            }
            
            DescribeImagesResult describeImagesResult = amazonEC2Client.describeImages(describeImagesRequest);
            // null is returned only when the SDK result has no image list at all; a result with
            // zero images gives an empty list.
            if (describeImagesResult.getImages() != null) {
                List<CloudImage> imageList = new ArrayList<CloudImage>();
                for(Image image : describeImagesResult.getImages()) {
                	CloudImage i = new CloudImage();
                	i.setId(image.getImageId());
                	i.setName(image.getName());
                	i.setRootDeviceName(image.getRootDeviceName());
                	// The snapshot id comes from the block device mapping named like the root
                	// device; see getRootDeviceSnapshotId.
                	i.setRootDeviceSnapshotId(getRootDeviceSnapshotId(image));
                	imageList.add(i);
                }
                return imageList;
            } else {
                logger.debug(describeImagesResult);
            }
            return null;
        } catch (AmazonClientException e) {
            logger.error("Failed to get EC2 images, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }

	/**
	 * Scans the image's block device mappings for the one whose device name equals the root device
	 * name, and returns that mapping's EBS snapshot id. Returns null when no mapping matches, e.g.
	 * root /dev/xvda with mappings only for /dev/sdb and /dev/sdc.
	 */
	private String getRootDeviceSnapshotId(Image image) {
		for(BlockDeviceMapping bd: image.getBlockDeviceMappings()) {
			if (image.getRootDeviceName().equals(bd.getDeviceName())) {
				return bd.getEbs().getSnapshotId();
			}
		}
		return null;
	}
    
    /**
     * Get EC2 networks
     * 
     * @return CloudNetwork list
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public List<CloudNetwork> getCloudNetworks() throws CloudNotAuthenticatedException, CloudComputeException
    {
        checkConnect();
        try {
            logger.debug("Get all VPCs");
            // Unfiltered describe: every VPC in the client's current region is returned.
            DescribeVpcsResult describeVpcsResult = amazonEC2Client.describeVpcs();
            List<CloudNetwork> networkList = new ArrayList<CloudNetwork>();
            for (Vpc vpc : describeVpcsResult.getVpcs())
            {
                CloudNetwork network = new CloudNetwork();
                network.setId(vpc.getVpcId());
                
                String name  = vpc.getVpcId() + " (" + vpc.getCidrBlock() + ")";
                // getResourceName gives an empty string when there is no Name tag, so the name
                // then stays as id plus CIDR.
                String vpcName = getResourceName(vpc.getTags()); 
                if(vpcName!=null&&!vpcName.isEmpty()){
                	name = name + " | " +vpcName;
                }
                
                network.setName(name);
                networkList.add(network);
            }
            return networkList;
        } catch (AmazonClientException e) {
            logger.error("Failed to get all VPCs, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }
    
    /**
     * Get EC2 security group by sgId
     * 
     * @param sgId
     * @return CloudSecurityGroup
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public CloudSecurityGroup getSecurityGroup(String sgId) throws CloudNotAuthenticatedException, CloudComputeException
    {
        checkConnect();
        try {
            logger.info("Get security group " + sgId);
            DescribeSecurityGroupsRequest describeSecurityGroupsRequest = new DescribeSecurityGroupsRequest();
            List<String> groupIds = new ArrayList<String>();
            groupIds.add(sgId);
            // Asks for the one group by id; the loop below still compares each returned id with
            // sgId, ignoring case.
            describeSecurityGroupsRequest.setGroupIds(groupIds);
            DescribeSecurityGroupsResult result = amazonEC2Client.describeSecurityGroups(describeSecurityGroupsRequest);
            if (result != null) {
                for (SecurityGroup gp : result.getSecurityGroups()) {
                    if(gp.getGroupId().compareToIgnoreCase(sgId) == 0) {
                        CloudSecurityGroup group = new CloudSecurityGroup();
                        group.setDescription(gp.getDescription());
                        group.setGroupId(gp.getGroupId());
                        group.setGroupName(gp.getGroupName());
                        group.setOwnerId(gp.getOwnerId());
                        // The group's VPC id is stored as its network id, matching how
                        // getCloudNetworks sets network ids.
                        group.setNetworkId(gp.getVpcId());
                        return group;
                    }
                }
            }
           // Reached when no returned group matches; the method then returns null instead of
           // throwing.
           logger.error("There's no security group with ID " + sgId );
        } catch (AmazonClientException e) {
            logger.error("Failed to get security group, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
        return null;
    }
    
    
    /**
     * Get EC2 security groups
     * 
     * @return CloudSecurityGroup list
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public List<CloudSecurityGroup> getSecurityGroups() throws CloudNotAuthenticatedException, CloudComputeException
    {
        checkConnect();
        try {
            logger.debug("Get all security groups");
            List<CloudSecurityGroup> groups = new ArrayList<CloudSecurityGroup>();
            // Unfiltered describe, so groups from every VPC in the region come back, each with its
            // VPC id as network id. A null result gives an empty list.
            DescribeSecurityGroupsResult result = amazonEC2Client.describeSecurityGroups();
            if (result != null) {
                for (SecurityGroup gp : result.getSecurityGroups()) {
                    CloudSecurityGroup group = new CloudSecurityGroup();
                    group.setDescription(gp.getDescription());
                    group.setGroupId(gp.getGroupId());
                    group.setGroupName(gp.getGroupName());
                    group.setOwnerId(gp.getOwnerId());
                    group.setNetworkId(gp.getVpcId());
                    groups.add(group);
                }
            } 
            return groups;
        } catch (AmazonClientException e) {
            logger.error("Failed to get all security groups, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }
    
    /**
     * Get EC2 instance types
     * 
     * @return CloudInstanceType list
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public List<CloudInstanceType> getInstanceTypes() throws CloudNotAuthenticatedException, CloudComputeException
    {
        checkConnect();
        try {
            logger.debug("Get all instance types");
            List<CloudInstanceType> instanceTypes = new ArrayList<CloudInstanceType>();
            // Makes no service call: the list is the SDK's InstanceType constants in declaration
            // order, each turned into a string. The catch below covers the declared contract only.
            InstanceType[] types = InstanceType.values();
            for (InstanceType tp : types) {
                CloudInstanceType cit = new CloudInstanceType(tp.toString());
                instanceTypes.add(cit);
            }
            return instanceTypes;
        } catch (AmazonClientException e) {
            logger.error("Failed to get all instance types, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }
    
    /**
     * Get all EC2 regions
     * 
     * @return CloudRegion list
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public List<CloudRegion> getRegions() throws CloudNotAuthenticatedException, CloudComputeException
    {
        checkConnect();
        try {
            logger.debug("Get all regions");
            List<CloudRegion> regions = new ArrayList<CloudRegion>();
            DescribeRegionsResult result = amazonEC2Client.describeRegions();
            // Written with its full name because com.amazonaws.regions.Region is already imported
            // for setRegion.
            for (com.amazonaws.services.ec2.model.Region rgn : result.getRegions()) {
                // Each entry keeps the service endpoint, which setRegion, setStorageRegion and
                // getUserId use when Regions.fromName does not know the name.
                CloudRegion region = new CloudRegion(rgn.getRegionName(), rgn.getEndpoint());
                // Display name comes from the message resources, keyed by region name.
                String regionDisplayName = CloudManagerMessages.getAmazonRegionDisplayName(rgn.getRegionName());
                region.setRegionDisplayName(regionDisplayName);
                regions.add(region);
            }
            return regions;
        } catch (AmazonClientException e) {
            logger.error("Failed to get all regions, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }

    /**
     * Get the disk device name which is not occupied
     * 
     * 
     * @return
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    private List<String> getAvailableDeviceNames(String instanceId) throws CloudNotAuthenticatedException,
            CloudComputeException {
        // The candidates are /dev/sda1 followed by xvdf..xvdz (21 names), 22 in all. The xvd names
        // have no /dev/ prefix, so one of them is removed only when a mapping uses that exact
        // form.
        List<String> device = new ArrayList<String>();
        device.add("/dev/sda1");
        for (char i = 'f'; i <= 'z'; i++) {
            device.add(String.format("xvd%c", i));
        }
        try {
            // getInstance loads full disk detail, so this costs one describe-instances call plus
            // one describe-volumes call, with retries, for each attached disk.
            CloudInstance instance = getInstance(instanceId);
            for (CloudBlockDeviceMapping mapping : instance.getBlockMapping()) {
                // List.remove(Object) drops the first equal string; a mapped name that is not a
                // candidate, e.g. /dev/sdb, changes nothing.
                device.remove(mapping.getDeviceName());
            }
        } catch (CloudNotAuthenticatedException | CloudComputeException e) {
            logger.error("Failed to get available devices, " + e.getMessage());
            throw e;
        }
        logger.info(String.format("The EC2 instance %s has available devices %s.", instanceId, device.toString()));
        // Empty only when all 22 candidates are mapped; attachCloudDisk uses element 0 as the
        // device name.
        if (device.isEmpty()) {
            String msg = CloudManagerMessages.getResource(CloudManagerMessages.CLOUD_MANAGER_RES_AMAZON_ERROR_ATTACH_NO_DEVICE,
                    instanceId);
            throw new CloudComputeException(msg);
        }
        return device;
    }

    /**
     * Get EC2 region's availability zones
     * 
     * @return CloudAvailabilityZone list
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public List<CloudAvailabilityZone> getAvailabilityZones() throws CloudNotAuthenticatedException,
            CloudComputeException {

        checkConnect();
        try {
            logger.debug("Get all availability zones");

            List<CloudAvailabilityZone> zones = new ArrayList<CloudAvailabilityZone>();
            // Unfiltered describe, which returns the zones of the region the client is set to at
            // this moment.
            DescribeAvailabilityZonesResult result = amazonEC2Client.describeAvailabilityZones();
            for (AvailabilityZone azone : result.getAvailabilityZones()) {
                CloudAvailabilityZone zone = new CloudAvailabilityZone();
                zone.setZoneName(azone.getZoneName());
                zone.setRegionName(azone.getRegionName());
                zone.setState(azone.getState());
                zones.add(zone);
            }
            return zones;
        } catch (AmazonClientException e) {
            logger.error("Failed to get all availability zones, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }

    /**
     * get the status of a EC2 instance
     * 
     * @param instanceId
     * @return CloudInstanceStatus
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException 
     */
    public CloudInstanceStatus getInstanceStatus(String instanceId) throws CloudNotAuthenticatedException,
            CloudComputeException {
        checkConnect();

        try {
            logger.info("Get status of EC2 instance " + instanceId);

            DescribeInstanceStatusRequest describeInstanceStatusRequest = new DescribeInstanceStatusRequest();
            List<String> instanceIds = new ArrayList<String>();
            instanceIds.add(instanceId);
            // IncludeAllInstances makes the service report instances that are not running as well,
            // so the wait loops can see stopped and pending states too.
            describeInstanceStatusRequest.setIncludeAllInstances(true);
            describeInstanceStatusRequest.setInstanceIds(instanceIds);
            DescribeInstanceStatusResult result = amazonEC2Client
                    .describeInstanceStatus(describeInstanceStatusRequest);
            for (InstanceStatus stat : result.getInstanceStatuses()) {
                // Entries are matched by id ignoring case; any other entry is skipped.
                if (stat.getInstanceId().compareToIgnoreCase(instanceId) != 0) {
                    continue;
                }

                CloudInstanceStatus status = new CloudInstanceStatus();
                status.setAvailabilityZone(stat.getAvailabilityZone());
                status.setInstanceId(stat.getInstanceId());
                // The run state name and the two status-check summaries are stored as strings,
                // e.g. "running", "ok", "initializing"; the wait loops compare them ignoring case.
                status.setInstanceState(stat.getInstanceState().getName());
                status.setInstanceStatus(stat.getInstanceStatus().getStatus());
                status.setSystemStatus(stat.getSystemStatus().getStatus());
                logger.info(String.format("State: %s, instance status %s, system status %s",
                        status.getInstanceState(), status.getInstanceStatus(), status.getSystemStatus()));
                return status;
            }
            // Reached when no entry matches. The error code UDPVSB.CLOUDVMMISSING makes the wait
            // loops rethrow instead of polling again.
            logger.info("The EC2 instance " + instanceId + " does not exist.");
            throw new CloudComputeException(CloudManagerMessages.getResource(CloudManagerMessages.CLOUD_MANAGER_RES_AMAZON_ERROR_EC2_INSTANCE_NOT_EXIST, instanceId),
            		"UDPVSB.CLOUDVMMISSING");
        } catch (AmazonClientException e) {
            logger.error("Failed to get status of EC2 instance, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }


    /**
     * Get information of an EBS volume
     * 
     * @param volumeId
     * @return
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public CloudDisk getCloudDisk(String volumeId) throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();
        // Up to 12 attempts with a 5 s pause after each failure, so a lasting error takes about 60
        // s plus call time before the last exception is thrown.
        int i = 0;
        int retryTimes = 12;
        AmazonClientException ex = null;
        // Post-increment: i is 1..12 inside the body, so the log line numbers the attempts from 1.
        while(i++ < retryTimes){
        	try{
	            logger.debug("Get EBS volume " + volumeId);
	
	            CloudDisk disk = new CloudDisk();
	            DescribeVolumesRequest describeVolumesRequest = new DescribeVolumesRequest();
	            List<String> volumeIds = new ArrayList<String>();
	            volumeIds.add(volumeId);
	            describeVolumesRequest.setVolumeIds(volumeIds);
	            DescribeVolumesResult result = amazonEC2Client.describeVolumes(describeVolumesRequest);
	            // If several volumes came back, the last one's fields win. With none, an empty
	            // CloudDisk with no fields set is returned rather than an error.
	            for (Volume volume : result.getVolumes()) {
	                disk.setAvailabilityZone(volume.getAvailabilityZone());
	                disk.setEncrypted(volume.isEncrypted());
	                disk.setIops(volume.getIops());
	                disk.setSize(volume.getSize());
	                disk.setVolumeId(volume.getVolumeId());
	                disk.setVolumeType(volume.getVolumeType());
	                disk.setSnapshotId(volume.getSnapshotId());
	                // Name tag value, or an empty string when the volume has no Name tag.
	                disk.setDiskName(getResourceName(volume.getTags()));
	                // The tag map is set only when the volume has a tag list; otherwise it stays
	                // at CloudDisk's default.
	                if(volume.getTags()!=null){
	                	Map<String,String> tagMap=new HashMap<String,String>();
	    	            for(Tag tag:volume.getTags()){
	    	            	tagMap.put(tag.getKey(), tag.getValue());
	    	            }
	    	            disk.setTagMap(tagMap);
	                }
	            }
	            return disk;
	        } catch (AmazonClientException e) {
	        	ex = e;
	        	// Pause between attempts; an interrupt during the sleep is logged, and the loop
	        	// goes on.
	        	try {
					Thread.sleep(5000);
				} catch (Exception e1) {
					logger.error("An error occurred while sleeping thread!");
				}
	            logger.error("Failed to get EBS volume, " + e.getMessage() + ". Try it again " + i);
	        }
        }
        // Reached only after 12 failures; ex holds the last exception, so its message and service
        // error code are the ones reported.
        throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(ex),
        		getServiceErrorCodeFromException(ex));
    }

    /**
     * Copies an SDK Instance into a CloudInstance. The single private IP, public IP and subnet id
     * are each wrapped in a one-element list, which holds null when the instance has no such
     * value. When loadDiskDetailInfo is set, each block device mapping calls getCloudDisk, with
     * its 12-try retry, to fill size, snapshot, name and tags; getInstances passes false and so
     * makes no volume calls.
     */
    private CloudInstance transformInstanceInfo(Instance ins, boolean loadDiskDetailInfo) throws CloudNotAuthenticatedException,
            CloudComputeException
    {
        CloudInstance instance = new CloudInstance();
        instance.setAvailabilityZone(ins.getPlacement().getAvailabilityZone());
        instance.setImageId(ins.getImageId());
        instance.setInstanceId(ins.getInstanceId());
        instance.setKernelId(ins.getKernelId());
        instance.setLaunchTime(ins.getLaunchTime());
        instance.setPlatform(ins.getPlatform());
        instance.setRamdiskId(ins.getRamdiskId());
        instance.setArchitecture(ins.getArchitecture());
        instance.setInstanceType(ins.getInstanceType());
        ArrayList<String> privateIp = new ArrayList<String>();
        privateIp.add(ins.getPrivateIpAddress());
        ArrayList<String> publicIp = new ArrayList<String>();
        publicIp.add(ins.getPublicIpAddress());
        ArrayList<String> subnetIp = new ArrayList<String>();
        subnetIp.add(ins.getSubnetId());
        instance.setPrivateIpAddress(privateIp);
        instance.setPublicIpAddress(publicIp);
        instance.setSubnetId(subnetIp);
        instance.setPrivateDnsName(ins.getPrivateDnsName());
        instance.setPublicDnsName(ins.getPublicDnsName());
        instance.setVpcId(ins.getVpcId());
        instance.setRootDeviceName(ins.getRootDeviceName());
        instance.setRootDeviceType(ins.getRootDeviceType());
        // Security groups are kept as ids only; names and descriptions are dropped.
        if(ins.getSecurityGroups()!=null){
        	List<String>groups=new ArrayList<String>();
        	for(GroupIdentifier group:ins.getSecurityGroups()){
        		groups.add(group.getGroupId());
        	}
        	instance.setSecurityGroups(groups);
        }
        if (ins.getNetworkInterfaces()!=null){
        	List<CloudNetworkInterface> networkInterfaces =new ArrayList<CloudNetworkInterface>();
        	// Each interface records its subnet, primary private IP, attachment id, device index
        	// and group ids. networkId holds the network interface id, not a VPC id, and
        	// startInstance and assignCloudSecurityGroup read it that way.
        	for(int i=0;i<ins.getNetworkInterfaces().size();i++){
        		InstanceNetworkInterface instanceNetworkInterface = ins.getNetworkInterfaces().get(i);
        		CloudNetworkInterface networkInterface = new CloudNetworkInterface();
        		networkInterface.setNetworkId(instanceNetworkInterface.getNetworkInterfaceId());
        		networkInterface.setSubnetId(instanceNetworkInterface.getSubnetId());
        		networkInterface.setPrivateIp(instanceNetworkInterface.getPrivateIpAddress());
        		// The attachment id is what detachNetworkInterface needs, and the device index
        		// shows the interface's slot on the instance.
        		networkInterface.setAttachmentId(instanceNetworkInterface.getAttachment().getAttachmentId());
        		networkInterface.setDeviceIndex(instanceNetworkInterface.getAttachment().getDeviceIndex());
        		List<String>groups=new ArrayList<String>();
        		for(GroupIdentifier group:instanceNetworkInterface.getGroups()){
            		groups.add(group.getGroupId());
            	}
        		networkInterface.setGroups(groups);
        		networkInterfaces.add(networkInterface);
        	}
        	instance.setNetworkInterfaces(networkInterfaces);
        }
    
        // State codes 0 and 16 map to Running, 64 to Stopping, 80 to Stopped,
        // everything else to Terminated
        CloudInstanceState instState = CloudInstanceState.Terminated;
        if (ins.getState().getCode() == 0 || ins.getState().getCode() == 16) {
            instState = CloudInstanceState.Running;
        } else if (ins.getState().getCode() == 64) {
            instState = CloudInstanceState.Stopping;
        } else if (ins.getState().getCode() == 80) {
            instState = CloudInstanceState.Stopped;
        }
        instance.setState(instState);

        List<CloudBlockDeviceMapping> blockMapping = new ArrayList<CloudBlockDeviceMapping>();
        instance.setBlockMapping(blockMapping);

        // Each mapping's volume id is read from its EBS part, and the device name is kept as the
        // service reports it, e.g. "/dev/sda1" or "/dev/xvdf".
        for (InstanceBlockDeviceMapping block : ins.getBlockDeviceMappings()) {
            CloudBlockDeviceMapping devicemapping = new CloudBlockDeviceMapping();
            devicemapping.setDeviceName(block.getDeviceName());
            devicemapping.setVolumeId(block.getEbs().getVolumeId());
            if (loadDiskDetailInfo) {
                // One describe-volumes call per disk; a failing volume retries inside getCloudDisk
                // before the exception leaves this method.
                CloudDisk disk = getCloudDisk(devicemapping.getVolumeId());
                devicemapping.setVolumeSize(disk.getSize().intValue());
                devicemapping.setSnapshotId(disk.getSnapshotId());
                devicemapping.setName(disk.getDiskName());
                devicemapping.setTagMap(disk.getTagMap());
            }
            instance.getBlockMapping().add(devicemapping);
        }
        
        // Instance name is the Name tag, or an empty string when there is none.
        instance.setInstanceName(getResourceName(ins.getTags()));
        return instance;
    }
    
    /**
     * Returns the value of the first tag whose key is "Name", ignoring case, or an empty string
     * for a null list or when no such tag exists. Example: tags [Env=test, name=web] give "web".
     */
    private String getResourceName(List<Tag> tags)
    {
        if (tags != null)
        {
            for(Tag tag:tags)
            {
                if(tag.getKey().equalsIgnoreCase("Name"))
                {
                    return tag.getValue();
                }
            }
        }

        return "";
    }

     /**
     * Get information of EC2 instance
     * 
     * @param instanceId
     * @return CloudInstance
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public CloudInstance getInstance(String instanceId) throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();
        try {
            logger.debug("Get EC2 instance " + instanceId);

            DescribeInstancesRequest describeInstancesRequest = new DescribeInstancesRequest();
            List<String> instanceIds = new ArrayList<String>();
            instanceIds.add(instanceId);
            // The id list has one entry; the loops below still compare each returned id with it,
            // ignoring case.
            describeInstancesRequest.setInstanceIds(instanceIds);
            DescribeInstancesResult result = amazonEC2Client.describeInstances(describeInstancesRequest);

            for (Reservation res : result.getReservations()) {
                for (Instance ins : res.getInstances()) {
                    if (ins.getInstanceId().compareToIgnoreCase(instanceId) != 0) {
                        continue;
                    }
                    // Full detail mode: one extra describe-volumes call per attached disk.
                    CloudInstance instance = transformInstanceInfo(ins, true);
                    return instance;
                }
            }
        } catch (AmazonClientException e) {
            logger.error("Failed to get EC2 instance, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
        // null when no reservation holds the id.
        return null;
    }
    
    /**
     * Get EC2 instances
     * 
     * @return CloudInstance list
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public List<CloudInstance> getInstances() throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();
        try {
            logger.debug("Get all EC2 instances");

            List<CloudInstance> instances = new ArrayList<CloudInstance>();
            // Unfiltered describe over all reservations, in summary mode, so block mappings carry
            // only device names and volume ids, with no per-disk calls.
            DescribeInstancesResult result = amazonEC2Client.describeInstances();
            for (Reservation res : result.getReservations()) {
                for (Instance ins : res.getInstances()) {                    
                	instances.add(transformInstanceInfo(ins, false));
                }
            }           
            return instances;
        } catch (AmazonClientException e) {
            logger.error("Failed to get EC2 instances, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }

    /**
     * Attach an EBS volume to EC2 instance
     * 
     * @param request
     * @return CloudDisk
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public CloudDisk attachCloudDisk(CloudDiskRequest request) throws CloudNotAuthenticatedException,
            CloudComputeException {
        checkConnect();
        try {
            // Takes the first free name from getAvailableDeviceNames: /dev/sda1 if no mapping uses
            // that name, otherwise the first unmapped xvdf..xvdz.
            List<String> availableDevice = getAvailableDeviceNames(request.getInstanceId());
            String msg;
            // Volume-level state string for an attached volume ("in-use"); it is also set on the
            // returned disk.
            String attachedState = VolumeState.InUse.toString();

            AttachVolumeRequest attachVolumeRequest = new AttachVolumeRequest();
            attachVolumeRequest.setInstanceId(request.getInstanceId());
            attachVolumeRequest.setVolumeId(request.getVolumeId());
            attachVolumeRequest.setDevice(availableDevice.get(0));
            logger.info(String.format("Attach EBS volume %s to EC2 instance %s at device %s", request.getVolumeId(),
                    request.getInstanceId(), attachVolumeRequest.getDevice()));
            AttachVolumeResult result = amazonEC2Client.attachVolume(attachVolumeRequest);
            logger.info(String.format("Check if state of EBS volume %s is in-use.", request.getVolumeId()));

            // Two waits in a row: first the volume-level state, then the attachment status seen
            // from the instance's block mappings. Each gets the full waitTimeout, so together they
            // can take about twice 300 s.
            if (!waitVolumeState(request.getVolumeId(), attachedState, waitTimeout)) {
                logger.error(String.format("State of EBS volume %s is not in-use in %d seconds.", request.getVolumeId(),
                        maxWaitTimeoutInSeconds));
                msg = CloudManagerMessages.getResource(CloudManagerMessages.CLOUD_MANAGER_RES_AMAZON_ERROR_EBS_VOLUME_NOT_ATTACHED,
                        request.getVolumeId(), request.getInstanceId(), maxWaitTimeoutInSeconds);
                throw new CloudComputeException(msg);
            }

            logger.info(String.format("Check if status of EBS volume %s is attached for EC2 instance %s.",
                    request.getVolumeId(), request.getInstanceId()));

            // getVolumeStatus reports "detached" while the instance does not list the volume yet,
            // so this loop keeps polling until the mapping appears as attached.
            if (!waitVolumeStatus(request.getInstanceId(), request.getVolumeId(),
                    AttachmentStatus.Attached.toString(), waitTimeout)) {
                logger.error(String.format("Status of EBS volume %s is not attached in %d seconds.",
                        request.getVolumeId(), maxWaitTimeoutInSeconds));
                msg = CloudManagerMessages.getResource(CloudManagerMessages.CLOUD_MANAGER_RES_AMAZON_ERROR_EBS_VOLUME_NOT_ATTACHED,
                        request.getVolumeId(), request.getInstanceId(), maxWaitTimeoutInSeconds);
                throw new CloudComputeException(msg);
            }
            logger.info(String.format("EBS volume %s is successfully attached to EC2 instance %s at device %s",
                    request.getVolumeId(), request.getInstanceId(), attachVolumeRequest.getDevice()));

            CloudDisk disk = new CloudDisk();
            // The returned disk has only the device, state and volume id; size, type and zone are
            // not filled here.
            disk.setDevice(result.getAttachment().getDevice());
            disk.setState(attachedState);
            disk.setVolumeId(request.getVolumeId());
            return disk;
        } catch (AmazonClientException e) {
            logger.error("Failed to attach EBS volume, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }

    /**
     * Detach an EBS volume from EC2 instance
     * 
     * @param request
     * @return true or false
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    private Boolean detachDisk(CloudDiskRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        try {
            String instanceId = request.getInstanceId();
            // force is passed on as a Boolean; detachCloudDisk may have switched it to TRUE before
            // calling this method.
            Boolean force = request.getForce();
            String volumeId = request.getVolumeId();
            DetachVolumeRequest detachVolumeRequest = new DetachVolumeRequest();
            // A null or empty instance id is left out of the request, so the service detaches the
            // volume from whichever instance holds it.
            if (instanceId != null && !instanceId.isEmpty()) {
                detachVolumeRequest.setInstanceId(instanceId);
            }
            detachVolumeRequest.setVolumeId(volumeId);
            detachVolumeRequest.setForce(force);
            amazonEC2Client.detachVolume(detachVolumeRequest);
            return true;
        } catch (AmazonClientException e) {
            logger.error("Failed to detach EBS volume, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }

    /**
     * attach Network Interface to EC2.
     * 
     * @param request network interface id, instance id and device index (0,1,2...)
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public Boolean attachNetworkInterface(CloudNetworkRequest request)
            throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();
        try {
            // The request carries the interface id, the instance id and the device index; all
            // three are sent as given.
            logger.info(String.format("Attach network interface id %s to %s.",request.getNetworkInterfaceId(), request.getInstanceId()));

            AttachNetworkInterfaceRequest attachNetworkRequest = new AttachNetworkInterfaceRequest();

            attachNetworkRequest.setInstanceId(request.getInstanceId());
            attachNetworkRequest.setNetworkInterfaceId(request.getNetworkInterfaceId());
            // The device index comes from the caller, e.g. 1 for a second interface; it picks the
            // interface's slot on the instance.
            attachNetworkRequest.setDeviceIndex(request.getDeviceIndex());

            AttachNetworkInterfaceResult attachNetworkInterfaceResult = amazonEC2Client
                    .attachNetworkInterface(attachNetworkRequest);

            logger.info("Attached id: " + attachNetworkInterfaceResult.getAttachmentId());
            logger.debug(attachNetworkInterfaceResult);
            // Returns true once the service accepts the request; the attachment id is only logged
            // and is not kept.
            return true;
        } catch (AmazonClientException e) {
            logger.error("Fail to attach NetworkInterface, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }

    /**
     * detach Network Interface from EC2.
     * 
     * @param request attachment id and force flag
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public Boolean detachNetworkInterface(CloudNetworkRequest request)
            throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();
        try {
            logger.info(String.format("Detach network interface id %s.", request.getAttachmentId()));

            DetachNetworkInterfaceRequest detachNetworkRequest = new DetachNetworkInterfaceRequest();

            // Detach works on the attachment id, not the interface id; transformInstanceInfo
            // stores that id in CloudNetworkInterface.attachmentId.
            detachNetworkRequest.setAttachmentId(request.getAttachmentId());
            // The force flag is passed on from the request as it is.
            detachNetworkRequest.setForce(request.getForce());

            amazonEC2Client.detachNetworkInterface(detachNetworkRequest);
            logger.debug("detachNetworkInterface");
            return true;
        } catch (AmazonClientException e) {
            logger.error("Fail to detach Network Interface, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }
    
    /**
     * delete Network Interface of EC2.
     * 
     * @param request network interface id
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public Boolean deleteNetworkInterface(CloudNetworkRequest request)
            throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();
        try {
            logger.info(String.format("Delete network interface id %s.", request.getNetworkInterfaceId()));
            
            DeleteNetworkInterfaceRequest deleteNetworkInterfaceRequest = new DeleteNetworkInterfaceRequest();
            
            // Deletion names the interface itself by its id.
            deleteNetworkInterfaceRequest.setNetworkInterfaceId(request.getNetworkInterfaceId());
            
            amazonEC2Client.deleteNetworkInterface(deleteNetworkInterfaceRequest);
            logger.debug("deleteNetworkInterface");
            return true;
        } catch (AmazonClientException e) {
            logger.error("Fail to delete Network Interface, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }

    /**
     * create Network Interface in EC2.
     * 
     * @param request security groups, private IP addresses and subnet id
     * @return id of the new network interface
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public String createNetworkInterface(CloudNetworkRequest request)
            throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();        
        try {
            logger.info("Create EC2 network interface ");
            
            CreateNetworkInterfaceRequest createNetworkInterfaceRequest = new CreateNetworkInterfaceRequest();
            // Security group ids go into the request as given.
            createNetworkInterfaceRequest.setGroups(request.getGroups());
            
            List<PrivateIpAddressSpecification> privateIpAddresses=new ArrayList<PrivateIpAddressSpecification>();            
            if (request.getPrivateIpAddresses()!=null){
            	for (int i=0; i<request.getPrivateIpAddresses().size();i++){
            		PrivateIpAddressSpecification privateIpAddressSpecification = new PrivateIpAddressSpecification();
            		
            		privateIpAddressSpecification.setPrimary(i == 0);
            		privateIpAddressSpecification.setPrivateIpAddress(request.getPrivateIpAddresses().get(i));
            		privateIpAddresses.add(privateIpAddressSpecification);
            		
            	}
            } else {
            	// With no address list the request is still sent, with an empty address list.
            	logger.error("No private IP is specified ");
            }
            
            createNetworkInterfaceRequest.setPrivateIpAddresses(privateIpAddresses);

            createNetworkInterfaceRequest.setSubnetId(request.getSubnetId());

            CreateNetworkInterfaceResult result = amazonEC2Client.createNetworkInterface(createNetworkInterfaceRequest);

            logger.info(String.format("EC2 network interface %s is created successfully.",result.getNetworkInterface()
                    .getNetworkInterfaceId()));
            // The returned id is what attachNetworkInterface and assignIPAddress take as the
            // network interface id.
            return result.getNetworkInterface().getNetworkInterfaceId();
        } catch (AmazonClientException e) {
            logger.error("Failed to create EC2 network interface, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }

    /**
     * assign a secondary private IP address to a networkInterface .
     * 
     * @param request network interface id
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public void assignPrivateIpAddresses(CloudNetworkRequest request) throws CloudNotAuthenticatedException,
            CloudComputeException {
        checkConnect();        
        try {
            logger.info("Assign Private Ip Address ");

            AssignPrivateIpAddressesRequest assignPrivateIpAddressesRequest = new AssignPrivateIpAddressesRequest();

            assignPrivateIpAddressesRequest.setNetworkInterfaceId(request.getNetworkInterfaceId());
            // Asks for exactly one secondary address; no specific IP is passed, so the service
            // picks it.
            assignPrivateIpAddressesRequest.setSecondaryPrivateIpAddressCount(1);

            amazonEC2Client.assignPrivateIpAddresses(assignPrivateIpAddressesRequest);
        } catch (AmazonClientException e) {
            logger.error("Failed to assign Private IpAddressed, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }

    /**
     * Wait until the instance is running and its status checks are no longer initializing.
     * 
     * @param instanceId
     * @return true if the instance is ready, false on timeout or when interrupted
     * @throws CloudComputeException
     */
    public boolean waitInstanceStatusChecks(String instanceId) throws CloudComputeException{
    	// The budget is the waitTimeout field, raised to at least one interval; with the defaults
    	// this polls at most 150 times, 2 s apart.
    	long wait_timeout = waitTimeout;
        if (wait_timeout < waitInterval) {
            wait_timeout = waitInterval;
        }
        boolean waited = false;
    	InstanceState stateRunning = new InstanceState();
    	// Built only to get the "running" name string used in the comparison below.
    	stateRunning.setName(InstanceStateName.Running);
        while(wait_timeout > 0L)
        {
            try {
				// One getInstanceStatus call per poll; a not-found result carries
				// UDPVSB.CLOUDVMMISSING and is rethrown below.
				CloudInstanceStatus insStatus = getInstanceStatus(instanceId);
				// Terminated or shutting-down can never become ready, so the wait stops at once
				// with the same error code as a missing instance; the catch below sees that code
				// and rethrows.
				if(insStatus.getInstanceState().equals(InstanceStateName.Terminated.toString())|| 
						insStatus.getInstanceState().equals(InstanceStateName.ShuttingDown.toString())){
					throw new CloudComputeException(CloudManagerMessages.getResource(CloudManagerMessages.CLOUD_MANAGER_RES_AMAZON_ERROR_EC2_INSTANCE_NOT_EXIST, instanceId),
	                		"UDPVSB.CLOUDVMMISSING");
				}
				// Ready means running with neither status check still "initializing". Any other
				// check value, including an impaired one, counts as ready.
				if(insStatus.getInstanceState().compareToIgnoreCase(stateRunning.getName()) == 0 &&
						insStatus.getSystemStatus().compareToIgnoreCase("initializing") != 0 &&
						insStatus.getInstanceStatus().compareToIgnoreCase("initializing") != 0 ){
					waited=true;
					break;
				}
			} catch(CloudComputeException cce){
				// Any other compute error, such as a failed describe call, is logged, and the loop
				// polls again.
				logger.error("waitInstanceState, "+ cce.getMessage());
				if (cce.getErrorCode() != null && cce.getErrorCode().equalsIgnoreCase("UDPVSB.CLOUDVMMISSING"))
                {
                    throw cce;
                }
			} catch (CloudNotAuthenticatedException e) {
				// Not-authenticated is wrapped into a compute error because this method declares
				// only CloudComputeException.
				throw new CloudComputeException(e.getMessage());
			}
			// The budget shrinks by one interval per poll, whatever the status call cost, so the
			// real time spent can exceed the nominal timeout.
			wait_timeout -= waitInterval;
            try {
                Thread.sleep(waitInterval);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and leaves the loop; the method then returns false
                // unless readiness was already seen.
                Thread.currentThread().interrupt();
                break;
            }
        }
        return waited;
    }
    
    /**
     * Wait until the instance reaches the given state, or the given instance status when no state is given.
     * 
     * @param instanceId
     * @return true if reached, false on timeout or when interrupted
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    private Boolean waitInstanceState(String instanceId, InstanceState state, SummaryStatus status, long timeout) throws CloudNotAuthenticatedException,
            CloudComputeException {
        // A timeout below one interval is raised to one interval, so at least one poll always
        // happens, even for 0.
        long wait_timeout = timeout;
        if (wait_timeout < waitInterval) {
            wait_timeout = waitInterval;
        }
        boolean waited = false;
        while (wait_timeout > 0L) {
            try {
                CloudInstanceStatus insStatus = getInstanceStatus(instanceId);
                // With a target state: terminated or shutting-down counts as a missing instance
                // unless the target is terminated, and success is a case-insensitive name match,
                // e.g. target "stopped" matches reported "stopped".
                if(state != null) {
                    if((insStatus.getInstanceState().equals(InstanceStateName.Terminated.toString())|| 
                            insStatus.getInstanceState().equals(InstanceStateName.ShuttingDown.toString())) 
                            && (!state.getName().equals(InstanceStateName.Terminated.toString())) ) {
                        throw new CloudComputeException(CloudManagerMessages.getResource(CloudManagerMessages.CLOUD_MANAGER_RES_AMAZON_ERROR_EC2_INSTANCE_NOT_EXIST, instanceId),
                                "UDPVSB.CLOUDVMMISSING");
                    } else if(insStatus.getInstanceState().compareToIgnoreCase(state.getName()) == 0) {
                        waited = true;
                        break;
                    }
                } else if(status != null) {
                    // With no state, the instance status check is compared with the enum
                    // constant's name, e.g. Ok matches "ok". If state and status are both null,
                    // nothing can match, and the loop polls until the timeout.
                    if(insStatus.getInstanceStatus().compareToIgnoreCase(status.name()) == 0) {
                        waited = true;
                        break;
                    }
                }
            } catch(CloudComputeException cce) {
                // Other compute errors are retried on the next poll;
                // CloudNotAuthenticatedException is not caught and leaves the method.
                logger.error("waitInstanceState, "+ cce.getMessage());
                if (cce.getErrorCode() != null && cce.getErrorCode().equalsIgnoreCase("UDPVSB.CLOUDVMMISSING")) {
                    throw cce;
                }
            }
            // The budget counts whole intervals only, so a 300000 ms timeout allows 150 polls.
            wait_timeout -= waitInterval;
            try {
                Thread.sleep(waitInterval);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return waited;
    }

    /**
     * Start an instance.
     * Assume instance and elasticIP are in same EC2 Location
     * @param request
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public boolean startInstance(CloudInstanceRequest request) throws CloudNotAuthenticatedException,
            CloudComputeException {
        checkConnect();
        try {
            logger.info("Start EC2 instance " + request.getInstanceId());
            // Becomes false only when the requested IP is already the instance's first Elastic IP.
            boolean needChangeIP=true;
                
            CloudIPAddressRequest checkRequest = new CloudIPAddressRequest();
            checkRequest.setInstanceId(request.getInstanceId());
            
            // Returns only the addresses now bound to this instance; element 0 is taken as its
            // Elastic IP.
            List<CloudIPAddress> addresses = getIPAddresses(checkRequest);
            
            if (addresses.size()>0){
            	if (request.getIp()!=null && request.getIp().length()>4 && request.getIp().equalsIgnoreCase(addresses.get(0).getIp())){
            		// no need to change elasticIP
            		logger.info(String.format("The elasticIP %s in EC2 instance %s have no change", request.getIp(),
                          request.getInstanceId()));
            		needChangeIP=false;
            	} else {
                	// Any other bound address is released first. This also happens when no new IP
                	// is requested, so starting without an IP leaves the instance with no Elastic
                	// IP.
                	String associatedId=addresses.get(0).getAssociatedId();
                    
                    DisassociateAddressRequest unaddressRequest = new DisassociateAddressRequest();
                    unaddressRequest.setAssociationId(associatedId);
                    logger.info(String.format("Disassociate elasticIP with associatedId %s in EC2 instance %s", associatedId,
                                request.getInstanceId()));
                    amazonEC2Client.disassociateAddress(unaddressRequest);
            	}
            }
            
            
            // The new IP is bound to the instance's first network interface. With no interfaces,
            // the interface id in the request stays unset.
            if (request.getIp()!=null && request.getIp().length()>4 && needChangeIP){
                CloudIPAddressRequest  addRequest =new CloudIPAddressRequest();
                addRequest.setInstanceId(request.getInstanceId());
                addRequest.setIpAddress(request.getIp());
                // Full-detail lookup, so each attached disk costs one more describe-volumes call.
                CloudInstance instance = getInstance(request.getInstanceId());
                if(instance.getNetworkInterfaces()!=null && instance.getNetworkInterfaces().size()>0){
                	String firstNetworkInterfaceId = instance.getNetworkInterfaces().get(0).getNetworkId();
                	addRequest.setNetorkInterfaceId(firstNetworkInterfaceId);
            		logger.info(String.format("The first NetworkInterface %s",firstNetworkInterfaceId));
            	}
                
            	// assignIPAddress allows reassociation, so an IP now held by another instance is
            	// moved to this one.
            	assignIPAddress(addRequest);
            
            }

            InstanceState stateRunning = new InstanceState();
            stateRunning.setName(InstanceStateName.Running);
            
            InstanceState statePending = new InstanceState();
            statePending.setName(InstanceStateName.Pending);
            
            // The status is read after the IP work. Pending or running skips the start request;
            // any other state sends StartInstances.
            CloudInstanceStatus currentState = getInstanceStatus(request.getInstanceId());
            
            if(currentState.getInstanceState().equalsIgnoreCase(stateRunning.getName())||
            		currentState.getInstanceState().equalsIgnoreCase(statePending.getName())){
            	logger.info("instance is already running no need to start it.");
            }else{
            	List<String> instanceIds = new ArrayList<String>();
                instanceIds.add(request.getInstanceId());
                startVMs(instanceIds);
            }

            if (request.isWaitRequestComplete()) {
                logger.info(String.format("Check if state of EC2 instance %s is running.", request.getInstanceId()));
                // Unlike terminateInstance, a timeout here throws, after the IP changes and the
                // start request have already gone out.
                if (!waitInstanceState(request.getInstanceId(), stateRunning, null, waitTimeout)) {
                    logger.error(String.format("State of EC2 instance %s is not running in %d seconds.",
                            request.getInstanceId(), maxWaitTimeoutInSeconds));
                    String msg = CloudManagerMessages.getResource(
                            CloudManagerMessages.CLOUD_MANAGER_RES_AMAZON_ERROR_EC2_INSTANCE_NOT_STARTED, request.getInstanceId(),
                            maxWaitTimeoutInSeconds);
                    throw new CloudComputeException(msg);
                }
            }
            logger.info(String.format("EC2 instance %s is started successfully.", request.getInstanceId()));
            return true;
        } catch (AmazonClientException e) {
            logger.error("Failed to start EC2 instance, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }
  
    /**
     * Stop an instance
     * 
     * @param request instance id; wait until request complete, otherwise just submit the request
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public boolean stopInstance(CloudInstanceRequest request) throws CloudNotAuthenticatedException,
            CloudComputeException {
        checkConnect();
        try {
            logger.info("Stop EC2 instance " + request.getInstanceId());

            InstanceState stateStopping = new InstanceState();
            stateStopping.setName(InstanceStateName.Stopping);
            InstanceState stateStopped = new InstanceState();
            stateStopped.setName(InstanceStateName.Stopped);
            
            // A missing instance throws here, before any request is sent.
            CloudInstanceStatus currentState = getInstanceStatus(request.getInstanceId());
            
            // Stopping or stopped instances get no new stop request, so a repeated call only
            // waits.
            if(currentState.getInstanceState().equalsIgnoreCase(stateStopping.getName())||
            		currentState.getInstanceState().equalsIgnoreCase(stateStopped.getName())){
            	logger.info("instance is not running no need to stop it.");
            }else{
            	List<String> instanceIds = new ArrayList<String>();
                instanceIds.add(request.getInstanceId());
                stopVMs(instanceIds);
            }

            if (request.isWaitRequestComplete()) {
                logger.info(String.format("Check if state of EC2 instance %s is stopped.", request.getInstanceId()));
                // A timeout throws CloudComputeException; the stop request, if one was sent, is
                // not withdrawn.
                if (!waitInstanceState(request.getInstanceId(), stateStopped, null, waitTimeout)) {
                    logger.error(String.format("State of EC2 instance %s is not stopped in %d seconds.",
                            request.getInstanceId(), maxWaitTimeoutInSeconds));
                    String msg = CloudManagerMessages.getResource(CloudManagerMessages.CLOUD_MANAGER_RES_AMAZON_ERROR_EC2_INSTANCE_NOT_STOPPED,
                            request.getInstanceId(), maxWaitTimeoutInSeconds);
                    throw new CloudComputeException(msg);
                }
            }
            logger.info(String.format("EC2 instance %s is stopped successfully.", request.getInstanceId()));
            return true;
        } catch (AmazonClientException e) {
            logger.error("Failed to stop EC2 instance, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }
  
    /**
     * Create a new EC2 instance.
     * 
     * @param instance
     * @param startInstance
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public CloudInstance createCloudInstance(CloudInstance instance, boolean startInstance)
            throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();
        try {
            logger.info(String.format("Create EC2 instance %s, type %s, AMI %s ", instance.getInstanceName(),
                    instance.getInstanceType(), instance.getImageId()));
            RunInstancesRequest runInstancesRequest = new RunInstancesRequest();
            // Exactly one instance per call; its id is read from the first entry of the
            // reservation below.
            runInstancesRequest.setMaxCount(1);
            runInstancesRequest.setMinCount(1);
            runInstancesRequest.setImageId(instance.getImageId());
            runInstancesRequest.setInstanceType(instance.getInstanceType());
            if (instance.getKernelId() != null) {
                runInstancesRequest.setKernelId(instance.getKernelId());
            }
            // When interfaces are given, each gets a spec with device index equal to its list
            // position (0 for the first) and delete-on-termination on. Subnet and security groups
            // are then set per interface, not on the request.
            if(instance.getNetworkInterfaces()!=null){
            	List<InstanceNetworkInterfaceSpecification> networkList=new ArrayList<InstanceNetworkInterfaceSpecification>();
           	    for(int i=0;i<instance.getNetworkInterfaces().size();i++){
           	     	CloudNetworkInterface networkInterface = instance.getNetworkInterfaces().get(i);
           	    	InstanceNetworkInterfaceSpecification instanceNetworkInterfaceSpecification = new InstanceNetworkInterfaceSpecification();
           	    	instanceNetworkInterfaceSpecification.setAssociatePublicIpAddress(networkInterface.isAssignPublicIp());
           	    	instanceNetworkInterfaceSpecification.setDeviceIndex(i);
           	    	instanceNetworkInterfaceSpecification.setSubnetId(networkInterface.getSubnetId());
           	    	// Interface groups are copied only when the instance-level group list is
           	    	// non-null, but the list sent is the interface's own.
           	    	if(instance.getSecurityGroups()!=null){
           	    		instanceNetworkInterfaceSpecification.setGroups(networkInterface.getGroups());
           	    	}
           	    	instanceNetworkInterfaceSpecification.setDeleteOnTermination(true);
           	    	if(networkInterface.getPrivateIp()!=null){
           	    		instanceNetworkInterfaceSpecification.setPrivateIpAddress(networkInterface.getPrivateIp());
           	    	}
           	    	networkList.add(instanceNetworkInterfaceSpecification);
           	    }
            	runInstancesRequest.setNetworkInterfaces(networkList);
            } else {
            	// Without interfaces, only the first subnet id in the list is used, and the
            	// instance-level groups go on the request.
            	if ((instance.getSubnetId() != null) && (instance.getSubnetId().size()>0)) {
                   runInstancesRequest.setSubnetId(instance.getSubnetId().get(0));
                }
                if(instance.getSecurityGroups()!=null){
                	runInstancesRequest.setSecurityGroupIds(instance.getSecurityGroups());
                }
            }
            
            if (instance.getBlockMapping() != null) {
            	List<BlockDeviceMapping> blockDeviceMappingList = new ArrayList<BlockDeviceMapping>();
            	for (int i=0;i<instance.getBlockMapping().size();i++){
                    CloudBlockDeviceMapping disk = instance.getBlockMapping().get(i);
                    BlockDeviceMapping blockDeviceMapping = new BlockDeviceMapping();
                    String deviceName = disk.getDeviceName();
                    // A disk without a name gets one by list position from deviceNameMap: position
                    // 0 uses key 1 (/dev/sdb), position 25 uses key 26 (/dev/xvdb), and positions
                    // past 49 find no entry and get null.
                    if(deviceName==null){
                    	deviceName = deviceNameMap.get(i + 1);
                    }
                    blockDeviceMapping.setDeviceName(deviceName);
                    EbsBlockDevice ebsBlockDevice = new EbsBlockDevice();
                    // Every disk is deleted together with the instance; no snapshot id is set
                    // here, only type and size.
                    ebsBlockDevice.setDeleteOnTermination(true);
                    ebsBlockDevice.setVolumeType(disk.getVolumeType());
                    // The cast narrows the size to the int the SDK request takes, in GiB.
                    ebsBlockDevice.setVolumeSize((int)disk.getVolumeSize());
                    
                    blockDeviceMapping.setEbs(ebsBlockDevice);
                    blockDeviceMappingList.add(blockDeviceMapping);
            	}

                runInstancesRequest.setBlockDeviceMappings(blockDeviceMappingList);
            }
            RunInstancesResult result = amazonEC2Client.runInstances(runInstancesRequest);
            // Stays empty if the reservation holds no instance; the later tag and describe calls
            // then get an empty id.
            String instanceId = "";
            if (result.getReservation().getInstances().size() > 0) {
                instanceId =result.getReservation().getInstances().get(0).getInstanceId();
            }
            // Tag failures are logged inside setResourceName and setResourceDesc and do not stop
            // the creation.
            if (instance.getInstanceName() != null) {
                setResourceName(instanceId, instance.getInstanceName());
            }
            if (instance.getInstanceDesc() != null) {
                setResourceDesc(instanceId, instance.getInstanceDesc());
            }
            // With startInstance false, the new instance is waited into running and then stopped
            // with a full wait; with true, the method does not wait.
            if (!startInstance) {
                logger.info(String.format("Check if state of EC2 instance %s is running.", instanceId));
                InstanceState state = new InstanceState();
                state.setName(InstanceStateName.Running);

                if (!waitInstanceState(instanceId, state, null, waitTimeout)) {
                    logger.error(String.format("State of EC2 instance %s is not running in %d seconds.", instanceId,
                            maxWaitTimeoutInSeconds));
                    String msg = CloudManagerMessages.getResource(
                            CloudManagerMessages.CLOUD_MANAGER_RES_AMAZON_ERROR_EC2_INSTANCE_NOT_STARTED, instanceId,
                            maxWaitTimeoutInSeconds);
                    throw new CloudComputeException(msg);
                }

                // stop the new VM
                CloudInstanceRequest stopRequest = new CloudInstanceRequest();
                // The stop request waits for stopped, so a stop timeout here throws out of
                // createCloudInstance after the instance already exists.
                stopRequest.setInstanceId(instanceId);
                stopRequest.setWaitRequestComplete(true);
                stopInstance(stopRequest);
            }
            logger.info(String.format("EC2 instance with ID %s is created successfully.", instanceId));
            
                       
            // Reads the instance again with full disk detail, so the result shows the service's
            // view, including assigned IPs and volume ids; null if the id is not found.
            return getInstance(instanceId);
        } catch (AmazonClientException e) {
            logger.error("Failed to create EC2 instance, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }
    /**
     * Adds a Name tag to a resource. null, empty and whitespace-only names are skipped, and SDK
     * errors are logged as warnings instead of thrown, so tagging never fails the caller's
     * operation.
     */
    public void setResourceName(String resourceId, String name){
        if(name ==null||name.equals("")||name.trim().equals("")){
            return;
        }
        try{
            addTag(resourceId, "Name", name);
        }catch(AmazonClientException e){
            String msg = String.format("Failed to add tag [Key:Name, Value:%s] for the resource %s", name, resourceId);
            logger.warn(msg+e.getLocalizedMessage());
        }
    }
    /**
     * Adds a Description tag to a resource. null, empty and whitespace-only text is skipped, and
     * SDK errors are logged as warnings instead of thrown.
     */
    private void setResourceDesc(String resourceId, String desc){
        if(desc ==null||desc.equals("")||desc.trim().equals("")){
            return;
        }
        try{
            addTag(resourceId, "Description", desc);
        }catch(AmazonClientException e){
            String msg = String.format("Failed to add tag [Key:Description, Value:%s] for the resource %s", desc, resourceId);
            logger.warn(msg+e.getLocalizedMessage());
        }
    }
    
    /**
     * Sends one CreateTags call with a single key/value pair for one resource; a tag with the same
     * key is overwritten by the service. SDK errors leave this method for the caller to handle.
     */
    private void addTag(String resourceId, String key, String value){
        CreateTagsRequest createTagsRequest = new CreateTagsRequest();
                
        List<Tag> tags = new ArrayList<Tag>();
        Tag tag = new Tag();
        tag.setKey(key);
        tag.setValue(value);
        tags.add(tag);
        createTagsRequest.setTags(tags);
        
        List<String> resources = new ArrayList<String>();
        resources.add(resourceId);
        createTagsRequest.setResources(resources);

        amazonEC2Client.createTags(createTagsRequest);
    }
    
    /**
     * Marks a volume attached to an instance for deletion when that instance terminates. The
     * device name must match the one the volume is attached at; attachVolume calls this right
     * after its attach request.
     */
    private Boolean setVolumeDeleteOnTerminate(String instanceId, String volumeId,String deviceName) throws CloudNotAuthenticatedException, CloudComputeException{
        try{
            ModifyInstanceAttributeRequest modifyInstanceAttributeRequest = new ModifyInstanceAttributeRequest();
            modifyInstanceAttributeRequest.setInstanceId(instanceId);
            List<InstanceBlockDeviceMappingSpecification> blockDeviceMappings = new ArrayList<InstanceBlockDeviceMappingSpecification>();
            InstanceBlockDeviceMappingSpecification mapping = new InstanceBlockDeviceMappingSpecification();
            EbsInstanceBlockDeviceSpecification ebs = new EbsInstanceBlockDeviceSpecification();
            ebs.setVolumeId(volumeId);
            ebs.setDeleteOnTermination(true);
            mapping.setDeviceName(deviceName);
            mapping.setEbs(ebs);
            blockDeviceMappings.add(mapping);
            modifyInstanceAttributeRequest.setBlockDeviceMappings(blockDeviceMappings);
            amazonEC2Client.modifyInstanceAttribute(modifyInstanceAttributeRequest);
            return true;
        } catch (AmazonClientException e) {
            logger.error("setVolumeDeleteOnTerminate, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }
       
    
  

    /**
     * Detach an EBS volume from an instance
     * 
     * @param request volume id, instance id and force flag
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public Boolean detachCloudDisk(CloudDiskRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();
        try {
            String instanceId = request.getInstanceId();
            String volumeId = request.getVolumeId();
            Boolean force = request.getForce();
            
            // force.toString() needs a non-null force flag on the request.
            logger.info(String.format("Detach EBS volume %s, EC2 instance %s, isForce %s.", volumeId, instanceId == null ? "null" : instanceId,
                    force.toString()));
            // A volume that is already available returns true at once, with no detach call. This
            // includes a volume the service does not list, which getVolumeState reports as
            // available.
            String state = getVolumeState(volumeId);
            if (state.compareToIgnoreCase(VolumeState.Available.toString()) == 0) {
                logger.info(String.format("The state of EBS volume %s is already available.", volumeId));
                return true;
            }
            boolean result = false;
            if (force) {
                result = detachDisk(request);
            } else {
                // The non-forced path reads the attachment status from the instance. While
                // attaching or detaching, the request switches to a forced detach, and TRUE stays
                // set on the caller's request object.
                String status = getVolumeStatus(instanceId, volumeId);
                if (status.compareToIgnoreCase(AttachmentStatus.Detaching.toString()) != 0 &&
                        status.compareToIgnoreCase(AttachmentStatus.Attaching.toString()) != 0) {
                    result = detachDisk(request);
                } else {
                    logger.info(String.format("The state of EBS volume %s is %s, change to Force detach.", volumeId,
                            status));
                    request.setForce(Boolean.TRUE);
                    result = detachDisk(request);
                }
            }
            logger.info(String.format("Check if state of EBS volume %s is available.", volumeId));
            // On every path, success requires the volume to reach available within waitTimeout;
            // otherwise CloudComputeException is thrown, even though the detach request was
            // accepted.
            if (!waitVolumeState(volumeId, VolumeState.Available.toString(), waitTimeout)) {

                logger.error(String.format("State of EBS volume %s is not available in %d seconds.",
                        request.getVolumeId(), maxWaitTimeoutInSeconds));
                String msg = CloudManagerMessages.getResource(CloudManagerMessages.CLOUD_MANAGER_RES_AMAZON_ERROR_EBS_VOLUME_NOT_DETACHED,
                        volumeId, maxWaitTimeoutInSeconds);
                throw new CloudComputeException(msg);
            }
            logger.info(String.format("EBS volume %s is successfully detached.", volumeId));
            return result;
        } catch (AmazonClientException e) {
            logger.error("Failed to detach EBS volume, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }
    
    /**
     * Delete an EBS volume
     * 
     * @param volumeId
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public void deleteCloudDisk(String volumeId) throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();
        try {
            logger.info("Delete EBS volume " + volumeId);
            DeleteVolumeRequest deleteVolumeRequest = new DeleteVolumeRequest(volumeId);
            amazonEC2Client.deleteVolume(deleteVolumeRequest);
        } catch (AmazonClientException e) {
            String errCode = getServiceErrorCodeFromException(e);
            // A volume that is already gone counts as deleted, so repeated deletes return quietly.
            if (errCode.equalsIgnoreCase("InvalidVolume.NotFound")) {
                return;
            }

            logger.error("Failed to delete EBS volume, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e), errCode);
        }
    }

    /**
     * Wait until the attachment status of the volume on the instance equals the given status.
     * 
     * @param instanceId
     * @return true if reached, false on timeout or when interrupted
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    private Boolean waitVolumeStatus(String instanceId, String volumeId, String status, long timeout)
            throws CloudNotAuthenticatedException, CloudComputeException {
        long wait_timeout = timeout;
        if (wait_timeout < waitInterval) {
            wait_timeout = waitInterval;
        }
        boolean waited = false;
        try {
            // Polls getVolumeStatus. A CloudComputeException from it propagates; an unwrapped
            // AmazonClientException ends the wait with false.
            while (wait_timeout > 0) {
                if (status.compareToIgnoreCase(getVolumeStatus(instanceId, volumeId)) == 0) {
                    waited = true;
                    break;
                }
                wait_timeout -= waitInterval;
                try {
                    Thread.sleep(waitInterval);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        } catch (AmazonClientException e) {
            logger.error("waitVolumeStatus, " + e.getMessage());
            return false;
        }
        return waited;
    }
    
    /**
     * Get the volume status from an Instance which describes the attached relationship
     * 
     * @param instanceId
     * @param volumeId
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public String getVolumeStatus(String instanceId, String volumeId) throws CloudNotAuthenticatedException,
            CloudComputeException {
        checkConnect();
        try {
            DescribeInstancesRequest describeInstancesRequest = new DescribeInstancesRequest();
            List<String> instanceIds = new ArrayList<String>();
            instanceIds.add(instanceId);
            describeInstancesRequest.setInstanceIds(instanceIds);
            DescribeInstancesResult result = amazonEC2Client.describeInstances(describeInstancesRequest);
            for (Reservation reser : result.getReservations()) {
                for (Instance ins : reser.getInstances()) {
                    // instanceId must be non-null, since the comparison is called on it.
                    if (instanceId.compareToIgnoreCase(ins.getInstanceId()) != 0) {
                        continue;
                    }
                    for (InstanceBlockDeviceMapping mapping : ins.getBlockDeviceMappings()) {
                        // Returns the attachment status of the mapping that holds this volume,
                        // e.g. "attaching", "attached" or "detaching".
                        if (volumeId.compareToIgnoreCase(mapping.getEbs().getVolumeId()) == 0) {
                            return mapping.getEbs().getStatus();
                        }
                    }
                }
            }
            logger.info(String.format("Could not get status of volume %s from instance %s, return Detached.",
                    volumeId, instanceId));
            // A volume not mapped on the instance is reported as detached instead of raising an
            // error; attachCloudDisk keeps polling on it, and detachCloudDisk takes the normal
            // detach path.
            return AttachmentStatus.Detached.toString();
        } catch (AmazonClientException e) {
            logger.error("getVolumeStatus, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }
    
    /**
     * Returns the volume's state string, e.g. "creating", "available" or "in-use". A result
     * without the id counts as available; detachCloudDisk reads that as already detached, and
     * waitVolumeState as reached. Service errors become CloudComputeException.
     */
    public String getVolumeState(String volumeId) throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();
        try {
            DescribeVolumesRequest describeVolumesRequest = new DescribeVolumesRequest();
            List<String> volumeIds = new ArrayList<String>();
            volumeIds.add(volumeId);
            describeVolumesRequest.setVolumeIds(volumeIds);
            DescribeVolumesResult result = amazonEC2Client.describeVolumes(describeVolumesRequest);
            for (Volume volume : result.getVolumes()) {
                if (volumeId.compareToIgnoreCase(volume.getVolumeId()) == 0) {
                    return volume.getState();
                }
            }
            logger.info("The EBS volume " + volumeId + " does not exist.");
            return VolumeState.Available.toString();
        } catch (AmazonClientException e) {
            logger.error("getVolumeState, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }

    /**
     * Get the state of a snapshot
     * 
     * @param snapshotId
     * @return snapshotState
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    private String getSnapshotState(String snapshotId) throws CloudNotAuthenticatedException, CloudComputeException {
        try {
            // Starts as "creating" (a VolumeState string) and is returned when the snapshot is
            // missing from the result, which is neither pending nor completed, so a wait keeps
            // polling.
            String state = VolumeState.Creating.toString();
            DescribeSnapshotsRequest describeSnapshotRequest = new DescribeSnapshotsRequest();
            List<String> snapshotIds = new ArrayList<String>();
            snapshotIds.add(snapshotId);
            describeSnapshotRequest.setSnapshotIds(snapshotIds);
            DescribeSnapshotsResult result = amazonEC2Client.describeSnapshots(describeSnapshotRequest);

            for (Snapshot snapshot : result.getSnapshots()) {
                if (snapshot.getSnapshotId().compareToIgnoreCase(snapshotId) == 0) {
                    state = snapshot.getState();
                    break;
                }
            }
            System.out.println("The snapshot id is " + snapshotId + ", state is " + state);
            return state;
        } catch (AmazonClientException e) {
            logger.error("getSnapshotState, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }
    
    /**
     * @param snapshotId
     * @return true if the state (or completed) is reached, false on timeout or when interrupted
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    private boolean waitSnapshotState(String snapshotId, String state, long timeout)
            throws CloudNotAuthenticatedException, CloudComputeException {
        long wait_timeout = timeout;
        if (wait_timeout < waitInterval) {
            wait_timeout = waitInterval;
        }
        boolean waited = false;
        try {
            while (wait_timeout > 0L) {
                String curState = getSnapshotState(snapshotId);
                // Completed always ends the wait, so a wait for pending also succeeds once the
                // snapshot has finished.
                if (state.equalsIgnoreCase(curState)||
                		curState.equalsIgnoreCase(SnapshotState.Completed.toString())) {
                    waited = true;
                    break;
                }
                wait_timeout -= waitInterval;
                try {
                    Thread.sleep(waitInterval);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                logger.info("Wait status " + snapshotId + state);
            }
        } catch (AmazonClientException e) {
            logger.error("waitSnapshotState, " + e.getMessage());
            return false;
        }
        return waited;
    }
    
    /**
     * @param volumeId
     * @return true if the state is reached, false on timeout or when interrupted
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    private boolean waitVolumeState(String volumeId, String state, long timeout) throws CloudNotAuthenticatedException,
            CloudComputeException {
        long wait_timeout = timeout;
        if (wait_timeout < waitInterval) {
            wait_timeout = waitInterval;
        }
        boolean waited = false;
        try {
            while (wait_timeout > 0) {
                // Compared ignoring case; getVolumeState reports a missing volume as available, so
                // a wait for available also ends when the volume is gone.
                if (state.compareToIgnoreCase(getVolumeState(volumeId)) == 0) {
                    waited = true;
                    break;
                }
                wait_timeout -= waitInterval;
                try {
                    Thread.sleep(waitInterval);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        } catch (AmazonClientException e) {
            logger.error("waitVolumeState, " + e.getMessage());
            return false;
        }
        return waited;
    }

    /**
     * Delete EBS snapshot
     * 
     * @param request
     * @return true or false
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public Boolean deleteCloudDiskSnapshot(CloudSnapshotRequest request) throws CloudNotAuthenticatedException,
            CloudComputeException {
        checkConnect();
        try {
            logger.info("Delete snapshot " + request.getSnapshotId());
            DeleteSnapshotRequest deleteSnapshotRequest = new DeleteSnapshotRequest();
            deleteSnapshotRequest.setSnapshotId(request.getSnapshotId());
            amazonEC2Client.deleteSnapshot(deleteSnapshotRequest);
        } catch (AmazonClientException e) {
            String errCode = getServiceErrorCodeFromException(e);
            // A snapshot that is already gone counts as deleted, so the method returns true either
            // way.
            if (errCode.equalsIgnoreCase("InvalidSnapshot.NotFound")) {
                return true;
            }

            logger.error("Failed to delete snapshot, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e), errCode);
        }
        return true;
    }
    
    /**
     * Get EBS snapshot by snapshotId
     * 
     * @param request
     * @return snapshot
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public CloudSnapshot getSnapshot(CloudSnapshotRequest request) throws CloudNotAuthenticatedException,
    CloudComputeException {
        try {
            CloudSnapshot snapshot = new CloudSnapshot();
            DescribeSnapshotsRequest describeSnapshotsRequest = new DescribeSnapshotsRequest();
            List<String> snapshotIds = new ArrayList<String>();
            snapshotIds.add(request.getSnapshotId());
            describeSnapshotsRequest.setSnapshotIds(snapshotIds);
            DescribeSnapshotsResult result = amazonEC2Client.describeSnapshots(describeSnapshotsRequest);
            // Returns the first snapshot in the result. With none, an empty CloudSnapshot is
            // returned instead of null or an error.
            for (Snapshot snap : result.getSnapshots()) {
                snapshot.setDescription(snap.getDescription());
                snapshot.setId(snap.getSnapshotId());
                snapshot.setState(snap.getState());
                snapshot.setVolumeId(snap.getVolumeId());
                snapshot.setVolumeSize(snap.getVolumeSize());
                snapshot.setName(getResourceName(snap.getTags())); 
                snapshot.setProgress(snap.getProgress());
                return snapshot;
            }
            return snapshot;
        } catch (AmazonClientException e) {
            String errCode = getServiceErrorCodeFromException(e);
            logger.error("getSnapshot, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e), errCode);
        }
    }
    
    /**
     * Get EBS snapshots
     * if the parameter requests is null or empty, it will get all the snapshots.
     * @param requests
     * @return snapshot list
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public List<CloudSnapshot> getSnapshots(List<CloudSnapshotRequest> requests) throws CloudNotAuthenticatedException, CloudComputeException {
        try {

        	DescribeSnapshotsResult result = null;
        	// A null or empty request list describes snapshots with no id filter. Otherwise all
        	// requested ids go into one call, and duplicates are sent as they are.
        	if(requests!=null&&requests.size()>0){
        		   DescribeSnapshotsRequest describeSnapshotsRequest = new DescribeSnapshotsRequest();
        		   List<String> snapshotIds = new ArrayList<String>();
        		   for(CloudSnapshotRequest request:requests){
        			   snapshotIds.add(request.getSnapshotId());
        		   }
        		   describeSnapshotsRequest.setSnapshotIds(snapshotIds);
        		   result = amazonEC2Client.describeSnapshots(describeSnapshotsRequest);
        	}else{
        		result = amazonEC2Client.describeSnapshots();
        	}
            List<CloudSnapshot> snapshots = new ArrayList<CloudSnapshot>();
            for (Snapshot snap : result.getSnapshots()) {
                CloudSnapshot snapshot = new CloudSnapshot();
                snapshot.setDescription(snap.getDescription());
                snapshot.setId(snap.getSnapshotId());
                snapshot.setVolumeId(snap.getVolumeId());
                snapshot.setVolumeSize(snap.getVolumeSize());
                snapshot.setState(snap.getState());
                snapshot.setName(getResourceName(snap.getTags()));
                snapshot.setProgress(snap.getProgress());
                snapshots.add(snapshot);
            }
            return snapshots;
        } catch (AmazonClientException e) {
            String errCode = getServiceErrorCodeFromException(e);
            // When the service reports InvalidSnapshot.NotFound, the method returns null instead
            // of a list, even if other ids in the batch exist.
            if (errCode.equalsIgnoreCase("InvalidSnapshot.NotFound")) {
                return null;
            }
            logger.error("getSnapshots, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e), errCode);
        }
    }
    
    /**
     * create a new CloudDiskSnapshot
     * 
     * @param request
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException 
     */
    public CloudSnapshot createCloudDiskSnapshot(CloudSnapshotRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();
        try {
            logger.info(String.format("Create snapshot %s from EBS volume %s.", request.getName(),
                    request.getVolumeId()));
            CreateSnapshotRequest createSnapshotRequest = new CreateSnapshotRequest();
            if (request.getDescription() != null) {
                createSnapshotRequest.setDescription(request.getDescription());
            }
            createSnapshotRequest.setVolumeId(request.getVolumeId());
            CreateSnapshotResult result = amazonEC2Client.createSnapshot(createSnapshotRequest);
            
            // The name goes into a Name tag; tag failures are only logged.
            if (request.getName() != null) {
                setResourceName(result.getSnapshot().getSnapshotId(), request.getName());
            }
            
            CloudSnapshot snapshot = new CloudSnapshot();
            snapshot.setDescription(request.getDescription());
            snapshot.setVolumeId(request.getVolumeId());
            // The starting fields come from the create response; the state may be changed below
            // once a wait succeeds.
            snapshot.setEncrypted(result.getSnapshot().getEncrypted());
            snapshot.setState(result.getSnapshot().getState());
            snapshot.setVolumeSize(result.getSnapshot().getVolumeSize());
            snapshot.setId(result.getSnapshot().getSnapshotId());
            snapshot.setName(request.getName());
            
            // With the wait flag the snapshot is polled until completed; without it, until pending
            // or completed. A timeout is only logged, and the state from the create response is
            // kept.
            if (request.isWaitToCompleted()) {
                logger.info(String.format("Check if state of snapshot %s is completed.", snapshot.getId()));
                if (!waitSnapshotState(snapshot.getId(), SnapshotState.Completed.toString(), waitTimeout)) {
                    logger.error(String.format("State of snapshot %s is not completed in %d seconds.",
                            snapshot.getId(), maxWaitTimeoutInSeconds));
                }else{
                	logger.info(String.format("State of snapshot %s is completed.", snapshot.getId()));
                	snapshot.setState(SnapshotState.Completed.toString());
                }
            } else {
            	logger.info(String.format("Check if state of snapshot %s is pending.", snapshot.getId()));
            	if (!waitSnapshotState(snapshot.getId(), SnapshotState.Pending.toString(), waitTimeout)) {
                    logger.error(String.format("State of snapshot %s is not pending in %d seconds.",
                            snapshot.getId(), maxWaitTimeoutInSeconds));
                }else{
                	logger.info(String.format("State of snapshot %s is pending.", snapshot.getId()));
                	snapshot.setState(SnapshotState.Pending.toString());
                }
            }
            logger.info(String.format("Snapshot %s is successfully created.", snapshot.getId()));
            return snapshot;
        } catch (AmazonClientException e) {
            logger.error("Failed to create snapshot, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }
    
    /**
     * create a new CloudDisk
     * 
     * @param parameter
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public CloudDisk createCloudDisk(CloudDisk parameter) throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();
        try {
            String available_state = VolumeState.Available.toString();
            CreateVolumeRequest createVolumeRequest = new CreateVolumeRequest();
            createVolumeRequest.setAvailabilityZone(parameter.getAvailabilityZone());
            createVolumeRequest.setEncrypted(parameter.getEncrypted());
            createVolumeRequest.setKmsKeyId(parameter.getKmsKeyId());
             // The size may be raised below before it is sent, and the final value is what the
             // returned disk reports; io1 and the HDD types read it as an int.
             Integer diskSize = parameter.getSize();

            createVolumeRequest.setSnapshotId(parameter.getSnapshotId());
            createVolumeRequest.setVolumeType(parameter.getVolumeType());

            if (parameter.getVolumeType() != null) {
                // io1 sizes are raised to at least 4 GiB. IOPS is size × ratio, with the ratio
                // clamped to 1..30 and the product to 100..20000. Example: 10 GiB at ratio 50
                // gives 10 × 30 = 300; 2 GiB at ratio 10 gives 4 × 10 = 40, raised to 100.
                if (parameter.getVolumeType().equalsIgnoreCase("io1")) {
                    //	The MAX Iops/volume size Ratio is 30:1
                    if (diskSize < 4) {
                        diskSize = 4;
                    }
                    int iopsRatio = parameter.getIopsRatio();
                    if (iopsRatio < 1) {
                        iopsRatio = 1;
                    }
                    if (iopsRatio > 30) {
                        iopsRatio = 30;
                    }

                    int iops = diskSize * iopsRatio;
                    if (iops < 100) {
                        iops = 100;
                    } else if (iops > 20000) {
                        iops = 20000;
                    }
                    createVolumeRequest.setIops(iops);
                }  else if (parameter.getVolumeType().equalsIgnoreCase(VOLUME_TYPE_THROUGHPUT_OPTIMIZED_HDD) || 
                		parameter.getVolumeType().equalsIgnoreCase(VOLUME_TYPE_COLD_HDD)) {
                	// Throughput-optimized and cold HDD volumes are raised to at least 500 GiB,
                	// e.g. a 100 GiB request becomes 500; other types keep the given size.
                	if (diskSize < 500) {
                        diskSize = 500;
                    }
                }
            }
            createVolumeRequest.setSize(diskSize);
            String msg = String.format("Create EBS volume %s, zone %s, type %s, snapshot %s, size %s GiB",
                    parameter.getDiskName(), parameter.getAvailabilityZone(), parameter.getVolumeType(),
                    parameter.getSnapshotId(), createVolumeRequest.getSize().toString());
            logger.info(msg);
            CreateVolumeResult result = amazonEC2Client.createVolume(createVolumeRequest);
            // The returned disk starts as a copy of the caller's parameter and then takes the new
            // volume id.
            CloudDisk disk = new CloudDisk(parameter);
            disk.setVolumeId(result.getVolume().getVolumeId());

            logger.info(String.format("Check if state of EBS volume %s is available.", disk.getVolumeId()));

            // Waits only when the create response is not already available. A timeout is only
            // logged, and the disk is still reported as available below.
            if (available_state.compareToIgnoreCase(result.getVolume().getState()) != 0) {
                if (!waitVolumeState(disk.getVolumeId(),
                        available_state, waitTimeout)) {
                    logger.error(String.format("State of EBS volume %s is not available in %d seconds.",
                            disk.getVolumeId(), maxWaitTimeoutInSeconds));
                }
            }

            // Tags are added after the wait, so they go on a volume that has usually left the
            // creating state; tag failures are only logged.
            if (parameter.getDiskName() != null) {
                setResourceName(disk.getVolumeId(), parameter.getDiskName());
            }

            if (parameter.getDiskDesc() != null) {
                setResourceDesc(disk.getVolumeId(), parameter.getDiskDesc());
            }

            disk.setState(available_state);
            disk.setSize(createVolumeRequest.getSize());
            logger.info(String.format("EBS volume %s is successfully created.", disk.getVolumeId()));
            return disk;
        } catch (AmazonClientException e) {
            logger.error("Failed to create EBS volume, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }
    
    /**
     * Get EC2 region's subnets
     * 
     * @return CloudSubnet list
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public List<CloudSubnet> getCloudSubnets(String networkId) throws CloudNotAuthenticatedException,
            CloudComputeException {

        checkConnect();
        try {
            logger.debug("Get all subnets of VPC " + networkId);

            // Describes all subnets and filters by VPC id on the client side, ignoring case; a
            // null networkId keeps every subnet.
            DescribeSubnetsResult describeSubnetsResult = amazonEC2Client.describeSubnets();
            List<CloudSubnet> subnets = new ArrayList<CloudSubnet>();
            for (Subnet subnet : describeSubnetsResult.getSubnets()) {
            	if(networkId!=null && !subnet.getVpcId().equalsIgnoreCase(networkId)){
            		continue;
            	}
                CloudSubnet cloudSubnet = new CloudSubnet();
                cloudSubnet.setId(subnet.getSubnetId());
                String name  = subnet.getSubnetId() + " (" + subnet.getCidrBlock() + ")";
                
                String subnetName = getResourceName(subnet.getTags()); 
                if(subnetName!=null&&!subnetName.isEmpty()){
               	 name=name+" | "+subnetName;
               }
                cloudSubnet.setName(name);
                cloudSubnet.setNetworkId(subnet.getVpcId());
                cloudSubnet.setAvailabilityZone(subnet.getAvailabilityZone());
                // The available IP count, the public-IP-on-launch flag and the CIDR are filled
                // only here, not in getCloudSubnet.
                cloudSubnet.setAvailableIPs(subnet.getAvailableIpAddressCount());
                cloudSubnet.setAssignPublicIP(subnet.getMapPublicIpOnLaunch());
                cloudSubnet.setCidrBlock(subnet.getCidrBlock());
                subnets.add(cloudSubnet);
            }
            return subnets;
        } catch (AmazonClientException e) {
            logger.error("Failed to get subnets, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }
     /**
     * Get EC2 region's subnet
     * 
     * @return CloudSubnet
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public CloudSubnet getCloudSubnet(String subnetId) throws CloudNotAuthenticatedException,
            CloudComputeException {

        checkConnect();
        try {
            logger.debug("Get subnet " + subnetId);

            DescribeSubnetsRequest describeSubnetsRequest = new DescribeSubnetsRequest();
            List<String> subnetIds = new ArrayList<String>();
            subnetIds.add(subnetId);
            describeSubnetsRequest.setSubnetIds(subnetIds);
            DescribeSubnetsResult describeSubnetsResult = amazonEC2Client.describeSubnets(describeSubnetsRequest);
            for (Subnet subnet : describeSubnetsResult.getSubnets()) {
            	// The id check ignores case. A null subnetId skips it, so the first subnet in the
            	// result is returned.
            	if(subnetId!=null && !subnet.getSubnetId().equalsIgnoreCase(subnetId)){
            		continue;
            	}
                CloudSubnet cloudSubnet = new CloudSubnet();
                cloudSubnet.setId(subnet.getSubnetId());
                String name  = subnet.getSubnetId() + " (" + subnet.getCidrBlock() + ")";
                
                String subnetName = getResourceName(subnet.getTags()); 
                if(subnetName!=null&&!subnetName.isEmpty()){
                 name=name+" | "+subnetName;
                }
                cloudSubnet.setName(name);
                cloudSubnet.setNetworkId(subnet.getVpcId());
                cloudSubnet.setAvailabilityZone(subnet.getAvailabilityZone());
                return cloudSubnet;
            }
        } catch (AmazonClientException e) {
            logger.error("Failed to get subnet, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
        // null when the result holds no matching subnet.
        return null;
    }

    /**
     * get VolumeType 
     * 
     * @return List<String>
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException 
     */
    public List<String> getVolumeType() throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();
        try {
            List<String> volumeTypes = new ArrayList<String>();
            // Fixed list in this order, with no service call; checkConnect above still requires an
            // EC2 connection.
            volumeTypes.add(VolumeType.Gp2.toString());
            volumeTypes.add(VolumeType.Io1.toString());
            volumeTypes.add(VOLUME_TYPE_COLD_HDD);
            volumeTypes.add(VOLUME_TYPE_THROUGHPUT_OPTIMIZED_HDD);
            volumeTypes.add(VolumeType.Standard.toString());
            return volumeTypes;
        } catch (AmazonClientException e) {
            logger.error("getVolumeType, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }
    
    /**
     * get CloudDiskType 
     * 
     * @return List<CloudDiskType>
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException 
     */
    public List<CloudDiskType> getCloudDiskTypes() throws CloudNotAuthenticatedException, CloudComputeException {
        try {
            List<CloudDiskType> cloudDiskTypes = new ArrayList<CloudDiskType>();
            
            // Goes through getVolumeType, so it also needs an EC2 connection.
            for(String volumeType : getVolumeType()){
            	CloudDiskType cloudDiskType = new CloudDiskType(volumeType);
                String typeDisplayName = CloudManagerMessages.getAmazonEBSVolumeTypeName(cloudDiskType.getName());
                // Every type except standard gets its upper-cased id added to the display name,
                // e.g. gp2 becomes "<display name> (GP2)".
                if (cloudDiskType.getName().compareToIgnoreCase("standard") != 0) {
                    typeDisplayName = typeDisplayName + " (" + cloudDiskType.getName().toUpperCase() + ")";
                }
                cloudDiskType.setTypeDisplayName(typeDisplayName);
                
                cloudDiskTypes.add(cloudDiskType);
            }
            
            return cloudDiskTypes;
        } catch (AmazonClientException e) {
            logger.error("getCloudDiskType, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }

    /**
     * detach volume with instance
     * 
     * @param vmId
     * @param volumeId
     * @param deviceName
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public boolean detachVolume(String vmId, String volumeId, String deviceName) throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();
        try
        {
        	// Sends a detach for the given device and returns right away, without the state wait
        	// that detachCloudDisk performs.
        	DetachVolumeRequest detachVolumeRequest = new DetachVolumeRequest();
        	detachVolumeRequest.setInstanceId(vmId);
        	detachVolumeRequest.setVolumeId(volumeId);
        	detachVolumeRequest.setDevice(deviceName);
        	DetachVolumeResult detachVolumeResult = amazonEC2Client.detachVolume(detachVolumeRequest);
            
        	logger.debug(detachVolumeResult);
        	
        } 
        catch (AmazonClientException e) 
        {
            logger.error("detachVolume, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
        return true;
    }
    
   /**
    * attach volume to instance
    * 
    * @param vmId
    * @param volumeId
    * @param deviceName
    * @throws CloudNotAuthenticatedException
    * @throws CloudComputeException
    */
   public boolean attachVolume(String vmId, String volumeId, String deviceName) throws CloudNotAuthenticatedException, CloudComputeException {
       checkConnect();
       try
       {
    	    // With no device name, the candidates are deviceNameMap's values in HashMap iteration
    	    // order, not key order, minus names already mapped on the instance; the first one left
    	    // is used.
    	    if(deviceName == null)
    	    {
	    		CloudInstance instance = getInstance(vmId);
	    		List<String> availableList = new ArrayList<String>(deviceNameMap.values());
	    		if(instance.getBlockMapping() != null)
	    		{
	    			for(CloudBlockDeviceMapping mapping : instance.getBlockMapping())
	    			{
	    				if(availableList.contains(mapping.getDeviceName()))
	    				{
	    					availableList.remove(mapping.getDeviceName());
	    				}
	    			}
	    		}
	    		if(availableList.size() > 0)
	    		{
	    			deviceName = availableList.get(0);
	    			logger.info("Use device name " + deviceName +" to attach volume.");
	    		}
	    		else
	    		{
	    			// If every name is taken, deviceName stays null and the attach request is
	    			// still sent with it.
	    			logger.error("No availiable device name.");
	    		}
	    		
    		}
    		AttachVolumeRequest attachVolumeRequest = new AttachVolumeRequest();
    		attachVolumeRequest.setInstanceId(vmId);
    		attachVolumeRequest.setVolumeId(volumeId);
    		attachVolumeRequest.setDevice(deviceName);
    		AttachVolumeResult attachVolumeResult = amazonEC2Client.attachVolume(attachVolumeRequest);
    		
    		// Right after the attach request, the volume is marked delete-on-termination under the
    		// same device name; an error there is thrown as CloudComputeException.
    		setVolumeDeleteOnTerminate(vmId, volumeId, deviceName);
           
    		logger.debug(attachVolumeResult);
       } 
       catch (AmazonClientException e) 
       {
           logger.error("attachVolume, " + e.getMessage());
           throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                   getServiceErrorCodeFromException(e));
       }
       return true;
   }
    /**
     * disconnect from Amazon EC2 AWS
     * 
     */
    public void disconnect() throws CloudException {
        try {            
            // Each client is shut down and nulled on its own, so the method works with one, both
            // or neither connected, and a second call does nothing.
            if(amazonEC2Client != null){
            	amazonEC2Client.shutdown();
            	amazonEC2Client = null;
            }
            if(amazonS3Client != null){
            	amazonS3Client.shutdown();
            	amazonS3Client = null;
            }        
        } catch (AmazonClientException e) {
            logger.error("disconnect, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }
    
    /**
     * Set S3 region by name
     * 
     * @param regionName
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public void setStorageRegion(String regionName) throws CloudNotAuthenticatedException, CloudComputeException {
        checkS3Connect();
        try {
        	// Only cn- names take effect; any other name returns without touching the S3 client or
        	// cloudRegion.
        	if(regionName==null||regionName.isEmpty()||(!regionName.startsWith("cn-"))){
        		return;
        	}
            logger.debug("Set S3 region to " + regionName);

            try {
                // Every cn- name selects REGION_CHINA_NAME, while cloudRegion records the name
                // given, which getUserId reads later.
                amazonS3Client.setRegion(Region.getRegion(Regions.fromName(REGION_CHINA_NAME)));
                cloudRegion = regionName;
            } catch (IllegalArgumentException e) {
                boolean bFound = false;
                // The fallback uses getRegions, which calls checkConnect for the EC2 client; with
                // only an S3 connection this throws CloudNotAuthenticatedException.
                List<CloudRegion> regions = getRegions();
                for (CloudRegion region : regions) {
                    if (region.getName().equals(regionName)) {
                        amazonS3Client.setEndpoint(region.getRegionEndpoint());
                        logger.info("Find region for name " + regionName + " and use endpoint instead.");
                        cloudRegion = regionName;
                        bFound = true;
                        break;
                    }
                }
                // Unlike setRegion, an unknown name is only logged here.
                if (!bFound) {
                    logger.error("Failed to set region for name " + regionName, e);
                    logger.warn("try to find region again.");
                }
            }
        } catch (AmazonClientException e) {
            logger.error("Failed to set S3 region, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }
    
    /**
     * Set S3 endPoint
     * 
     * @param endPoint
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public void setStorageEndPoint(String endPoint) throws CloudNotAuthenticatedException, CloudComputeException {
        checkS3Connect();
        try {
            logger.debug("Set S3 endPoint to " + endPoint);
            // Only the endpoint changes; cloudRegion is left as it was.
            amazonS3Client.setEndpoint(endPoint);
        } catch (AmazonClientException e) {
            logger.error("Failed to set S3 endPoint, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }
    
    /**
     * Get S3 buckets 
     * 
     * @return CloudBucket list
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public List<CloudBucket> getBuckets(CloudBucketRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        checkS3Connect();
        try {
        	List<CloudBucket> buckets = new ArrayList<CloudBucket>();
            // Lists every bucket of the account. Names are returned as stored, including the
            // account-id prefix that getStorageBucketName adds.
            List<Bucket> s3buckets = amazonS3Client.listBuckets();
            for(Bucket s3bucket: s3buckets) {
            	CloudBucket bucket = new CloudBucket();
            	bucket.setCreationDate(s3bucket.getCreationDate());
            	bucket.setName(s3bucket.getName());
            	if (s3bucket.getOwner() != null) {
            		bucket.setOwnerId(s3bucket.getOwner().getId());
            	}  
            	buckets.add(bucket);
            }
            return buckets;
        } catch (AmazonClientException e) {
            logger.error("getBuckets, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }
    
    /**
     * Adds the account id and a hyphen in front of a bucket name, e.g. id 111122223333 and name
     * backup give "111122223333-backup". If connect did not cache the id, it is fetched through
     * IAM on first use, and a failure throws CloudComputeException.
     */
    private String getStorageBucketName(String bucketName) throws CloudComputeException
	{
		if (userID == null || userID.isEmpty())
		{
			userID = getUserId();
		}
		
		return userID + "-" + bucketName;
	}
    
    /**
     * Create a S3 bucket 
     * 
     * @return CloudBucket
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public CloudBucket createBucket(CloudBucketRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        checkS3Connect();
        // The name is resolved outside the try, so an IAM lookup error propagates as its own
        // CloudComputeException.
        String bucketName = getStorageBucketName(request.getBucketName());
        try {
        	return createStorageBucket(bucketName, request.getRegion());
        } catch (AmazonClientException e) {
        	logger.error("Failed to createBucket " + request.getBucketName() + ", " + e.getMessage());
        	throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
        			getServiceErrorCodeFromException(e));
        }
    }
    
    private CloudBucket createStorageBucket(String bucketName, String region) throws CloudComputeException
    {
    	try
    	{
    		logger.info(String.format("Create bucket %s on region %s", bucketName, region));
        	CreateBucketRequest bucketRequest = new CreateBucketRequest(bucketName);
        	// A null or empty region creates the bucket in the client's default region; the
        	// bucket-creating retry paths pass "".
        	if(region != null && !region.isEmpty())
    		{
    			bucketRequest.setRegion(region);
    		}
        	Bucket s3bucket = amazonS3Client.createBucket(bucketRequest);
        	CloudBucket bucket = new CloudBucket();                
        	bucket.setName(s3bucket.getName());
        	bucket.setCreationDate(s3bucket.getCreationDate());
        	if (s3bucket.getOwner() != null) {
        		bucket.setOwnerId(s3bucket.getOwner().getId());
        	}  
        	return bucket;
        } catch (AmazonClientException e) {
        	logger.error("Failed to createBucket " + bucketName + ", " + e.getMessage());
        	throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
        			getServiceErrorCodeFromException(e));
        }
    }
    
    /**
     * Delete a S3 bucket 
     * 
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public boolean deleteBucket(CloudBucketRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        checkS3Connect();
        String bucketName = getStorageBucketName(request.getBucketName());
        try {
        	amazonS3Client.deleteBucket(bucketName);
        	return true;
        } catch (AmazonClientException e) {
        	logger.error("Failed to deleteBucket " + request.getBucketName() + ", " + e.getMessage());
        	String errCode = getServiceErrorCodeFromException(e);
        	// A missing bucket counts as deleted, so repeated deletes return true.
        	if(errCode.equalsIgnoreCase("NoSuchBucket"))
        	{
        		return true;
        	}
        	throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
        			errCode);
        }
    }
    
    /**
     * Create a folder in S3; the bucket is created when it does not exist
     * 
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public boolean createFolder(CloudObjectRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        checkS3Connect();
        String bucketName = getStorageBucketName(request.getBucketName());
        try {
        	// On NoSuchBucket the bucket is created in the default region, and the folder write is
        	// tried once more. A failed bucket creation is only logged, so the caller sees the
        	// retry's own error.
        	return createStorageFolder(bucketName, request);
        } catch (CloudComputeException cce) {
        	String errCode = cce.getErrorCode();
        	if (errCode != null && !errCode.isEmpty() && errCode.equalsIgnoreCase("NoSuchBucket"))
        	{
        		try 
        		{
        			createStorageBucket(bucketName, "");
        		}
        		catch(CloudComputeException cce1)
        		{
        			logger.error("Failed to create bucket, " + cce1.getMessage());
        		}
        		
        		return createStorageFolder(bucketName, request);
        	}
        	else
        	{
        		throw cce;
        	}
        }
    }
    
    private boolean createStorageFolder(String bucketName, CloudObjectRequest request) throws CloudComputeException
    {
    	try 
    	{
    		// A folder is a zero-length object whose key is the file name plus "/", e.g. "logs"
    		// becomes key "logs/". The content length is set explicitly for the empty stream.
    		ObjectMetadata metadata = new ObjectMetadata(); 
        	metadata.setContentLength(0); 
        	InputStream emptyContent = new ByteArrayInputStream(new byte[0]); 
        	PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, 
        			request.getFileName() + "/", emptyContent, metadata);
        	amazonS3Client.putObject(putObjectRequest);
            return true;
        } catch (AmazonClientException e) {
        	logger.error("Failed to createFolder " + request.getFileName() + ", " + e.getMessage());
        	throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
        			getServiceErrorCodeFromException(e));
        }
    }
    
    /**
     * Get a file from bucket
     * 
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public InputStream getFile(CloudObjectRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        checkS3Connect();
        String bucketName = getStorageBucketName(request.getBucketName());
        try {
        	logger.debug(String.format("Get file [bucket %s, %s/%s]", bucketName, request.getObjectPrefix(), request.getRemoteName()));
        	// Same NoSuchBucket pattern as createFolder: create the bucket with the default
        	// region, then read once more.
        	return getStorageFile(bucketName, request);
        } catch(CloudComputeException cce) {
        	String errCode = cce.getErrorCode();
        	if (errCode != null && !errCode.isEmpty() && errCode.equalsIgnoreCase("NoSuchBucket"))
        	{
        		try 
        		{
        			createStorageBucket(bucketName, "");
        		}
        		catch(CloudComputeException cce1)
        		{
        			logger.error("Failed to create bucket, " + cce1.getMessage());
        		}
        		
        		return getStorageFile(bucketName, request);
        	}
        	else
        	{
        		throw cce;
        	}
        }
    }
    
    private InputStream getStorageFile(String bucketName, CloudObjectRequest request) throws CloudComputeException
    {
    	try 
    	{
    		// The key is prefix + "/" + remote name, e.g. prefix "logs" and name "a.txt" give
    		// "logs/a.txt". The returned stream belongs to the caller, who must close it to free
    		// the connection.
    		S3Object object = amazonS3Client.getObject(bucketName, request.getObjectPrefix() + "/" + request.getRemoteName());
    		return object.getObjectContent();
    	} catch (AmazonClientException e) {
        	logger.error("Failed to getFile " + request.getRemoteName() + "," + e.getMessage());
        	throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
        			getServiceErrorCodeFromException(e));
        }
    }
    
    /**
     * Delete a file from bucket
     * 
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public boolean deleteFile(CloudObjectRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        checkS3Connect();
        String bucketName = getStorageBucketName(request.getBucketName());
        try {
        	logger.info(String.format("Delete file [bucket %s, %s/%s]", bucketName, request.getObjectPrefix(), request.getRemoteName()));
        	amazonS3Client.deleteObject(bucketName, request.getObjectPrefix() + "/" + request.getRemoteName());
        	return true;
        } catch (AmazonClientException e) {
        	logger.error("Failed to deleteFile, " + e.getMessage());
        	String errCode = getServiceErrorCodeFromException(e);
        	// A missing bucket counts as success; S3 also accepts deletes of missing keys, so
        	// repeated calls return true.
        	if(errCode.equalsIgnoreCase("NoSuchBucket"))
        	{
        		return true;
        	}
        	throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
        			errCode);
        }
    }
    
    /**
     * Delete a folder and the objects under it from bucket
     * 
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public boolean deleteFolder(CloudObjectRequest request) throws CloudNotAuthenticatedException, CloudComputeException
    {
    	checkS3Connect();
        String bucketName = getStorageBucketName(request.getBucketName());
        try {
        	logger.info(String.format("Delete folder [bucket %s, %s]", bucketName, request.getRemoteName()));
        	// The remote name is used as a raw key prefix, so without a trailing "/" keys such as
        	// "logs2/x" match "logs" too. Truncated listings are followed page by page until all
        	// keys are gathered.
        	ObjectListing listing = amazonS3Client.listObjects(bucketName, request.getRemoteName());
        	List<S3ObjectSummary> fileList = new ArrayList<S3ObjectSummary>(listing.getObjectSummaries());
        	while (listing.isTruncated()) {
        		listing = amazonS3Client.listNextBatchOfObjects(listing);
        		fileList.addAll(listing.getObjectSummaries());
        	}
        	for(S3ObjectSummary file : fileList)
        	{
        		amazonS3Client.deleteObject(bucketName, file.getKey());
        	}
        	// A final delete on the bare remote name removes an object stored under exactly that
        	// key, if there is one.
        	amazonS3Client.deleteObject(bucketName, request.getRemoteName());
        	return true;
        } catch (AmazonClientException e) {
            logger.error("deleteFolder, " + e.getMessage());
            String errCode = getServiceErrorCodeFromException(e);
            if(errCode.equalsIgnoreCase("NoSuchBucket"))
        	{
        		return true;
        	}
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    errCode);
        }
    }
    
    /**
     * Upload a file to bucket; the bucket is created when it does not exist
     * 
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public boolean uploadFile(CloudObjectRequest request) throws CloudNotAuthenticatedException, CloudComputeException {
        checkS3Connect();
        String bucketName = getStorageBucketName(request.getBucketName());
        try {
        	logger.info(String.format("Upload file %s to folder [bucket %s, %s/%s]", request.getFileName(), bucketName, 
        			request.getObjectPrefix(), request.getRemoteName()));
        	// Same NoSuchBucket pattern as createFolder: create the bucket with the default
        	// region, then upload once more.
        	return uploadStorageFile(bucketName, request);
        } catch (CloudComputeException cce) {
        	String errCode = cce.getErrorCode();
        	if (errCode != null && !errCode.isEmpty() && errCode.equalsIgnoreCase("NoSuchBucket"))
        	{
        		try 
        		{
        			createStorageBucket(bucketName, "");
        		}
        		catch(CloudComputeException cce1)
        		{
        			logger.error("Failed to create bucket, " + cce1.getMessage());
        		}
        		
        		return uploadStorageFile(bucketName, request);
        	}
        	else
        	{
        		throw cce;
        	}
        }
    }
    
    private boolean uploadStorageFile(String bucketName, CloudObjectRequest request) throws CloudComputeException
    {
    	try 
    	{
    		File file = new File(request.getFileName());
            String fileName = file.getName();
            // A remote name, when given, replaces the local file name in the key; e.g. local
            // /tmp/a.log with prefix "logs" and no remote name gives key "logs/a.log".
            if(request.getRemoteName() != null)
            {
              fileName = request.getRemoteName();
            }
    		PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, request.getObjectPrefix() + "/" + fileName, file);
    		amazonS3Client.putObject(putObjectRequest);
            return true;
        } catch (AmazonClientException e) {
            logger.error("uploadFile, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
    }
    
    /**
     * Create security group
     * 
     * @param cloudSecurityGroup
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public CloudSecurityGroup createCloudSecurityGroup(CloudSecurityGroup cloudSecurityGroup) throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();
        try
        {
        	CreateSecurityGroupRequest createSecurityGroupRequest = new CreateSecurityGroupRequest();
        	createSecurityGroupRequest.setGroupName(cloudSecurityGroup.getGroupName());
        	createSecurityGroupRequest.setVpcId(cloudSecurityGroup.getNetworkId());
        	createSecurityGroupRequest.setDescription(cloudSecurityGroup.getDescription());
        	CreateSecurityGroupResult createSecurityGroupResult = amazonEC2Client.createSecurityGroup(createSecurityGroupRequest);
        	// The new group id is written into the caller's object, which is also the return
        	// value.
        	cloudSecurityGroup.setGroupId(createSecurityGroupResult.getGroupId());
        }
        catch (AmazonClientException e) 
        {
            logger.error("createCloudSecurityGroup, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
		return cloudSecurityGroup;
    }
    
    /**
     * Delete security group
     * 
     * @param cloudSecurityGroupId
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public boolean deleteCloudSecurityGroup(String cloudSecurityGroupId) throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();
        try
        {
        	DeleteSecurityGroupRequest deleteSecurityGroupRequest = new DeleteSecurityGroupRequest();
        	deleteSecurityGroupRequest.setGroupId(cloudSecurityGroupId);
        	// Deletion takes the group id; SDK errors, such as a group still in use, are thrown as
        	// CloudComputeException.
        	amazonEC2Client.deleteSecurityGroup(deleteSecurityGroupRequest);
        }
        catch (AmazonClientException e) 
        {
            logger.error("deleteCloudSecurityGroup, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
		return true;
    }
    
    
    /**
     * Add a rule in security group
     * 
     * @param cloudSecurityGroupRule
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public boolean addCloudSecurityGroupRule(CloudSecurityGroupRule cloudSecurityGroupRule) throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();
        try
        {
        	AuthorizeSecurityGroupIngressRequest authorizeSecurityGroupIngressRequest = new AuthorizeSecurityGroupIngressRequest();
        	authorizeSecurityGroupIngressRequest.setGroupId(cloudSecurityGroupRule.getCloudSecurityGroupId());
        	authorizeSecurityGroupIngressRequest.setFromPort(cloudSecurityGroupRule.getFromPort());
        	authorizeSecurityGroupIngressRequest.setToPort(cloudSecurityGroupRule.getToPort());
        	authorizeSecurityGroupIngressRequest.setIpProtocol(cloudSecurityGroupRule.getProtocol());
        	authorizeSecurityGroupIngressRequest.setCidrIp(cloudSecurityGroupRule.getIp());
        	amazonEC2Client.authorizeSecurityGroupIngress(authorizeSecurityGroupIngressRequest);
        }
        catch (AmazonClientException e) 
        {
            logger.error("addCloudSecurityGroupRule, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
		return true;
    }
    
    /**
     * remove a rule in security group
     * 
     * @param cloudSecurityGroupRule
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public boolean removeCloudSecurityGroupRule(CloudSecurityGroupRule cloudSecurityGroupRule) throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();
        try
        {
        	// Revokes by the same fields, so protocol, ports and CIDR must match the stored rule
        	// exactly.
        	RevokeSecurityGroupIngressRequest revokeSecurityGroupIngressRequest = new RevokeSecurityGroupIngressRequest();
        	revokeSecurityGroupIngressRequest.setGroupId(cloudSecurityGroupRule.getCloudSecurityGroupId());
        	revokeSecurityGroupIngressRequest.setCidrIp(cloudSecurityGroupRule.getIp());
        	revokeSecurityGroupIngressRequest.setFromPort(cloudSecurityGroupRule.getFromPort());
        	revokeSecurityGroupIngressRequest.setToPort(cloudSecurityGroupRule.getToPort());
        	revokeSecurityGroupIngressRequest.setIpProtocol(cloudSecurityGroupRule.getProtocol());
        	amazonEC2Client.revokeSecurityGroupIngress(revokeSecurityGroupIngressRequest);        	
        }
        catch (AmazonClientException e) 
        {
            logger.error("removeCloudSecurityGroupRule, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
		return true;
    }
    
    
    /**
     * assign security groups to an instance
     * 
     * @param vmId
     * @param securityGroupIds
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public boolean assignCloudSecurityGroup(String vmId, List<String> securityGroupIds) throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();
        boolean changeSCResult = false;
        try {
            // Tries each network interface of the instance first; the interface ids come from
            // CloudNetworkInterface.networkId.
            CloudInstance instance = getInstance(vmId);
            List<CloudNetworkInterface> ifs = instance.getNetworkInterfaces();
            for (CloudNetworkInterface cif : ifs) {
                ModifyNetworkInterfaceAttributeRequest modifyNetworkInterfaceAttributeRequest = new ModifyNetworkInterfaceAttributeRequest();
                modifyNetworkInterfaceAttributeRequest.setNetworkInterfaceId(cif.getNetworkId());
                modifyNetworkInterfaceAttributeRequest.setGroups(securityGroupIds);
                amazonEC2Client.modifyNetworkInterfaceAttribute(modifyNetworkInterfaceAttributeRequest);
            }
            changeSCResult = true;
        } catch (AmazonClientException e) {
        	 // Any interface failure, even after some interfaces were already changed, falls back
        	 // to setting the groups on the instance itself below.
        	 logger.error("modifyNetworkInterfaceAttribute, " + e.getMessage());
        	 changeSCResult = false;
        }
        if (!changeSCResult) {
            // Second attempt through the instance attribute; only this failure is thrown to the
            // caller.
            try {
                ModifyInstanceAttributeRequest request = new ModifyInstanceAttributeRequest();
                request.setInstanceId(vmId);
                request.setGroups(securityGroupIds);
                amazonEC2Client.modifyInstanceAttribute(request);
                changeSCResult = true;
            } catch (AmazonClientException e) {
                logger.error("modifyInstanceAttribute, " + e.getMessage());
                throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                        getServiceErrorCodeFromException(e));
            }
        }
		return changeSCResult;
    }
    
    /**
     * assign instanceType to an instance
     * 
     * @param vmId
     * @param instanceType
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
    public boolean assignInstanceType(String vmId, String instanceType) throws CloudNotAuthenticatedException, CloudComputeException {
        checkConnect();
        try
        {
        	ModifyInstanceAttributeRequest request = new ModifyInstanceAttributeRequest();
            request.setInstanceId(vmId);
            // Sends the type string as given; an error from the service is thrown as
            // CloudComputeException.
            request.setInstanceType(instanceType);
            amazonEC2Client.modifyInstanceAttribute(request);
        }
        catch (AmazonClientException e) 
        {
            logger.error("assignInstanceType, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
		return true;
    }
    
    /**
     * create tags for the resource
     * 
     * @param resource
     * @param tagMap
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException
     */
	public boolean createTags(CloudResource resource, Map<String, String> tagMap) throws CloudComputeException,
			CloudNotAuthenticatedException 
	{
		checkConnect();
        try
        {
        	CreateTagsRequest createTagsRequest = new CreateTagsRequest();                
            List<Tag> tags = new ArrayList<Tag>();
            // One tag per map entry, all sent in one call to the resource's id; an empty map sends
            // a request with no tags.
            for(String key : tagMap.keySet())
            {
            	Tag tag = new Tag();
            	tag.setKey(key);
            	tag.setValue(tagMap.get(key));
            	tags.add(tag);
            }
            createTagsRequest.setTags(tags);
            
            List<String> resources = new ArrayList<String>();
            resources.add(resource.getId());
            createTagsRequest.setResources(resources);

            amazonEC2Client.createTags(createTagsRequest);
        }
        catch (AmazonClientException e) 
        {
            logger.error("createTags, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
		return true;
	}
    
    /**
     * Accepts REGION_CHINA_NAME directly, and otherwise any name the SDK's Regions enum knows.
     * Makes no service call and needs no connection.
     */
    public boolean isRegionValid(String regionName)
    {
        if(REGION_CHINA_NAME.equals(regionName))
        {
            return true;
        }
        try
   	    {
        	Regions.fromName(regionName);
		} 
   	    catch (Exception e) 
		{
   	    	return false;
		}
   	    
   	    return true;
    }

    /**
     * Modify kernel, instance type or ENA support of an instance
     * 
     * @param request
     * @return true or false
     * @throws CloudNotAuthenticatedException
     * @throws CloudComputeException  
     */
	public boolean modifyInstanceSettings(CloudModifyInstanceRequest request) throws CloudNotAuthenticatedException, CloudComputeException 
	{
		checkConnect();
        try
        {
        	Map<String,String> modifyAttributeMap=request.getModifyAttributeMap();
        	if(modifyAttributeMap!=null && !modifyAttributeMap.isEmpty()){
        		ModifyInstanceAttributeRequest modifyInstanceAttributeRequest = new ModifyInstanceAttributeRequest();
        		modifyInstanceAttributeRequest.setInstanceId(request.getInstanceId());
        		boolean needModify = false;
        		// Keys are matched exactly against the three CloudModifyInstanceRequest constants;
        		// unknown keys are ignored. All matched attributes go out together in one
        		// ModifyInstanceAttribute call.
        		for(String key:modifyAttributeMap.keySet()){
        			if(CloudModifyInstanceRequest.INSTANCE_ATTRIBUTE_NAME_KERNEL_ID.equals(key)){
        				modifyInstanceAttributeRequest.setKernel(modifyAttributeMap.get(key));
        				needModify = true;
        			}else if(CloudModifyInstanceRequest.INSTANCE_ATTRIBUTE_NAME_Instance_type.equals(key)){
        				modifyInstanceAttributeRequest.setInstanceType(modifyAttributeMap.get(key));
        				needModify = true;
        			}else if (CloudModifyInstanceRequest.INSTANCE_ATTRIBUTE_NAME_ENA.equals(key)) {
        				// ENA is on only for "YES", ignoring case; any other value turns it off.
        				boolean value=modifyAttributeMap.get(key).equalsIgnoreCase("YES");
        				modifyInstanceAttributeRequest.setEnaSupport(value);
        				needModify = true;
        			}
        		}
        		if(needModify){
        			amazonEC2Client.modifyInstanceAttribute(modifyInstanceAttributeRequest);
        		}else{
        			logger.info("Nothing found to be modified.");
        		}
        	}else{
        		logger.info("Nothing to be modified.");
        	}
        }
        catch (AmazonClientException e) 
        {
            logger.error("modifyInstanceSettings, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        }
		return true;
	}
    
    /**
     * Returns the service error code, e.g. InvalidVolume.NotFound or NoSuchBucket, which callers
     * compare to treat missing resources as success. Returns an empty string for client-side
     * failures that have no service response.
     */
    private String getServiceErrorCodeFromException(AmazonClientException e)
    {
    	String errCode = "";
        if (e instanceof AmazonServiceException) {
            AmazonServiceException ase = (AmazonServiceException) e;
            errCode = ase.getErrorCode();
        }
        return errCode;
    }
    
    /**
     * Builds a short-lived IAM client from the stored credentials and configuration and points it
     * at the China endpoint, the region, or the IAM_ENDPOINT_KEY override, in that order, so later
     * settings win. It then calls GetUser and returns the fifth colon-separated field of the
     * user's ARN. The client is shut down on every exit.
     */
    private String getUserId() throws CloudComputeException
    {
        AmazonIdentityManagementClient iamClient = new AmazonIdentityManagementClient(awsCreds, clientConfiguration);
        try
        {
			// China regions use the IAM endpoint under amazonaws.com.cn
			try {
                // Set first, so the region or the cfg override below can still replace it.
                if (chinaRegionName != null && chinaRegionName.length() > 0 && chinaRegionName.startsWith("cn-")) {
                    iamClient.setEndpoint("https://iam.cn-north-1.amazonaws.com.cn");
                }
            } catch (AmazonClientException e) {
                logger.error("Failed to set endpoint for china regions ");
            }
			try {
                // Regions.fromName throws IllegalArgumentException for a name the SDK does not
                // know; the handler below searches the describe-regions list instead.
                if (cloudRegion != null && cloudRegion.length() > 0) {
                    iamClient.setRegion(Region.getRegion(Regions.fromName(cloudRegion)));
                }
            } catch (IllegalArgumentException e) {
                logger.error("Failed to set region for name " + cloudRegion, e);
                logger.warn("try to find region again.");
                List<CloudRegion> regions = null;
				try {
					// getRegions needs the EC2 client; with only an S3 connection it throws
					// CloudNotAuthenticatedException, which is ignored here, leaving regions null
					// and the endpoint as it was.
					regions = getRegions();
				} catch (CloudNotAuthenticatedException e1) {
				}
                if(regions == null){
                	logger.error("failed to get the regions from the China regions ");
                }
                if(regions != null) {
                	for (CloudRegion region : regions) {
                		if (region.getName().equals(cloudRegion)) {
                			iamClient.setEndpoint(region.getRegionEndpoint());
                			logger.info("Find region for name " + cloudRegion + " and use endpoint instead.");
                			break;
                		}
                	}
                }
            } catch (AmazonClientException e) {
                logger.error("Failed to set EC2 region, " + e.getMessage());
                throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                        getServiceErrorCodeFromException(e));
            }

            // The cfg override is applied last, so it wins over both the China endpoint and the
            // region.
            if (iamEndpoint != null) {
                iamClient.setEndpoint(iamEndpoint);
            }
        	GetUserRequest getUserRequest = new GetUserRequest();
            GetUserResult getUserResult = iamClient.getUser(getUserRequest);
            String arn = getUserResult.getUser().getArn();
            logger.debug("ARN: " + arn);
            String[] arnParts = arn.split(":");
            // Example: "arn:aws:iam::111122223333:user/ops" splits into ["arn", "aws", "iam", "",
            // "111122223333", "user/ops"], and index 4 is "111122223333".
            return arnParts[4];
        } catch (AmazonClientException e) {
            logger.error("Failed to get userid, " + e.getMessage());
            throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
                    getServiceErrorCodeFromException(e));
        } finally {
            iamClient.shutdown();
        }
    }
	/**
	 * Reports whether any key starts with the remote name, used as a raw prefix. Only the first
	 * listing page is read, which is enough to tell empty from non-empty; a missing bucket gives
	 * false, and other errors throw CloudComputeException.
	 */
	public boolean checkIfFolderExist(CloudObjectRequest request) throws CloudNotAuthenticatedException, CloudComputeException{
		checkS3Connect();
        String bucketName = getStorageBucketName(request.getBucketName());
		try {
        	logger.debug(String.format("check folder [bucket %s, %s] exists", bucketName, request.getRemoteName()));
        	List<S3ObjectSummary> fileList = amazonS3Client.listObjects(bucketName, request.getRemoteName()).getObjectSummaries();
        	if(fileList.size() != 0){
        		return true;
        	}else{
        		return false;
        	}
        	
        } catch (AmazonClientException e) {
        	logger.error("checkIfFolderExists, " + e.getMessage());
        	String errCode = getServiceErrorCodeFromException(e);
        	if(errCode.equalsIgnoreCase("NoSuchBucket"))
        	{
        		return false;
        	}
        	throw new CloudComputeException(CloudManagerMessages.getAmazonExceptionErrorMessage(e),
        			errCode);
        }
	}
       
}
