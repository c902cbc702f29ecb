package com.mimenex.cloud.exception;

/**
 * Base class of the failures that the cloud providers report to the caller
 */
public class CloudException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Checked, so every provider method that throws it must declare or catch it.
     */
    public CloudException(String message)
    {
        super(message);
    }
}
