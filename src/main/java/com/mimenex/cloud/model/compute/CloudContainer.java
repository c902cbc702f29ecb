/*
 * Adds no members to CloudResource; it exists only as a distinct container type.
 */
package com.mimenex.cloud.model.compute;

public class CloudContainer extends CloudResource
{
}
