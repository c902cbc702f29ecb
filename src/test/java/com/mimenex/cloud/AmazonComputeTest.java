/*
 * Runs the Amazon compute implementation, obtained from the provider factory, against a local
 * EC2-compatible endpoint. The endpoint URL comes from the ec2.endpoint system property, and the
 * whole class is skipped unless the stubs property is on. One shared connection, ec2, is opened
 * once and serves every test. The helpers build launch specs, disks, filters and requests. Each
 * test creates its own instance, volumes, groups or addresses, asserts on how they read back, and
 * terminates or deletes most of them at the end. Provider failures are checked through code(),
 * which expects a CloudComputeException and returns its error code, so tests compare service codes
 * instead of message text.
 */
package com.mimenex.cloud;

import static org.junit.Assert.*;

import com.mimenex.cloud.exception.CloudComputeException;
import com.mimenex.cloud.exception.CloudNotAuthenticatedException;
import com.mimenex.cloud.model.CloudCredentials;
import com.mimenex.cloud.model.CloudProvider;
import com.mimenex.cloud.model.CloudProxy;
import com.mimenex.cloud.model.compute.*;
import com.mimenex.cloud.request.*;
import com.mimenex.cloud.resource.CloudManagerMessages;
import java.net.URL;
import java.util.*;
import java.util.stream.Collectors;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/**
 * Amazon compute through the factory, against the EC2 stand-in (stubs/Ec2Stub.java)
 */
public class AmazonComputeTest {
	/**
	 * Set once in connect() and read by open() and by the proxy test, which takes its port number
	 * from it.
	 */
	private static String endpoint;
	/**
	 * Shared by all tests, so they all act on the same endpoint state; tests that pick the first
	 * free address or a subnet by index depend on what is present there.
	 */
	private static ICloudCompute ec2;

	@BeforeClass
	public static void connect() throws Exception {
		// Assume marks the class as skipped rather than failed when the property is missing; the
		// property must equal "on" exactly.
		Assume.assumeTrue("on".equals(System.getProperty("stubs")));
		endpoint = System.getProperty("ec2.endpoint");
		ec2 = open(CloudProvider.AMAZON, null);
	}

	/**
	 * The factory returns an unconnected implementation. connect() is called with fixed
	 * credentials and the optional proxy, then setEndPoint points it at the local endpoint. Every
	 * connection in this class goes through this sequence.
	 */
	private static ICloudCompute open(CloudProvider provider, CloudProxy proxy) throws Exception {
		ICloudCompute c = CloudProviderFactory.getCloudComputeProviderImpl(provider);
		c.connect(new CloudCredentials("AKIDSTUB", "secret"), proxy);
		c.setEndPoint(endpoint);
		return c;
	}

	/**
	 * assertThrows fails the test when nothing is thrown or a different type is thrown; otherwise
	 * the caught exception's error code is returned for the caller to compare.
	 */
	private static String code(ThrowingRunnable call) {
		return assertThrows(CloudComputeException.class, call).getErrorCode();
	}

	/**
	 * Picks the image id from the first match of the name pattern, so get(0) throws
	 * IndexOutOfBoundsException if no image matches. Passing null for disks or nics leaves those
	 * choices to the implementation. With start false, instanceLifecycle expects the instance to
	 * come back Stopped.
	 */
	private static CloudInstance launch(String name, List<CloudBlockDeviceMapping> disks, List<CloudNetworkInterface> nics, boolean start)
			throws Exception {
		CloudInstance spec = new CloudInstance();
		spec.setInstanceName(name);
		spec.setInstanceType("t2.micro");
		spec.setImageId(ec2.getCloudImages(Arrays.asList(filter("name", "ubuntu-*-amd64-*"))).get(0).getId());
		spec.setBlockMapping(disks);
		spec.setNetworkInterfaces(nics);
		return ec2.createCloudInstance(spec, start);
	}

