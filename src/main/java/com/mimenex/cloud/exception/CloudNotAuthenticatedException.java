package com.mimenex.cloud.exception;

/**
 * A call was made before connecting to the cloud provider
 */
public class CloudNotAuthenticatedException extends CloudException
{
    private static final long serialVersionUID = 1L;

    /**
     * The Azure provider throws this when no client is open, before connect or after disconnect.
     */
    public CloudNotAuthenticatedException(String message)
    {
        super(message);
    }
}
