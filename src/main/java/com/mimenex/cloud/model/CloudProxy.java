/*
 * Holds the HTTP proxy settings that a provider's connect may use. The Azure provider applies them
 * only when proxyHost is set, and sends proxy credentials only when proxyUsername is set.
 */
package com.mimenex.cloud.model;

public class CloudProxy
{
    private String proxyHost;
    /**
     * Zero until set; as an int it has no unset value distinct from port 0.
     */
    private int proxyPort;
    private String proxyUsername;
    private String proxyPassword;
    private String proxyDomain;
    private String proxyWorkstation;

    @Override
    public String toString()
    {
        // Leaves out the password, domain and workstation, so the text can go to logs, as it does
        // in the Azure connect's debug line.
        return String.format("Proxy: %s:%d, user: %s", proxyHost, proxyPort, proxyUsername);
    }

    public String getProxyHost()
    {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost)
    {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort()
    {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort)
    {
        this.proxyPort = proxyPort;
    }

    public String getProxyUsername()
    {
        return proxyUsername;
    }

    public void setProxyUsername(String proxyUsername)
    {
        this.proxyUsername = proxyUsername;
    }

    public String getProxyPassword()
    {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword)
    {
        this.proxyPassword = proxyPassword;
    }

    public String getProxyDomain()
    {
        return proxyDomain;
    }

    public void setProxyDomain(String proxyDomain)
    {
        this.proxyDomain = proxyDomain;
    }

    public String getProxyWorkstation()
    {
        return proxyWorkstation;
    }

    public void setProxyWorkstation(String proxyWorkstation)
    {
        this.proxyWorkstation = proxyWorkstation;
    }
}
