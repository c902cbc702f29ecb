/*
 * Names an instance and an optional IP for instance calls, plus a flag asking the call to wait
 * until it completes.
 */
package com.mimenex.cloud.request;

public class CloudInstanceRequest {
	private String instanceId;
	private String ip;
	/**
	 * Defaults to false; the compute test's req helper always sets it to true.
	 */
	private boolean waitRequestComplete;

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public boolean isWaitRequestComplete() {
		return waitRequestComplete;
	}

	public void setWaitRequestComplete(boolean waitRequestComplete) {
		this.waitRequestComplete = waitRequestComplete;
	}
}
