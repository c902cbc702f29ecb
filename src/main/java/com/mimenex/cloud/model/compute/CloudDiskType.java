/*
 * Names a disk type through the inherited resource name and adds a separate display name.
 */
package com.mimenex.cloud.model.compute;

public class CloudDiskType extends CloudResource
{
    private String typeDisplayName;
    
    /**
     * The display name is left null until setTypeDisplayName is called.
     */
    public CloudDiskType(String name)
    {
        setName(name);
    }
    
    public String getTypeDisplayName()
    {
        return typeDisplayName;
    }
    
    public void setTypeDisplayName(String typeDisplayName)
    {
        this.typeDisplayName = typeDisplayName;
    }
}
