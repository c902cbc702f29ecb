/*
 * Holds a storage bucket's name, creation date and owner id as given; the setter keeps the
 * caller's Date object, so changing that object afterwards changes this bucket's date.
 */
package com.mimenex.cloud.model.compute;

import java.util.Date;

public class CloudBucket
{
    private String name;
    private Date creationDate;
    private String ownerId;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Date getCreationDate()
    {
        return creationDate;
    }

    public void setCreationDate(Date creationDate)
    {
        this.creationDate = creationDate;
    }

    public String getOwnerId()
    {
        return ownerId;
    }

    public void setOwnerId(String ownerId)
    {
        this.ownerId = ownerId;
    }
}
