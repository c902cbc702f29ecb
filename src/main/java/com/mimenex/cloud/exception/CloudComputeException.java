package com.mimenex.cloud.exception;

/**
 * A call to the cloud provider failed; carries the provider's error code when there is one
 */
public class CloudComputeException extends CloudException
{
    private static final long serialVersionUID = 1L;

    private String errorCode;

    public CloudComputeException(String message)
    {
        super(message);
    }

    /**
     * Only this constructor sets a code; with the other one getErrorCode returns null.
     */
    public CloudComputeException(String message, String errorCode)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode()
    {
        return errorCode;
    }
}
