/*
 * Checks how CloudProvider.parse maps names and numbers, which implementation class the factory
 * returns for each provider, or null where it has none, and that Amazon calls made before connect
 * fail with the bundled not-authenticated message. It also checks the natural order of
 * BlobSnapshot in a TreeSet, which is built from session number, name, timestamp and snapshot id.
 */
package com.mimenex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.mimenex.cloud.exception.CloudException;
import com.mimenex.cloud.exception.CloudNotAuthenticatedException;
import com.mimenex.cloud.model.BlobSnapshot;
import com.mimenex.cloud.model.CloudProvider;
import com.mimenex.cloud.provider.Azure.AzureCloudComputeImpl;
import com.mimenex.cloud.provider.amazon.china.compute.AmazonChinaCloudComputeImpl;
import com.mimenex.cloud.provider.amazon.china.compute.AmazonChinaCloudStorageImpl;
import com.mimenex.cloud.provider.amazon.compute.AmazonCloudComputeImpl;
import com.mimenex.cloud.provider.amazon.compute.AmazonCloudStorageImpl;
import com.mimenex.cloud.request.CloudBucketRequest;
import com.mimenex.cloud.resource.CloudManagerMessages;

import java.util.HashMap;
import java.util.TreeSet;

import org.junit.Test;

public class CloudProviderFactoryTest {

	@Test
	public void factoryHandsOutEachProvidersClass() {
		// Names parse in either case ("Amazon", "azure"), numbers parse as codes (1 gives AMAZON,
		// 3 gives AMAZON_CHINA), and an unknown name gives UNKNOWN rather than an exception.
		assertEquals(CloudProvider.AMAZON, CloudProvider.parse("Amazon"));
		assertEquals(CloudProvider.AMAZON_CHINA, CloudProvider.parse(3));
		assertEquals(CloudProvider.UNKNOWN, CloudProvider.parse("gcp"));
		assertEquals(AmazonCloudComputeImpl.class, CloudProviderFactory.getCloudComputeProviderImpl(CloudProvider.parse(1)).getClass());
		assertEquals(AzureCloudComputeImpl.class, CloudProviderFactory.getCloudComputeProviderImpl(CloudProvider.parse("azure")).getClass());
		assertEquals(AmazonChinaCloudComputeImpl.class, CloudProviderFactory.getCloudComputeProviderImpl(CloudProvider.AMAZON_CHINA).getClass());
		assertNull(CloudProviderFactory.getCloudComputeProviderImpl(CloudProvider.UNKNOWN));
		assertEquals(AmazonCloudStorageImpl.class, CloudProviderFactory.getCloudStorageProviderImpl(CloudProvider.AMAZON).getClass());
		assertEquals(AmazonChinaCloudStorageImpl.class, CloudProviderFactory.getCloudStorageProviderImpl(CloudProvider.AMAZON_CHINA).getClass());
		// The factory returns null, not an exception, for UNKNOWN compute and for Azure storage.
		assertNull(CloudProviderFactory.getCloudStorageProviderImpl(CloudProvider.AZURE));
	}

	@Test
	public void amazonCallsBeforeConnectFail() throws CloudException {
		// The expected text comes from the resource bundle, so the test holds whatever the message
		// says.
		String expected = CloudManagerMessages.getResource("CLOUD_MANAGER_RES_AMAZON_ERROR_NOT_AUTHENTICATED");
		try {
			CloudProviderFactory.getCloudComputeProviderImpl(CloudProvider.AMAZON).getRegions();
			fail();
		} catch (CloudNotAuthenticatedException e) {
			assertEquals(expected, e.getMessage());
		}
		try {
			CloudProviderFactory.getCloudStorageProviderImpl(CloudProvider.AMAZON).getBuckets(new CloudBucketRequest());
			fail();
		} catch (CloudNotAuthenticatedException e) {
			assertEquals(expected, e.getMessage());
		}
	}

	private static BlobSnapshot snapshot(String id, String name, String sessionNum, String timestamp) {
		BlobSnapshot snapshot = new BlobSnapshot();
		snapshot.setSnapshotID(id);
		snapshot.setName(name);
		HashMap<String, String> metadata = new HashMap<>();
		metadata.put(BlobSnapshot.METADATA_KEY_SESSIONNUM, sessionNum);
		metadata.put(BlobSnapshot.METADATA_KEY_TIMESTAMP, timestamp);
		snapshot.setMetadata(metadata);
		return snapshot;
	}

	@Test
	public void blobSnapshotsOrderBySessionThenNameOrByTimestamp() {
		TreeSet<BlobSnapshot> blobs = new TreeSet<>();
		blobs.add(snapshot(null, "b", "2", "1"));
		blobs.add(snapshot(null, "c", "1", "3"));
		blobs.add(snapshot(null, "a", "2", "2"));
		assertEquals("c", blobs.first().getName());
		assertEquals("b", blobs.last().getName());
		blobs.add(snapshot(null, "d", "10", "4"));
		assertEquals("d", blobs.last().getName());

		// With snapshot ids set, timestamp decides: s2 (100) comes before s1 (300) although its
		// session, 9, is higher.
		TreeSet<BlobSnapshot> snapshots = new TreeSet<>();
		snapshots.add(snapshot("s1", "x", "1", "300"));
		snapshots.add(snapshot("s2", "y", "9", "100"));
		assertEquals("y", snapshots.first().getName());
	}
}
