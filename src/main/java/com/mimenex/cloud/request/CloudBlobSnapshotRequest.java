package com.mimenex.cloud.request;

public class CloudBlobSnapshotRequest {
}
