/*
 * Exercises the Azure compute provider end to end: subscriptions, resource groups, regions,
 * networks, storage, blobs and snapshots, managed disks, VMs and ARM error codes. The whole class
 * is skipped unless the system property stubs is "on", and it expects the fixed subscription,
 * resource group and storage account named below to exist already. Every test shares one static
 * provider that is connected once. The static helpers build the request objects, all aimed at the
 * vhds container of that account, and each test uses its own blob, disk and VM names. The proxy
 * test starts its own loopback HTTP CONNECT proxy that checks Basic credentials.
 */
package com.mimenex.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.mimenex.cloud.exception.CloudComputeException;
import com.mimenex.cloud.exception.CloudNotAuthenticatedException;
import com.mimenex.cloud.model.BlobSnapshot;
import com.mimenex.cloud.model.CloudCredentials;
import com.mimenex.cloud.model.CloudProvider;
import com.mimenex.cloud.model.CloudProxy;
import com.mimenex.cloud.model.compute.CloudResource;
import com.mimenex.cloud.model.compute.CloudSubnet;
import com.mimenex.cloud.request.CloudBlobSnapshotRequest;
import com.mimenex.cloud.request.CloudCreateDiskRequest;
import com.mimenex.cloud.request.CloudCreateVMRequest;
import com.mimenex.cloud.request.CloudInstanceRequest;
import com.mimenex.cloud.request.CloudObjectRequest;
import com.mimenex.cloud.request.CloudSecurityGroupRequest;
import com.mimenex.cloud.request.CloudVolumeRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

public class AzureComputeTest {
	/**
	 * These values must match the environment: the subscription id is compared exactly, and RG
	 * becomes the resource group of every connected provider.
	 */
	private static final String SUBSCRIPTION = "11111111-2222-3333-4444-555555555555", RG = "mimenex-rg", ACCOUNT = "devstoreaccount1";
	/**
	 * Set once in stubsRunning and used by every test except those that build their own connection
	 * with connect.
	 */
	private static ICloudCompute azure;

	@BeforeClass
	public static void stubsRunning() throws Exception {
		// A failed assumption in @BeforeClass marks every test of the class as skipped, not
		// failed, so without -Dstubs=on nothing below runs.
		Assume.assumeTrue("on".equals(System.getProperty("stubs")));
		azure = connect(null);
	}

	/**
	 * Builds a new Azure provider and connects it with fixed app credentials, tenant and
	 * subscription, through the given proxy or directly when proxy is null. The resource group is
	 * set only after connect returns.
	 */
	private static ICloudCompute connect(CloudProxy proxy) throws Exception {
		ICloudCompute compute = CloudProviderFactory.getCloudComputeProviderImpl(CloudProvider.AZURE);
		CloudCredentials credentials = new CloudCredentials("app-id", "app-secret");
		credentials.setTenantID("mimenex-tenant");
		credentials.setSubscription(SUBSCRIPTION);
		compute.connect(credentials, proxy);
		compute.setResourceGroup(RG);
		return compute;
	}

	private static List<String> names(List<? extends CloudResource> resources) {
		return resources.stream().map(CloudResource::getName).collect(Collectors.toList());
	}

	/**
	 * The temp file's path is the local source for uploadFile and the local target for
	 * downloadFile, so both directions share this builder.
	 */
	private static CloudObjectRequest object(String blob, File file) {
		CloudObjectRequest request = new CloudObjectRequest();
		request.setStorageAccount(ACCOUNT);
		request.setBucketName("vhds");
		request.setRemoteName(blob);
		request.setFileName(file.getPath());
		return request;
	}

	/** uploads a 1 KiB VHD (page blob) filled with the byte given */
	private static byte[] upload(String blob, int fill) throws Exception {
		byte[] bytes = new byte[1024];
		Arrays.fill(bytes, (byte) fill);
		File file = File.createTempFile("disk", ".vhd");
		file.deleteOnExit();
		Files.write(file.toPath(), bytes);
		azure.uploadFile(object(blob, file));
		return bytes;
	}

	private static byte[] download(String blob) throws Exception {
		File file = File.createTempFile("download", ".vhd");
		file.deleteOnExit();
		// downloadFile returns the file it wrote, and its whole contents come back for
		// assertArrayEquals.
		return Files.readAllBytes(azure.downloadFile(object(blob, file)).toPath());
	}

