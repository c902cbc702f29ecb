#!/usr/bin/env bash
# Starts every stand-in of the clouds on 127.0.0.1, runs the tests (or the example) against them, stops them after.
#   bash stubs/run.sh test      build and run all tests
#   bash stubs/run.sh example   run examples/Example.java
# Stand-ins: Ec2Stub.java (EC2 Query API and IAM GetUser), AzureStub.java (Azure AD token endpoint and
# Azure Resource Manager), s3rver (Amazon S3, over HTTPS) and azurite (Azure Blob storage), from package.json.
set -euo pipefail
cd "$(dirname "$0")/.."
mode=${1:-test}
work=target/stubs
EC2_PORT=8781 S3_PORT=8782 AZURE_PORT=8783 BLOB_PORT=10000
mkdir -p "$work"

[ -d stubs/node_modules ] || npm ci --prefix stubs --no-audit --no-fund

# one self-signed certificate for the HTTPS stand-ins, trusted by the JVMs that call them beside the JDK's own CA certificates
# (Maven's own JVM gets the same trust store, and still downloads from Maven Central)
if [ ! -f "$work/trust.p12" ]; then
    java_home=$(java -XshowSettings:properties -version 2>&1 | sed -n 's/^ *java.home = //p')
    keytool -importkeystore -noprompt -srckeystore "$java_home/lib/security/cacerts" -srcstorepass changeit \
        -destkeystore "$work/trust.p12" -deststoretype PKCS12 -deststorepass changeit > "$work/cacerts.log" 2>&1
    rm -f "$work/stub.p12"
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1 \
        -validity 30 -storetype PKCS12 -keystore "$work/stub.p12" -storepass changeit -keypass changeit
    openssl pkcs12 -in "$work/stub.p12" -passin pass:changeit -nocerts -nodes -out "$work/key.pem"
    openssl pkcs12 -in "$work/stub.p12" -passin pass:changeit -clcerts -nokeys -out "$work/cert.pem"
    keytool -importcert -noprompt -alias stub -file "$work/cert.pem" -storetype PKCS12 -keystore "$work/trust.p12" -storepass changeit
fi

# the settings that point the library at the stand-ins (read from cloud.cfg under the cloud_cfg_path system property)
cat > "$work/cloud.cfg" <<CFG
IAM_ENDPOINT_FOR_AMAZON=http://127.0.0.1:$EC2_PORT
azure.environment.activeDirectoryEndpointUrl=https://127.0.0.1:$AZURE_PORT/
azure.environment.resourceManagerEndpointUrl=https://127.0.0.1:$AZURE_PORT/
azure.environment.managementEndpointUrl=https://127.0.0.1:$AZURE_PORT/
azure.environment.activeDirectoryGraphResourceId=https://127.0.0.1:$AZURE_PORT/graph/
CFG

mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile="$work/cp.txt"
cp=$(cat "$work/cp.txt")

pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
java -cp "$cp" stubs/Ec2Stub.java "$EC2_PORT" > "$work/ec2.log" 2>&1 & pids+=($!)
java -cp "$cp" stubs/AzureStub.java "$AZURE_PORT" "$work/stub.p12" changeit "http://127.0.0.1:$BLOB_PORT/devstoreaccount1" \
    > "$work/azure.log" 2>&1 & pids+=($!)
rm -rf "$work/s3" "$work/azurite" && mkdir -p "$work/s3" "$work/azurite"
node stubs/node_modules/s3rver/bin/s3rver.js -d "$work/s3" -a 127.0.0.1 -p "$S3_PORT" \
    --key "$work/key.pem" --cert "$work/cert.pem" --silent > "$work/s3rver.log" 2>&1 & pids+=($!)
node stubs/node_modules/azurite/dist/src/blob/main.js --blobHost 127.0.0.1 --blobPort "$BLOB_PORT" -l "$work/azurite" \
    --disableTelemetry --silent > "$work/azurite.log" 2>&1 & pids+=($!)
for port in $EC2_PORT $S3_PORT $AZURE_PORT $BLOB_PORT; do
    for i in $(seq 1 120); do (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && break; sleep 0.5; done
done

props=(-Dstubs=on -Dcloud_cfg_path="$work" -Djavax.net.ssl.trustStore="$work/trust.p12" -Djavax.net.ssl.trustStorePassword=changeit
       -Dec2.endpoint=http://127.0.0.1:$EC2_PORT -Ds3.endpoint=https://127.0.0.1:$S3_PORT)
if [ "$mode" = example ]; then
    java -Daws.java.v1.disableDeprecationAnnouncement=true "${props[@]}" -cp "target/classes:$cp" examples/Example.java
else
    mvn -B test "${props[@]}"
fi