	/**
	 * Always asks the call to wait for completion. ip may be null; startInstance uses it as the
	 * address to attach.
	 */
	private static CloudInstanceRequest req(String id, String ip) {
		CloudInstanceRequest r = new CloudInstanceRequest();
		r.setInstanceId(id);
		r.setIp(ip);
		r.setWaitRequestComplete(true);
		return r;
	}

	/**
	 * Builds a filter with exactly one value; getCloudImages combines several of them, as in
	 * catalogue.
	 */
	private static ClouldImageFilter filter(String name, String value) {
		ClouldImageFilter f = new ClouldImageFilter();
		f.setName(name);
		f.setValues(Arrays.asList(value));
		return f;
	}

	/**
	 * The device name may be null, as in instanceLifecycle, where the implementation then chooses
	 * the name. The volume type is always gp2.
	 */
	private static CloudBlockDeviceMapping disk(String device, long size) {
		CloudBlockDeviceMapping d = new CloudBlockDeviceMapping();
		d.setDeviceName(device);
		d.setVolumeSize(size);
		d.setVolumeType("gp2");
		return d;
	}

	/**
	 * Returns what createCloudDisk returns, so callers can compare the created disk with a later
	 * getCloudDisk reread; volumes shows that size can differ from the request.
	 */
	private static CloudDisk newDisk(String zone, String type, int size, int iopsRatio) throws Exception {
		CloudDisk d = new CloudDisk();
		d.setAvailabilityZone(zone);
		d.setVolumeType(type);
		d.setSize(size);
		d.setIopsRatio(iopsRatio);
		return ec2.createCloudDisk(d);
	}

	/**
	 * Filters addresses by instance id only, returning just the address strings; an empty list
	 * means nothing is associated with the instance.
	 */
	private static List<String> ips(String instanceId) throws Exception {
		CloudIPAddressRequest r = new CloudIPAddressRequest();
		r.setInstanceId(instanceId);
		return ec2.getIPAddresses(r).stream().map(CloudIPAddress::getIp).collect(Collectors.toList());
	}

	@Test
	public void connectWithProxyAndDisconnect() throws Exception {
		// A factory object that was never connected must throw CloudNotAuthenticatedException,
		// with the localized not-authenticated text, as soon as a call is made.
		ICloudCompute fresh = CloudProviderFactory.getCloudComputeProviderImpl(CloudProvider.AMAZON);
		assertEquals(CloudManagerMessages.getResource("CLOUD_MANAGER_RES_AMAZON_ERROR_NOT_AUTHENTICATED"),
				assertThrows(CloudNotAuthenticatedException.class, fresh::getRegions).getMessage());
		CloudProxy proxy = new CloudProxy();
		proxy.setProxyHost("127.0.0.1");
		// Proxy host and port are the local endpoint's own host and port, so requests routed
		// through the proxy still reach the endpoint.
		proxy.setProxyPort(new URL(endpoint).getPort());
		ICloudCompute c = open(CloudProvider.AMAZON, proxy);
		assertEquals(5, c.getRegions().size());
		c.disconnect();
		// After disconnect, the same object rejects calls again, just as it did before connect.
		assertThrows(CloudNotAuthenticatedException.class, c::getInstances);
	}

	@Test
	public void regionsAndEndpoint() throws Exception {
		ICloudCompute c = open(CloudProvider.AMAZON, null);
		// toMap would throw IllegalStateException if two regions shared a name, so this line also
		// checks that region names are unique.
		Map<String, CloudRegion> regions = c.getRegions().stream().collect(Collectors.toMap(CloudRegion::getName, r -> r));
		assertEquals("US East (N. Virginia)", regions.get("us-east-1").getRegionDisplayName());
		assertEquals("local-1", regions.get("local-1").getRegionDisplayName());
		assertEquals(endpoint, regions.get("local-1").getRegionEndpoint());
		assertTrue(c.isRegionValid("us-east-1") && c.isRegionValid("cn-north-1"));
		// local-1 is listed by getRegions yet rejected by isRegionValid, so the two draw on
		// different region sets.
		assertFalse(c.isRegionValid("local-1"));
		c.setRegion("local-1");
		assertEquals(Arrays.asList("us-east-1a", "us-east-1b"),
				c.getAvailabilityZones().stream().map(CloudAvailabilityZone::getZoneName).collect(Collectors.toList()));
		c.setRegion("us-east-1");
		// After switching to us-east-1, setEndPoint is called again so that the zone query below
		// goes to the configured endpoint.
		c.setEndPoint(endpoint);
		assertEquals("available", c.getAvailabilityZones().get(0).getState());
	}

