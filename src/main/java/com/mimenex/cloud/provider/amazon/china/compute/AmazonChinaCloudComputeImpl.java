/*
 * Serves the same compute calls as the shared Amazon adapter but keeps the wrapper on the China
 * region and hides every instance type whose name starts with "m2.". Both connect overloads end in
 * the two-argument form, which connects and then sets that region.
 */
package com.mimenex.cloud.provider.amazon.china.compute;

import com.mimenex.cloud.apiwrapper.AmazonCloudAPIWrapper;
import com.mimenex.cloud.exception.CloudComputeException;
import com.mimenex.cloud.exception.CloudException;
import com.mimenex.cloud.exception.CloudNotAuthenticatedException;
import com.mimenex.cloud.model.CloudCredentials;
import com.mimenex.cloud.model.CloudProxy;
import com.mimenex.cloud.model.compute.CloudInstanceType;
import com.mimenex.cloud.provider.amazon.compute.AmazonCloudComputeImpl;

import java.util.ArrayList;
import java.util.List;

public class AmazonChinaCloudComputeImpl extends AmazonCloudComputeImpl {

    @Override
    public void connect(CloudCredentials credentials) throws CloudException {
        // Going through the two-argument overload makes the region setting apply here too, with a
        // null proxy.
        connect(credentials, null);
    }

    @Override
    public void connect(CloudCredentials credentials, CloudProxy proxy) throws CloudException {
        amazonAPI.connect(credentials, proxy, true);

        /*
         * The region is hard coded for this provider
         */
        amazonAPI.setRegion(AmazonCloudAPIWrapper.REGION_CHINA_NAME);
    }

    @Override
    public List<CloudInstanceType> getInstanceTypes() throws CloudNotAuthenticatedException, CloudComputeException {
        // Errors from this fetch propagate, because the call sits outside the try.
        List<CloudInstanceType> instTypes = amazonAPI.getInstanceTypes();
        try{
            List<CloudInstanceType> instanceTypes = new ArrayList<>();
            for(CloudInstanceType instType : instTypes){
                String instTypeName = instType.getName().toLowerCase();
                // The match ignores case: "M2.xlarge" becomes "m2.xlarge" and is skipped, while
                // "t2.micro" is kept.
                if(instTypeName.startsWith("m2.")){
                    continue;
                }
                instanceTypes.add(instType);
            }
            return instanceTypes;
        }
        catch(Exception e){
            // Any failure while filtering, such as a null name or a null list, returns the
            // wrapper's list unfiltered.
            return instTypes;
        }
    }
}
