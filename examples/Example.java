/*
 * Runs one pass over three provider objects. The AMAZON compute provider lists regions, takes the
 * first network and subnet, launches an instance, creates and attaches a disk, snapshots it, then
 * stops and terminates the instance. The AMAZON storage provider uploads a temporary text file and
 * reads it back. The AZURE compute provider uploads that file as a page blob, snapshots the blob
 * and lists its snapshots. Each step prints what it got, and later steps use ids returned by
 * earlier ones.
 */
import com.mimenex.cloud.CloudProviderFactory;
import com.mimenex.cloud.ICloudCompute;
import com.mimenex.cloud.ICloudStorage;
import com.mimenex.cloud.model.BlobSnapshot;
import com.mimenex.cloud.model.CloudCredentials;
import com.mimenex.cloud.model.CloudProvider;
import com.mimenex.cloud.model.compute.CloudDisk;
import com.mimenex.cloud.model.compute.CloudInstance;
import com.mimenex.cloud.model.compute.CloudNetwork;
import com.mimenex.cloud.model.compute.CloudRegion;
import com.mimenex.cloud.model.compute.CloudSnapshot;
import com.mimenex.cloud.model.compute.CloudSubnet;
import com.mimenex.cloud.request.CloudBlobSnapshotRequest;
import com.mimenex.cloud.request.CloudDiskRequest;
import com.mimenex.cloud.request.CloudInstanceRequest;
import com.mimenex.cloud.request.CloudObjectRequest;
import com.mimenex.cloud.request.CloudSnapshotRequest;
import com.mimenex.cloud.request.CloudSubnetRequest;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;