	@Test
	public void catalogue() throws Exception {
		assertTrue(ec2.getInstanceTypes().stream().anyMatch(t -> t.getName().equals("m2.xlarge")));
		List<CloudInstanceType> china = open(CloudProvider.AMAZON_CHINA, null).getInstanceTypes();
		assertTrue(china.stream().anyMatch(t -> t.getName().equals("t2.micro")));
		// The China provider's type list includes t2 but no m2 types, unlike the default
		// provider's list checked above.
		assertTrue(china.stream().noneMatch(t -> t.getName().startsWith("m2.")));
		assertEquals(Arrays.asList("gp2", "io1", "sc1", "st1", "standard"), ec2.getVolumeType());
		// The display names line up with getVolumeType by position: gp2 pairs with the GP2 name,
		// and so on through standard and Magnetic.
		assertEquals(Arrays.asList("General Purpose SSD (GP2)", "Provisioned IOPS SSD (IO1)", "Cold HDD (SC1)", "Throughput Optimized HDD (ST1)", "Magnetic"),
				ec2.getCloudDiskTypes().stream().map(CloudDiskType::getTypeDisplayName).collect(Collectors.toList()));
		// Both filters must match, so only the arm64 Ubuntu image is returned, while a null filter
		// list on the last line returns all three images.
		List<CloudImage> images = ec2.getCloudImages(Arrays.asList(filter("name", "ubuntu-*"), filter("architecture", "arm64")));
		assertEquals(1, images.size());
		assertEquals("ubuntu-jammy-22.04-arm64-server", images.get(0).getName());
		assertEquals("/dev/sda1", images.get(0).getRootDeviceName());
		assertTrue(images.get(0).getRootDeviceSnapshotId().startsWith("snap-"));
		assertEquals(3, ec2.getCloudImages(null).size());
	}

	@Test
	public void networksAndSubnets() throws Exception {
		List<CloudNetwork> networks = ec2.getCloudNetworks();
		String vpc = networks.get(0).getId();
		// A network's display name has the form "id (CIDR) | name tag".
		assertEquals(vpc + " (10.0.0.0/16) | stub-vpc", networks.get(0).getName());
		CloudSubnetRequest r = new CloudSubnetRequest();
		r.setNetworkId(vpc);
		List<CloudSubnet> subnets = ec2.getCloudSubnets(r);
		assertEquals(2, subnets.size());
		assertEquals(subnets.get(1).getId() + " (10.0.2.0/24) | subnet-b", subnets.get(1).getName());
		// An unknown VPC id yields an empty list, not an exception.
		r.setNetworkId("vpc-0123456789abcdef0");
		assertTrue(ec2.getCloudSubnets(r).isEmpty());
		// networkId still holds the unknown VPC here, yet the lookup by subnet id succeeds and
		// reports the real VPC.
		r.setSubnetId(subnets.get(1).getId());
		CloudSubnet one = ec2.getCloudSubnet(r);
		assertEquals(vpc, one.getNetworkId());
		assertEquals("us-east-1b", one.getAvailabilityZone());
	}

