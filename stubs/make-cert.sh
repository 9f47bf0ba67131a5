#!/bin/bash
# Stand-in for the app's backend: makes a self-signed certificate for every host of stubs/hosts
# (target/stub-keystore.p12, the server's key) and a trust store holding it (target/stub-trust.p12).
set -e
cd "$(dirname "$0")/.."
mkdir -p target
[ -f target/stub-trust.p12 ] && [ stubs/hosts -ot target/stub-trust.p12 ] && exit 0
rm -f target/stub-keystore.p12 target/stub-trust.p12 target/stub-cert.pem
san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' stubs/hosts)
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend stand-in" \
    -ext "SAN=$san" -keystore target/stub-keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias backend -keystore target/stub-keystore.p12 -storepass changeit -file target/stub-cert.pem
keytool -importcert -noprompt -alias backend -file target/stub-cert.pem -keystore target/stub-trust.p12 \
    -storetype PKCS12 -storepass changeit
