/*
 * Looks up text in the CloudManagerRes resource bundle and builds display names and error messages
 * for Amazon regions, EBS volume types and AWS client exceptions. When a lookup yields null or
 * empty, the helpers fall back to the raw input, so callers still get text. The bundle loads once,
 * for the default locale.
 */
package com.mimenex.cloud.resource;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;

import java.util.ResourceBundle;

public class CloudManagerMessages {
	public static final String CLOUD_MANAGER_RES_AMAZON_ERROR_ATTACH_NO_DEVICE = "CLOUD_MANAGER_RES_AMAZON_ERROR_ATTACH_NO_DEVICE";
	public static final String CLOUD_MANAGER_RES_AMAZON_ERROR_NOT_AUTHENTICATED = "CLOUD_MANAGER_RES_AMAZON_ERROR_NOT_AUTHENTICATED";
	public static final String CLOUD_MANAGER_RES_AMAZON_ERROR_EC2_INSTANCE_NOT_EXIST = "CLOUD_MANAGER_RES_AMAZON_ERROR_EC2_INSTANCE_NOT_EXIST";
	public static final String CLOUD_MANAGER_RES_AMAZON_ERROR_EC2_INSTANCE_NOT_STARTED = "CLOUD_MANAGER_RES_AMAZON_ERROR_EC2_INSTANCE_NOT_STARTED";
	public static final String CLOUD_MANAGER_RES_AMAZON_ERROR_EC2_INSTANCE_NOT_STOPPED = "CLOUD_MANAGER_RES_AMAZON_ERROR_EC2_INSTANCE_NOT_STOPPED";
	public static final String CLOUD_MANAGER_RES_AMAZON_ERROR_EBS_VOLUME_NOT_EXIST = "CLOUD_MANAGER_RES_AMAZON_ERROR_EBS_VOLUME_NOT_EXIST";
	public static final String CLOUD_MANAGER_RES_AMAZON_ERROR_EBS_VOLUME_NOT_ATTACHED = "CLOUD_MANAGER_RES_AMAZON_ERROR_EBS_VOLUME_NOT_ATTACHED";
	public static final String CLOUD_MANAGER_RES_AMAZON_ERROR_EBS_VOLUME_NOT_DETACHED = "CLOUD_MANAGER_RES_AMAZON_ERROR_EBS_VOLUME_NOT_DETACHED";
	public static final String CLOUD_MANAGER_RES_AMAZON_USER_AGENT = "USER_AGNET_FOR_AMAZON";
	private static final String CLOUD_MANAGER_RES_AMAZON_ERROR_SERVICE_FAILED = "CLOUD_MANAGER_RES_AMAZON_ERROR_SERVICE_FAILED";
	private static final String CLOUD_MANAGER_RES_AMAZON_AWS_MESSAGE = "CLOUD_MANAGER_RES_AMAZON_AWS_MESSAGE";
	
	private static final String CLOUD_MANAGER_RES_AMAZON_REGION_PREFIX = "CLOUD_MANAGER_RES_AMAZON_REGION_PREFIX_";
	private static final String CLOUD_MANAGER_RES_AMAZON_EBS_VOLUME_TYPE_PREFIX = "CLOUD_MANAGER_RES_AMAZON_EBS_VOLUME_TYPE_PREFIX_";
	/**
	 * Loaded at class initialization; a missing bundle makes getBundle throw
	 * MissingResourceException and the class fails to initialize.
	 */
	private static ResourceBundle labels = ResourceBundle.getBundle("com.mimenex.cloud.resource.CloudManagerRes");
	
	/**
	 * Returns null instead of throwing when the key is missing or null, which lets the helpers
	 * below test for null and fall back.
	 */
	public static String getResource(String key) {
		try {
			return labels.getString(key);
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * A missing key throws here, since getString runs outside the try; only a bad format string or
	 * mismatched arguments yields null.
	 */
	public static String getResource(String key, Object... pars) {
		String labelValue = labels.getString(key);
		try {
			return String.format(labelValue, pars);
		} catch (Exception ex) {
			return null;
		}
	}
	
	public static String getAmazonRegionDisplayName(String regionName) {
		// For example, "us-east-1" becomes the key
		// CLOUD_MANAGER_RES_AMAZON_REGION_PREFIX_US-EAST-1; a null regionName throws.
		String key = CLOUD_MANAGER_RES_AMAZON_REGION_PREFIX + regionName.toUpperCase();
		String resString = CloudManagerMessages.getResource(key);
		if (resString == null || resString.isEmpty()) {
			resString = regionName;
		}
		return resString;
	}
	
	public static String getAmazonEBSVolumeTypeName(String ebsVolumeType) {
		String key = CLOUD_MANAGER_RES_AMAZON_EBS_VOLUME_TYPE_PREFIX + ebsVolumeType.toUpperCase();
		String resString = CloudManagerMessages.getResource(key);
		if (resString == null || resString.isEmpty()) {
			resString = ebsVolumeType;
		}
		return resString;
	}
	
	public static String getAmazonExceptionErrorMessage(AmazonClientException ace) {
		String errorMessage = "";
		// Service exceptions carry an AWS error message, first wrapped in the AWS_MESSAGE
		// template; client-side failures use their localized message directly.
		if (ace instanceof AmazonServiceException) {
			AmazonServiceException ase = (AmazonServiceException) ace;
			errorMessage = CloudManagerMessages.getResource(CLOUD_MANAGER_RES_AMAZON_AWS_MESSAGE, ase.getErrorMessage());
			if (errorMessage == null || errorMessage.isEmpty()) {
				errorMessage = ase.getErrorMessage();
			} 
		} else {
			errorMessage = ace.getLocalizedMessage();
		}
		// Either branch's text is then wrapped in the SERVICE_FAILED template, keeping the
		// unwrapped text if that yields null or empty.
		String message =  CloudManagerMessages.getResource(CLOUD_MANAGER_RES_AMAZON_ERROR_SERVICE_FAILED, errorMessage);
		if (message == null || message.isEmpty()) {
			message = errorMessage;
		}
		return message;
	}
}