	@Test
	public void securityGroups() throws Exception {
		CloudSecurityGroup sg = new CloudSecurityGroup();
		sg.setGroupName("web");
		sg.setDescription("web tier");
		sg.setNetworkId(ec2.getCloudNetworks().get(0).getId());
		String id = ec2.createCloudSecurityGroup(sg).getGroupId();
		CloudSecurityGroupRequest r = new CloudSecurityGroupRequest();
		r.setSecurityGroupId(id);
		assertEquals("web tier", ec2.getSecurityGroup(r).getDescription());
		assertTrue(ec2.getSecurityGroups().stream().anyMatch(g -> g.getGroupId().equals(id) && g.getGroupName().equals("web")));
		CloudSecurityGroupRule rule = new CloudSecurityGroupRule();
		rule.setCloudSecurityGroupId(id);
		rule.setProtocol("tcp");
		rule.setFromPort(22);
		rule.setToPort(22);
		rule.setIp("10.0.0.0/16");
		assertTrue(ec2.addCloudSecurityGroupRule(rule));
		// Adding an identical rule again raises InvalidPermission.Duplicate, and removing an
		// already removed rule raises InvalidPermission.NotFound.
		assertEquals("InvalidPermission.Duplicate", code(() -> ec2.addCloudSecurityGroupRule(rule)));
		assertTrue(ec2.removeCloudSecurityGroupRule(rule));
		assertEquals("InvalidPermission.NotFound", code(() -> ec2.removeCloudSecurityGroupRule(rule)));
		String vm = launch("sg", null, null, true).getInstanceId();
		assertTrue(ec2.assignSecurityGroup(vm, Arrays.asList(id)));
		CloudInstance got = ec2.getInstance(req(vm, null));
		assertEquals(Arrays.asList(id), got.getSecurityGroups());
		assertEquals(Arrays.asList(id), got.getNetworkInterfaces().get(0).getGroups());
		// Deleting a group still attached to an instance fails with DependencyViolation; once the
		// instance is terminated, the delete succeeds and a later lookup raises
		// InvalidGroup.NotFound.
		assertEquals("DependencyViolation", code(() -> ec2.deleteCloudSecurityGroup(id)));
		ec2.terminateInstance(req(vm, null));
		assertTrue(ec2.deleteCloudSecurityGroup(id));
		assertEquals("InvalidGroup.NotFound", code(() -> ec2.getSecurityGroup(r)));
	}

	@Test
	public void instanceLifecycle() throws Exception {
		CloudNetworkInterface nic = new CloudNetworkInterface();
		nic.setSubnetId(ec2.getCloudSubnets(null).get(1).getId());
		nic.setPrivateIp("10.0.2.20");
		// Trace: disk(null, 20) and disk("/dev/sda1", 16) come back ordered as /dev/sda1 at 16
		// then /dev/sdb at 20. The named root device keeps its name, and the unnamed disk receives
		// /dev/sdb.
		CloudInstance vm = launch("web-1", Arrays.asList(disk(null, 20), disk("/dev/sda1", 16)), Arrays.asList(nic), false);
		String id = vm.getInstanceId();
		assertEquals(CloudInstanceState.Stopped, vm.getState());
		assertEquals("web-1/us-east-1b/10.0.2.20", vm.getInstanceName() + "/" + vm.getAvailabilityZone() + "/" + vm.getNetworkInterfaces().get(0).getPrivateIp());
		assertEquals(Arrays.asList("/dev/sda1", "/dev/sdb"), vm.getBlockMapping().stream().map(CloudBlockDeviceMapping::getDeviceName).collect(Collectors.toList()));
		assertEquals(Arrays.asList(16L, 20L), vm.getBlockMapping().stream().map(CloudBlockDeviceMapping::getVolumeSize).collect(Collectors.toList()));
		assertTrue(ec2.getInstances().stream().anyMatch(i -> i.getInstanceId().equals(id) && i.getInstanceName().equals("web-1")));
		assertEquals("stopped", ec2.getInstanceStatus(req(id, null)).getInstanceState());
		// Changed while the instance is stopped; errorsReachTheCaller shows the same call on a
		// running instance failing with IncorrectInstanceState.
		ec2.assignInstanceType(id, "m5.large");
		CloudModifyInstanceRequest m = new CloudModifyInstanceRequest();
		m.setInstanceId(id);
		// Only kernel_id is read back, via getKernelId below; the ENA entry is sent but not
		// checked.
		m.setModifyAttributeMap(Map.of("kernel_id", "aki-0123456789abcdef0", "ENA", "YES"));
		assertTrue(ec2.modifyInstanceSettings(m));
		ec2.UpdateInstanceName(id, "web-2");
		CloudInstance got = ec2.getInstance(req(id, null));
		assertEquals("m5.large", got.getInstanceType());
		assertEquals("aki-0123456789abcdef0", got.getKernelId());
		assertEquals("web-2", got.getInstanceName());
		CloudResource res = new CloudResource();
		res.setId(id);
		// A Name tag written through createTags changes getInstanceName, just as
		// UpdateInstanceName did.
		ec2.createTags(res, Map.of("Name", "web-3"));
		assertEquals("web-3", ec2.getInstance(req(id, null)).getInstanceName());
		// The first address with no instance counts as free; get() throws NoSuchElementException
		// if none is free.
		String ip = ec2.getIPAddresses(null).stream().filter(a -> a.getInstanceId() == null).findFirst().get().getIp();
		assertTrue(ec2.startInstance(req(id, ip)));
		assertTrue(ec2.isInstanceAlive(req(id, null), 10) && ec2.waitInstanceStatusChecks(id));
		CloudInstanceStatus status = ec2.getInstanceStatus(req(id, null));
		assertEquals("running/ok/ok", status.getInstanceState() + "/" + status.getInstanceStatus() + "/" + status.getSystemStatus());
		assertEquals(Arrays.asList(ip), ec2.getInstance(req(id, null)).getPublicIpAddress());
		ec2.stopInstance(req(id, null));
		assertEquals(CloudInstanceState.Stopped, ec2.getInstance(req(id, null)).getState());
		ec2.terminateInstance(req(id, null));
		assertEquals(CloudInstanceState.Terminated, ec2.getInstance(req(id, null)).getState());
		// After termination, no address remains associated with the instance id.
		assertTrue(ips(id).isEmpty());
	}