	/**
	 * guid and sessionNum may be null when the request only addresses the blob. Bootable and OS
	 * disk default to true, and callers override them where needed.
	 */
	private static CloudBlobSnapshotRequest snapshotRequest(String blob, String guid, String sessionNum) {
		CloudBlobSnapshotRequest request = new CloudBlobSnapshotRequest();
		request.setStorageAccount(ACCOUNT);
		request.setContainer("vhds");
		request.setBlobName(blob);
		request.setSessionGuid(guid);
		request.setSessionNum(sessionNum);
		request.setBootable(true);
		request.setOsDisk(true);
		return request;
	}

	/**
	 * Uploads name.vhd filled with 1, then creates a 1-sized managed disk in eastus from that
	 * blob's URL. It returns the id from createDiskFormVHD, which callers pass on to isDiskExist,
	 * deleteCloudDisk or a VM's disk list.
	 */
	private static String disk(String name, long type) throws Exception {
		upload(name + ".vhd", 1);
		CloudCreateDiskRequest request = new CloudCreateDiskRequest();
		request.setName(name);
		request.setRegion("eastus");
		request.setDiskType(type);
		request.setSize(1);
		request.setVhdURL(azure.getBlobFileURL(snapshotRequest(name + ".vhd", null, null)));
		return azure.createDiskFormVHD(request);
	}

	private static CloudInstanceRequest vm(String id) {
		CloudInstanceRequest request = new CloudInstanceRequest();
		request.setInstanceId(id);
		return request;
	}

	@Test
	public void subscriptionsAndResourceGroups() throws Exception {
		assertEquals(SUBSCRIPTION, azure.getSubscriptionId());
		assertEquals(Arrays.asList(SUBSCRIPTION), azure.getSubscriptions().stream().map(CloudResource::getId).collect(Collectors.toList()));
		assertTrue(names(azure.getResourceGroups()).contains(RG));
	}

	@Test
	public void callsBeforeConnectAndAfterDisconnectFail() throws Exception {
		// Two cases must throw CloudNotAuthenticatedException: a provider that was connected and
		// then disconnected, and a fresh provider that never connected.
		ICloudCompute connected = connect(null);
		connected.disconnect();
		for (ICloudCompute compute : Arrays.asList(CloudProviderFactory.getCloudComputeProviderImpl(CloudProvider.AZURE), connected)) {
			try {
				compute.getResourceGroups();
				fail("not connected");
			} catch (CloudNotAuthenticatedException expected) {
			}
		}
	}

	/** starts an HTTP proxy on 127.0.0.1 that tunnels (CONNECT) only for the Basic credentials "user:secret", answering 407 otherwise */
	private static ServerSocket authenticatingProxy() throws IOException {
		// Port 0 lets the OS pick a free port, read back through getLocalPort. The socket listens
		// on loopback only, with a backlog of 50.
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// For user:secret this is the exact header line the client must send. tunnel compares it
		// to each header line ignoring case.
		String authorization = "Proxy-Authorization: Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes());
		// Accepts until accept throws, which happens once the test closes the ServerSocket. Each
		// client is served on its own thread.
		Thread acceptor = new Thread(() -> {
			try {
				while (true) {
					Socket client = server.accept();
					new Thread(() -> tunnel(client, authorization)).start();
				}
			} catch (IOException e) {
			}
		});
		// A daemon thread does not keep the JVM alive after the tests end.
		acceptor.setDaemon(true);
		acceptor.start();
		return server;
	}

