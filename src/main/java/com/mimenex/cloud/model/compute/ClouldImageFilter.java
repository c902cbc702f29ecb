/*
 * One image filter: a name matched against a list of values. getCloudImages takes a list of these,
 * and the example passes null instead.
 */
package com.mimenex.cloud.model.compute;

import java.util.List;

public class ClouldImageFilter
{
    private String name;
    private List<String> values;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public List<String> getValues()
    {
        return values;
    }

    public void setValues(List<String> values)
    {
        this.values = values;
    }
}