/**
 * The library's example: a few calls of each provider, run against the stand-ins that `bash stubs/run.sh example` starts.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		ICloudCompute ec2 = CloudProviderFactory.getCloudComputeProviderImpl(CloudProvider.AMAZON);
		ec2.connect(new CloudCredentials("AKIDEXAMPLE", "secret"));
		// The endpoint comes from the ec2.endpoint system property and is null when that property
		// is not given.
		ec2.setEndPoint(System.getProperty("ec2.endpoint"));
		for (CloudRegion region : ec2.getRegions()) {
			System.out.println("region: " + region.getName() + " (" + region.getRegionDisplayName() + ")");
		}
		// Takes the first network; an empty list would make get(0) throw
		// IndexOutOfBoundsException.
		CloudNetwork network = ec2.getCloudNetworks().get(0);
		System.out.println("network: " + network.getName());
		CloudSubnetRequest subnetRequest = new CloudSubnetRequest();
		// Limits the subnet query to the network just chosen.
		subnetRequest.setNetworkId(network.getId());
		CloudSubnet subnet = ec2.getCloudSubnets(subnetRequest).get(0);
		System.out.println("subnet: " + subnet.getName() + " in " + subnet.getAvailabilityZone());

		CloudInstance instance = new CloudInstance();
		instance.setInstanceName("example");
		// A null filter list asks for images without filtering, and the id of the first one
		// returned is used.
		instance.setImageId(ec2.getCloudImages(null).get(0).getId());
		instance.setInstanceType("t2.micro");
		// subnetId is a list, so the one subnet goes in as a singleton list.
		instance.setSubnetId(Collections.singletonList(subnet.getId()));
		// The returned instance replaces the local one, so the printed id and state are the
		// provider's; true asks for the instance to be started.
		instance = ec2.createCloudInstance(instance, true);
		System.out.println("instance: " + instance.getInstanceId() + " " + instance.getInstanceName() + " " + instance.getState());

		CloudDisk disk = new CloudDisk();
		// The disk goes in the subnet's zone, which is the zone the instance was launched into, so
		// the two can be attached.
		disk.setAvailabilityZone(subnet.getAvailabilityZone());
		disk.setVolumeType("gp2");
		disk.setSize(8);
		disk.setDiskName("example-data");
		disk = ec2.createCloudDisk(disk);
		CloudDiskRequest diskRequest = new CloudDiskRequest();
		diskRequest.setInstanceId(instance.getInstanceId());
		diskRequest.setVolumeId(disk.getVolumeId());
		// attachCloudDisk answers with a disk object carrying the attachment's state and device
		// name.
		CloudDisk attached = ec2.attachCloudDisk(diskRequest);
		System.out.println("volume: " + attached.getVolumeId() + " " + attached.getState() + " at " + attached.getDevice());

		CloudSnapshotRequest snapshotRequest = new CloudSnapshotRequest();
		snapshotRequest.setVolumeId(disk.getVolumeId());
		snapshotRequest.setName("example-snapshot");
		snapshotRequest.setWaitToCompleted(true);
		CloudSnapshot snapshot = ec2.createCloudDiskSnapshot(snapshotRequest);
		System.out.println("snapshot: " + snapshot.getId() + " " + snapshot.getState());

		// One request object serves stop, both status queries and terminate, since all four read
		// the same instance id.
		CloudInstanceRequest instanceRequest = new CloudInstanceRequest();
		instanceRequest.setInstanceId(instance.getInstanceId());
		instanceRequest.setWaitRequestComplete(true);
		ec2.stopInstance(instanceRequest);
		System.out.println("stopped: " + ec2.getInstanceStatus(instanceRequest).getInstanceState());
		ec2.terminateInstance(instanceRequest);
		System.out.println("terminated: " + ec2.getInstanceStatus(instanceRequest).getInstanceState());
		ec2.disconnect();

		// Storage uses its own provider object and credentials, with the s3.endpoint property as
		// its endpoint.
		ICloudStorage s3 = CloudProviderFactory.getCloudStorageProviderImpl(CloudProvider.AMAZON);
		s3.connect(new CloudCredentials("S3RVER", "S3RVER"));
		s3.setStorageEndPoint(System.getProperty("s3.endpoint"));
		File file = File.createTempFile("example", ".txt");
		// The object's content is this known text, so the read-back line shows whether the round
		// trip worked.
		Files.writeString(file.toPath(), "hello from the example");
		CloudObjectRequest objectRequest = new CloudObjectRequest();
		objectRequest.setBucketName("example");
		objectRequest.setFileName(file.getPath());
		objectRequest.setObjectPrefix("docs");
		objectRequest.setRemoteName("hello.txt");
		System.out.println("uploaded: " + s3.uploadFile(objectRequest));
		// try-with-resources closes the stream even if reading fails; new String decodes with the
		// platform charset.
		try (InputStream in = s3.getFile(objectRequest)) {
			System.out.println("read back: " + new String(in.readAllBytes()));
		}
		s3.disconnect();

		ICloudCompute azure = CloudProviderFactory.getCloudComputeProviderImpl(CloudProvider.AZURE);
		// Azure credentials add a tenant and a subscription, which connect uses for sign-in and
		// for the subscription client.
		CloudCredentials azureCredentials = new CloudCredentials("example-app", "example-secret");
		azureCredentials.setTenantID("example-tenant");
		azureCredentials.setSubscription("11111111-2222-3333-4444-555555555555");
		azure.connect(azureCredentials);
		// The same temp file is overwritten with 1024 zero bytes, a size the page-blob upload
		// accepts because it is a multiple of 512.
		Files.write(file.toPath(), new byte[1024]);
		// objectRequest is reused: bucketName now names the container and remoteName the blob, and
		// the Azure upload does not read the earlier objectPrefix.
		objectRequest.setStorageAccount("devstoreaccount1");
		objectRequest.setBucketName("vhds");
		objectRequest.setRemoteName("example.vhd");
		azure.uploadFile(objectRequest);
		CloudBlobSnapshotRequest blobRequest = new CloudBlobSnapshotRequest();
		// The account, container and blob match the upload above, so the snapshot is taken of that
		// blob.
		blobRequest.setStorageAccount("devstoreaccount1");
		blobRequest.setContainer("vhds");
		blobRequest.setBlobName("example.vhd");
		// The session GUID and number go into the snapshot's metadata, together with the bootable
		// and OS-disk flags.
		blobRequest.setSessionGuid("example-session");
		blobRequest.setSessionNum("1");
		blobRequest.setBootable(true);
		blobRequest.setOsDisk(true);
		System.out.println("blob: " + azure.getBlobFileURL(blobRequest));
		azure.takeBlobSnapshot(blobRequest);
		// Lists only the snapshots of example.vhd, in the order BlobSnapshot sorts them.
		for (BlobSnapshot blobSnapshot : azure.listBlobSnapshot(blobRequest)) {
			System.out.println("blob snapshot: " + blobSnapshot.getSnapshotID() + " " + blobSnapshot.getMetadata());
		}
		azure.disconnect();
	}
}
