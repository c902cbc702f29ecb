package com.mimenex.cloud.model.compute;

/**
 * Lists four instance states; ordinal order follows declaration, with Stopped first.
 */
public enum CloudInstanceState
{
    Stopped,
    Running,
    Terminated,
    Stopping
}
