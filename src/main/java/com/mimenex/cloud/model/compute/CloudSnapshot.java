/*
 * Describes a disk snapshot: the id and name from CloudResource, plus description, state, source
 * volume id and size, progress and encryption. The example creates one from its new volume and
 * prints its id and state.
 */
package com.mimenex.cloud.model.compute;

public class CloudSnapshot extends CloudResource
{
    private String description;
    private String state;
    private String volumeId;
    private Integer volumeSize;
    /**
     * Kept as the provider's text, not a number, so no arithmetic is done on it here.
     */
    private String progress;
    /**
     * Boolean, so null means unknown rather than unencrypted.
     */
    private Boolean encrypted;

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public String getVolumeId()
    {
        return volumeId;
    }

    public void setVolumeId(String volumeId)
    {
        this.volumeId = volumeId;
    }

    public Integer getVolumeSize()
    {
        return volumeSize;
    }

    public void setVolumeSize(Integer volumeSize)
    {
        this.volumeSize = volumeSize;
    }

    public String getProgress()
    {
        return progress;
    }

    public void setProgress(String progress)
    {
        this.progress = progress;
    }

    public Boolean getEncrypted()
    {
        return encrypted;
    }

    public void setEncrypted(Boolean encrypted)
    {
        this.encrypted = encrypted;
    }
}