	@Test
	public void volumes() throws Exception {
		CloudInstance vm = launch("disks", null, null, true);
		String zone = vm.getAvailabilityZone();
		// Each row is {requested size, iops ratio, expected size, expected iops}: 10 with ratio 50
		// reads back as 10/300, 2 with ratio 0 reads back as 4/100, and 1000 with ratio 30 reads
		// back as 1000/20000.
		int[][] io1 = {{10, 50, 10, 300}, {2, 0, 4, 100}, {1000, 30, 1000, 20000}};
		for (int[] c : io1) {
			CloudDisk d = newDisk(zone, "io1", c[0], c[1]);
			CloudDisk got = ec2.getCloudDisk(d.getVolumeId());
			assertEquals(c[2] + "/" + c[3], got.getSize() + "/" + got.getIops());
			ec2.deleteCloudDisk(d.getVolumeId());
		}
		CloudDisk st1 = newDisk(zone, "st1", 100, 0), sc1 = newDisk(zone, "sc1", 600, 0);
		// The requested st1 size of 100 comes back as 500 directly from createCloudDisk, while sc1
		// at 600 rereads unchanged.
		assertEquals(Integer.valueOf(500), st1.getSize());
		assertEquals(Integer.valueOf(600), ec2.getCloudDisk(sc1.getVolumeId()).getSize());
		CloudDiskRequest r = new CloudDiskRequest();
		r.setInstanceId(vm.getInstanceId());
		r.setVolumeId(st1.getVolumeId());
		CloudDisk attached = ec2.attachCloudDisk(r);
		// Attaching through a request with no device yields "xvdf", while attachVolume with a null
		// device below shows up as /dev/sdb in the block mapping.
		assertEquals("xvdf", attached.getDevice());
		assertEquals("in-use", ec2.getVolumeState(st1.getVolumeId()));
		CloudVolumeRequest v = new CloudVolumeRequest();
		v.setInstanceId(vm.getInstanceId());
		v.setVolumeId(st1.getVolumeId());
		// getVolumeState reports the volume's own state ("in-use"/"available"), while
		// getVolumeStatus reports its attachment to the given instance ("attached"/"detached").
		assertEquals("attached", ec2.getVolumeStatus(v));
		assertTrue(ec2.detachCloudDisk(r));
		assertEquals("available", ec2.getVolumeState(st1.getVolumeId()));
		assertEquals("detached", ec2.getVolumeStatus(v));
		assertTrue(ec2.attachVolume(vm.getInstanceId(), sc1.getVolumeId(), null));
		assertTrue(ec2.getInstance(req(vm.getInstanceId(), null)).getBlockMapping().stream().anyMatch(b -> b.getDeviceName().equals("/dev/sdb")));
		assertTrue(ec2.detachVolume(vm.getInstanceId(), sc1.getVolumeId(), "/dev/sdb"));
		assertEquals("available", ec2.getVolumeState(sc1.getVolumeId()));
		ec2.deleteCloudDisk(st1.getVolumeId());
		// A second delete of the same volume returns without throwing.
		ec2.deleteCloudDisk(st1.getVolumeId());
		ec2.terminateInstance(req(vm.getInstanceId(), null));
	}

