/*
 * Reuses the Amazon storage adapter unchanged, with no overridden members.
 */
package com.mimenex.cloud.provider.amazon.china.compute;

import com.mimenex.cloud.provider.amazon.compute.AmazonCloudStorageImpl;

public class AmazonChinaCloudStorageImpl extends AmazonCloudStorageImpl {
}
