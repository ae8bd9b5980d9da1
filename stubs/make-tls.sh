#!/usr/bin/env bash
# Makes the TLS key of the catalog server stand-in (stubs/CatalogServer.java) and a trust store
# holding its certificate, for the test JVM and the start command. Run by the build; once per
# target folder.
set -e
dir=$1
[ -f "$dir/trust.p12" ] && exit 0
mkdir -p "$dir"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=toolbox-apps.example \
  -ext SAN=dns:toolbox-apps.example,dns:toolbox.example,dns:localhost \
  -keystore "$dir/stub.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore "$dir/stub.p12" -storepass changeit -file "$dir/stub.cer"
keytool -importcert -noprompt -alias stub -file "$dir/stub.cer" -keystore "$dir/trust.p12" \
  -storetype PKCS12 -storepass changeit