	@Test
	public void snapshots() throws Exception {
		String volume = newDisk("us-east-1a", "gp2", 8, 0).getVolumeId();
		CloudSnapshotRequest r = new CloudSnapshotRequest();
		r.setVolumeId(volume);
		r.setName("nightly");
		CloudSnapshot first = ec2.createCloudDiskSnapshot(r);
		assertEquals("pending", first.getState());
		// The same request is reused, so the second snapshot has the same volume and name but
		// waits until it completes.
		r.setWaitToCompleted(true);
		CloudSnapshot second = ec2.createCloudDiskSnapshot(r);
		assertEquals("completed", second.getState());
		CloudSnapshotRequest g = new CloudSnapshotRequest();
		g.setSnapshotId(first.getId());
		CloudSnapshot got = ec2.getSnapshot(g);
		// The first snapshot, created without waiting, reads back as completed, size 8, from the
		// source volume.
		assertEquals("nightly/completed/8/" + volume, got.getName() + "/" + got.getState() + "/" + got.getVolumeSize() + "/" + got.getVolumeId());
		assertEquals(1, ec2.getSnapshots(Arrays.asList(g)).size());
		List<String> all = ec2.getSnapshots(null).stream().map(CloudSnapshot::getId).collect(Collectors.toList());
		assertTrue(all.containsAll(Arrays.asList(first.getId(), second.getId())));
		assertTrue(ec2.deleteCloudDiskSnapshot(g));
		assertTrue(ec2.deleteCloudDiskSnapshot(g));
		// After two deletes that both return true, looking up the id returns null rather than an
		// empty list.
		assertNull(ec2.getSnapshots(Arrays.asList(g)));
	}

	@Test
	public void elasticIps() throws Exception {
		CloudInstance vm = launch("eip", null, null, true);
		String id = vm.getInstanceId();
		// An empty request lists every address; at least two free ones are needed because the test
		// uses free.get(1).
		List<CloudIPAddress> free = ec2.getIPAddresses(new CloudIPAddressRequest()).stream().filter(a -> a.getInstanceId() == null).collect(Collectors.toList());
		CloudIPAddressRequest r = new CloudIPAddressRequest();
		r.setIpAddress(free.get(0).getIp());
		// getNetworkId on an instance's interface holds the interface id, as the eni comparison in
		// networkInterfaces also shows.
		r.setNetorkInterfaceId(vm.getNetworkInterfaces().get(0).getNetworkId());
		String association = ec2.assignIPAddress(r);
		CloudIPAddress byIp = ec2.getIPAddresses(r).get(0);
		assertEquals(id + "/" + association, byIp.getInstanceId() + "/" + byIp.getAssociatedId());
		// Starting with the second free address moves the instance onto that address, and the
		// first address is left with no instance.
		assertTrue(ec2.startInstance(req(id, free.get(1).getIp())));
		assertEquals(Arrays.asList(free.get(1).getIp()), ips(id));
		assertNull(ec2.getIPAddresses(r).get(0).getInstanceId());
		r.setIpAddress(free.get(1).getIp());
		// Unassigning by the second address leaves the instance with no addresses at all.
		assertTrue(ec2.unassignIPAddresses(r));
		assertTrue(ips(id).isEmpty());
		ec2.terminateInstance(req(id, null));
	}