	/**
	 * Reads one request head at a time. An empty head means the client closed the connection. A
	 * head without the expected authorization line gets a 407, and the loop waits for the next
	 * request, so a client that retries with credentials on the same connection is served.
	 */
	private static void tunnel(Socket client, String authorization) {
		try (client) {
			InputStream in = client.getInputStream();
			OutputStream out = client.getOutputStream();
			while (true) {
				List<String> head = new ArrayList<String>();
				for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
					head.add(line);
				}
				if (head.isEmpty()) {
					break;
				}
				if (head.stream().noneMatch(authorization::equalsIgnoreCase)) {
					out.write("HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"test\"\r\nContent-Length: 0\r\n\r\n".getBytes());
					continue;
				}
				String[] target = head.get(0).split(" ")[1].split(":");
				Socket server = new Socket(target[0], Integer.parseInt(target[1]));
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
				// Server-to-client bytes are copied on a new thread and client-to-server bytes on
				// this one. The return then leaves the loop, and try-with-resources closes the
				// client.
				new Thread(() -> copyThenClose(server, client)).start();
				copyThenClose(client, server);
				return;
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Copies until end of stream or an error, then closes both sockets, so the copy running the
	 * other way also stops.
	 */
	private static void copyThenClose(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
		}
		try {
			from.close();
			to.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Reads byte by byte up to '\n' and drops every '\r', casting each byte to a char. "Host:
	 * x\r\n" gives "Host: x". End of stream gives null, even after part of a line.
	 */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				return null;
			}
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	private static CloudProxy proxy(int port, String password) {
		CloudProxy proxy = new CloudProxy();
		proxy.setProxyHost("127.0.0.1");
		proxy.setProxyPort(port);
		proxy.setProxyUsername("user");
		proxy.setProxyPassword(password);
		return proxy;
	}

	@Test
	public void connectThroughAProxyThatAsksForAPassword() throws Exception {
		try (ServerSocket server = authenticatingProxy()) {
			int port = server.getLocalPort();
			// connect(...) runs before assertThrows, so connecting with the wrong password must
			// not throw. Only the later getSubscriptions call, refused by the proxy with 407, must
			// fail with CloudComputeException.
			assertThrows(CloudComputeException.class, connect(proxy(port, "wrong"))::getSubscriptions);
			ICloudCompute proxied = connect(proxy(port, "secret"));
			assertEquals(SUBSCRIPTION, proxied.getSubscriptions().get(0).getId());
			assertTrue(names(proxied.getRegions()).contains("westus"));
		} finally {
			connect(null); // the blob SDK's proxy is process-wide: the other tests go direct
		}
	}

	@Test
	public void regionsAndSizes() throws Exception {
		assertTrue(azure.getRegions().stream().anyMatch(r -> r.getName().equals("westus") && r.getRegionDisplayName().equals("West US")));
		assertTrue(azure.isRegionValid("eastus"));
		assertFalse(azure.isRegionValid("moon-1"));
		azure.setRegion("eastus");
		assertTrue(names(azure.getInstanceTypes()).contains("Standard_D2s_v3"));
	}

	@Test
	public void networksAndSecurityGroups() throws Exception {
		assertEquals(Arrays.asList("mimenex-vnet"), names(azure.getCloudNetworks()));
		// All three subnet fields go into one string, so a failure shows them together.
		CloudSubnet subnet = azure.getCloudSubnets(null).get(0);
		assertEquals("default 10.0.0.0/24 mimenex-vnet", subnet.getName() + " " + subnet.getCidrBlock() + " " + subnet.getNetworkName());
		assertTrue(azure.getSecurityGroups().stream().anyMatch(g -> g.getGroupName().equals("mimenex-nsg")));
		CloudSecurityGroupRequest request = new CloudSecurityGroupRequest();
		request.setResourceGroup(RG);
		request.setSecurityGroupName("mimenex-nsg");
		assertTrue(azure.getSecurityGroup(request).getGroupId().endsWith("/networkSecurityGroups/mimenex-nsg"));
		// An unknown security group name gives null, not an exception.
		request.setSecurityGroupName("missing-nsg");
		assertNull(azure.getSecurityGroup(request));
	}

	@Test
	public void storageAccountsReachTheBlobService() throws Exception {
		assertEquals(Arrays.asList(ACCOUNT), azure.getStorageAccounts(RG));
		String connection = azure.getStorageAccountConnectionString(ACCOUNT);
		// The container is created with the SDK through the provider's connection string, so
		// getContainers has a known name to list. createIfNotExists lets reruns pass.
		CloudStorageAccount.parse(connection).createCloudBlobClient().getContainerReference("containers").createIfNotExists();
		assertTrue(names(azure.getContainers(ACCOUNT)).contains("containers"));
	}

	@Test
	public void blobFiles() throws Exception {
		byte[] bytes = upload("file18.vhd", 7);
		CloudBlobSnapshotRequest request = snapshotRequest("file18.vhd", null, null);
		assertTrue(azure.getBlobFileURL(request).endsWith("/" + ACCOUNT + "/vhds/file18.vhd"));
		// The blob was uploaded without metadata, so the map is empty.
		assertTrue(azure.getBlobFileMetadata(request).isEmpty());
		assertArrayEquals(bytes, download("file18.vhd"));
	}

	@Test
	public void blobSnapshots() throws Exception {
		// Content 'A' is snapshotted as guid-1, session 1, bootable. The blob is then overwritten
		// with 'B' and snapshotted as guid-2, session 2, not bootable.
		byte[] first = upload("disk19.vhd", 'A');
		BlobSnapshot taken = azure.takeBlobSnapshot(snapshotRequest("disk19.vhd", "guid-1", "1"));
		upload("disk19.vhd", 'B');
		CloudBlobSnapshotRequest request = snapshotRequest("disk19.vhd", "guid-2", "2");
		request.setBootable(false);
		azure.takeBlobSnapshot(request);
		// Copied into a list so the snapshots can be reached by index in listing order.
		List<BlobSnapshot> snapshots = new ArrayList<BlobSnapshot>(azure.listBlobSnapshot(request));
		assertEquals(Arrays.asList("guid-1", "guid-2"), snapshots.stream().map(BlobSnapshot::getGuid).collect(Collectors.toList()));
		assertTrue(snapshots.get(0).isBootable() && !snapshots.get(1).isBootable() && snapshots.get(1).isOSDisk());
		assertEquals("2", snapshots.get(1).getSessionNum());
		// The guid-2 request is reused for lookup, revert and delete; setSnapshotId picks the
		// snapshot that revert and delete act on.
		assertEquals(taken.getSnapshotID(), azure.getBlobSnapshot(request, "guid-1").getSnapshotID());
		request.setSnapshotId(taken.getSnapshotID());
		assertTrue(azure.revertBlobSnapshot(request));
		// Reverting to the first snapshot must bring back the 'A' bytes that were overwritten with
		// 'B'.
		assertArrayEquals(first, download("disk19.vhd"));
		request.setSnapshotId(snapshots.get(1).getSnapshotID());
		assertTrue(azure.deleteBlobSnapshot(request));
		// After the guid-2 snapshot is deleted, only the first one is left.
		assertEquals(Arrays.asList(taken.getSnapshotID()),
				azure.listBlobSnapshot(request).stream().map(BlobSnapshot::getSnapshotID).collect(Collectors.toList()));
	}

	@Test
	public void managedDisks() throws Exception {
		String diskId = disk("data20", CloudCreateDiskRequest.DATA_DISK);
		// isDiskExist returns the disk id while the disk exists and null after deleteCloudDisk.
		assertEquals(diskId, azure.isDiskExist("data20"));
		azure.deleteCloudDisk(diskId);
		assertNull(azure.isDiskExist("data20"));
	}

	@Test
	public void virtualMachines() throws Exception {
		CloudCreateVMRequest request = new CloudCreateVMRequest();
		// AzureNetworkInterface is an inner class, so it is created through the request instance.
		CloudCreateVMRequest.AzureNetworkInterface nic = request.new AzureNetworkInterface("nic21");
		nic.networkName = "mimenex-vnet";
		nic.subnetName = "default";
		nic.securityGroupName = "mimenex-nsg";
		request.setNetworkInterfaces(Arrays.asList(nic));
		// The OS disk (LINUX_DISK) is listed first and the data disk second.
		request.setDiskIDs(Arrays.asList(disk("os21", CloudCreateDiskRequest.LINUX_DISK), disk("data21", CloudCreateDiskRequest.DATA_DISK)));
		request.setVmName("vm21");
		request.setRegion("eastus");
		request.setSize("Standard_D2s_v3");
		request.setSessionGuid("guid-21");
		String vmId = azure.createVMFromVHD(request);
		assertEquals(vmId, azure.isVMExist(RG, "vm21"));
		assertEquals("Linux Running", azure.getInstance(vm(vmId)).getPlatform() + " " + azure.getInstance(vm(vmId)).getState());
		assertTrue(azure.getInstances().stream().anyMatch(i -> i.getInstanceId().equals(vmId)));
		// The status strings are lower case: "stopped" after stopInstance and "running" after
		// startInstance.
		azure.stopInstance(vm(vmId));
		assertEquals("stopped", azure.getInstanceStatus(vm(vmId)).getInstanceState());
		azure.startInstance(vm(vmId));
		assertEquals("running", azure.getInstanceStatus(vm(vmId)).getInstanceState());
		CloudVolumeRequest volume = new CloudVolumeRequest();
		volume.setResourceGroup(RG);
		volume.setInstanceName("vm21");
		volume.setVolumeName("data21");
		// The data disk named in the VM's disk list must report "attached" while the VM exists.
		assertEquals("attached", azure.getVolumeStatus(volume));
		assertTrue(azure.deleteInstance(vm(vmId)));
		assertNull(azure.isVMExist(RG, "vm21"));
	}

	@Test
	public void armErrorReachesTheCallerWithItsCode() throws Exception {
		try {
			// A well-formed ARM id for a VM named "none" that does not exist. The ARM error code
			// must come through on the CloudComputeException.
			azure.startInstance(vm("/subscriptions/" + SUBSCRIPTION + "/resourceGroups/" + RG + "/providers/Microsoft.Compute/virtualMachines/none"));
			fail("no such VM");
		} catch (CloudComputeException e) {
			assertEquals("ResourceNotFound", e.getErrorCode());
		}
	}
}
