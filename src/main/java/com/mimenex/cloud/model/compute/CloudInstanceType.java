/*
 * An instance type known only by its name, which the constructor stores through CloudResource,
 * leaving the id null.
 */
package com.mimenex.cloud.model.compute;

public class CloudInstanceType extends CloudResource
{
    public CloudInstanceType(String name)
    {
        setName(name);
    }
}
