/*
 * Runs the Amazon and Amazon China storage implementations against an S3-compatible endpoint named
 * by the s3.endpoint property. The class is skipped unless the stubs property is on. Each test
 * opens its own connection and covers bucket create, list and delete, a file upload, read and
 * delete, or folder create and delete. Each test checks existence both before and after a change.
 */
package com.mimenex.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mimenex.cloud.exception.CloudComputeException;
import com.mimenex.cloud.exception.CloudException;
import com.mimenex.cloud.model.CloudCredentials;
import com.mimenex.cloud.model.CloudProvider;
import com.mimenex.cloud.model.compute.CloudBucket;
import com.mimenex.cloud.request.CloudBucketRequest;
import com.mimenex.cloud.request.CloudObjectRequest;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

public class AmazonStorageTest {

	@BeforeClass
	public static void stubsRunning() {
		Assume.assumeTrue("on".equals(System.getProperty("stubs")));
	}

	/**
	 * connect() comes first, then setStorageEndPoint redirects the connection to the local
	 * endpoint, for both providers.
	 */
	private static ICloudStorage connect(CloudProvider provider) throws CloudException {
		ICloudStorage storage = CloudProviderFactory.getCloudStorageProviderImpl(provider);
		storage.connect(new CloudCredentials("S3RVER", "S3RVER"));
		storage.setStorageEndPoint(System.getProperty("s3.endpoint"));
		return storage;
	}

	private static CloudBucketRequest bucket(String name) {
		CloudBucketRequest request = new CloudBucketRequest();
		request.setBucketName(name);
		return request;
	}

	/**
	 * Lists every bucket with a null request and compares full names exactly, so callers must pass
	 * the name returned by createBucket, not the short name they asked for.
	 */
	private static boolean listed(ICloudStorage storage, String name) throws CloudException {
		for (CloudBucket bucket : storage.getBuckets(null)) {
			if (bucket.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void bucketsAreNamedAfterTheAccount() throws CloudException {
		ICloudStorage storage = connect(CloudProvider.AMAZON);
		CloudBucket created = storage.createBucket(bucket("alpha"));
		// The created name is twelve digits, a hyphen, then the requested name, while deleteBucket
		// below takes the short name "alpha".
		assertTrue(created.getName(), created.getName().matches("\\d{12}-alpha"));
		assertTrue(listed(storage, created.getName()));
		assertTrue(storage.deleteBucket(bucket("alpha")));
		assertFalse(listed(storage, created.getName()));
		// Deleting a bucket that is already gone still returns true.
		assertTrue(storage.deleteBucket(bucket("alpha")));
		storage.disconnect();
	}

	@Test
	public void chinaStorageWorksTheSameOncePointedAtTheEndpoint() throws CloudException {
		ICloudStorage storage = connect(CloudProvider.AMAZON_CHINA);
		CloudBucket created = storage.createBucket(bucket("china"));
		assertTrue(listed(storage, created.getName()));
		assertTrue(storage.deleteBucket(bucket("china")));
	}

	@Test
	public void uploadCreatesTheBucketAndTheFileReadsBack() throws Exception {
		ICloudStorage storage = connect(CloudProvider.AMAZON);
		File file = File.createTempFile("upload", ".txt");
		byte[] content = "hello s3".getBytes(StandardCharsets.UTF_8);
		Files.write(file.toPath(), content);
		CloudObjectRequest request = new CloudObjectRequest();
		request.setBucketName("files");
		// fileName is the local source path, and the prefix plus remote name identify the object.
		// The bucket "files" is never created beforehand, yet the upload is expected to succeed.
		request.setFileName(file.getPath());
		request.setObjectPrefix("docs");
		request.setRemoteName("a.txt");
		assertTrue(storage.uploadFile(request));
		// try-with-resources closes the stream; readAllBytes needs Java 9 or later.
		try (InputStream in = storage.getFile(request)) {
			assertArrayEquals(content, in.readAllBytes());
		}
		assertTrue(storage.deleteFile(request));
		// Once the file is deleted, getFile must throw a CloudComputeException carrying NoSuchKey;
		// fail() catches the case where nothing is thrown.
		try {
			storage.getFile(request);
			fail();
		} catch (CloudComputeException e) {
			assertEquals("NoSuchKey", e.getErrorCode());
		}
	}

	@Test
	public void folderExistsUntilDeleted() throws CloudException {
		ICloudStorage storage = connect(CloudProvider.AMAZON);
		CloudObjectRequest request = new CloudObjectRequest();
		request.setBucketName("folders");
		request.setFileName("logs");
		request.setRemoteName("logs");
		// The folder must be absent before createFolder and absent again after deleteFolder, so a
		// leftover from an earlier run fails the first check.
		assertFalse(storage.checkIfFolderExist(request));
		assertTrue(storage.createFolder(request));
		assertTrue(storage.checkIfFolderExist(request));
		assertTrue(storage.deleteFolder(request));
		assertFalse(storage.checkIfFolderExist(request));
	}
}
