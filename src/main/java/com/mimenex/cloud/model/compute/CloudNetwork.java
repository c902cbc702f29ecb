/*
 * Adds no members to CloudResource; it exists only as a distinct network type.
 */
package com.mimenex.cloud.model.compute;

public class CloudNetwork extends CloudResource
{
}
