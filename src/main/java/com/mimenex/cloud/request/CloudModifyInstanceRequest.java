/*
 * Pairs an instance ID with a map from attribute names to new string values; three attribute-name
 * constants are offered as keys.
 */
package com.mimenex.cloud.request;

import java.util.Map;

public class CloudModifyInstanceRequest {
	
	public static final String INSTANCE_ATTRIBUTE_NAME_KERNEL_ID = "kernel_id";
	public static final String INSTANCE_ATTRIBUTE_NAME_Instance_type = "InstanceType";
	public static final String INSTANCE_ATTRIBUTE_NAME_ENA = "ENA";
	
	private String instanceId;
	/**
	 * Stored as passed, not copied, so later changes by the caller show through.
	 */
	private Map<String, String> modifyAttributeMap;

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public Map<String, String> getModifyAttributeMap() {
		return modifyAttributeMap;
	}

	public void setModifyAttributeMap(Map<String, String> modifyPropertyMap) {
		this.modifyAttributeMap = modifyPropertyMap;
	}

}