	@Test
	public void networkInterfaces() throws Exception {
		CloudInstance vm = launch("nic", null, null, true);
		CloudNetworkRequest r = new CloudNetworkRequest();
		r.setSubnetId(vm.getSubnetId().get(0));
		r.setGroups(vm.getSecurityGroups());
		r.setPrivateIpAddresses(Arrays.asList("10.0.1.50", "10.0.1.51"));
		String eni = ec2.createNetworkInterface(r);
		r.setNetworkInterfaceId(eni);
		r.setInstanceId(vm.getInstanceId());
		// Device index 1 makes this the instance's second interface, which is why get(1) is read
		// below.
		r.setDeviceIndex(1);
		assertTrue(ec2.attachNetworkInterface(r));
		ec2.assignPrivateIpAddresses(r);
		CloudNetworkInterface nic = ec2.getInstance(req(vm.getInstanceId(), null)).getNetworkInterfaces().get(1);
		assertEquals(eni + "/10.0.1.50/1", nic.getNetworkId() + "/" + nic.getPrivateIp() + "/" + nic.getDeviceIndex());
		// Detach needs the attachment id, which is known only after reading the attached interface
		// back from the instance.
		r.setAttachmentId(nic.getAttachmentId());
		assertTrue(ec2.detachNetworkInterface(r));
		assertEquals(1, ec2.getInstance(req(vm.getInstanceId(), null)).getNetworkInterfaces().size());
		assertTrue(ec2.deleteNetworkInterface(r));
		// Deleting an interface twice fails the second time with
		// InvalidNetworkInterfaceID.NotFound.
		assertEquals("InvalidNetworkInterfaceID.NotFound", code(() -> ec2.deleteNetworkInterface(r)));
		ec2.terminateInstance(req(vm.getInstanceId(), null));
	}

	@Test
	public void errorsReachTheCaller() throws Exception {
		// The expected prefix is the service-failed text built around an AWS message resource
		// filled with an empty string, so the check matches regardless of the service's own
		// message.
		String prefix = CloudManagerMessages.getResource("CLOUD_MANAGER_RES_AMAZON_ERROR_SERVICE_FAILED",
				CloudManagerMessages.getResource("CLOUD_MANAGER_RES_AMAZON_AWS_MESSAGE", ""));
		String vm = launch("errors", null, null, true).getInstanceId();
		CloudComputeException e = assertThrows(CloudComputeException.class, () -> ec2.assignInstanceType(vm, "m5.large"));
		assertEquals("IncorrectInstanceState", e.getErrorCode());
		assertTrue(e.getMessage(), e.getMessage().startsWith(prefix));
		assertEquals("InvalidInstanceID.NotFound", code(() -> ec2.getInstanceStatus(req("i-0123456789abcdef0", null))));
		// Deleting an unknown volume returns normally, and deleting an unknown snapshot returns
		// true; neither raises an error code.
		ec2.deleteCloudDisk("vol-0123456789abcdef0");
		CloudSnapshotRequest s = new CloudSnapshotRequest();
		s.setSnapshotId("snap-0123456789abcdef0");
		assertTrue(ec2.deleteCloudDiskSnapshot(s));
		ec2.terminateInstance(req(vm, null));
		// A terminated instance is still found and reported as "terminated", yet the status-check
		// wait and a restart both raise the error codes asserted below.
		assertEquals("terminated", ec2.getInstanceStatus(req(vm, null)).getInstanceState());
		assertEquals("UDPVSB.CLOUDVMMISSING", code(() -> ec2.waitInstanceStatusChecks(vm)));
		assertEquals("IncorrectInstanceState", code(() -> ec2.startInstance(req(vm, null))));
	}
}
