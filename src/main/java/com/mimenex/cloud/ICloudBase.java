/*
 * Declares the connection and account-context calls that both the compute and storage interfaces
 * inherit, so any object the factory returns is connected, scoped by subscription and resource
 * group, and disconnected the same way.
 */
package com.mimenex.cloud;

import com.mimenex.cloud.exception.CloudException;
import com.mimenex.cloud.model.CloudCredentials;
import com.mimenex.cloud.model.CloudProxy;

public interface ICloudBase {
	public void connect(CloudCredentials cloudCredentials, CloudProxy proxy) throws CloudException;
	public void connect(CloudCredentials cloudCredentials) throws CloudException;
	public void disconnect() throws CloudException;

	public void setSubscriptionId(String subscriptionId);
	public void setResourceGroup(String resourceGroup);
	public String getSubscriptionId() throws CloudException;
}
