#!/usr/bin/env bash
# Runs a command with the stand-in search server (SearchServer.java) up on this machine's port 443,
# then stops the server. Makes its TLS key and trust store (SAN localhost, www.google.com) once.
set -u
here=$(cd "$(dirname "$0")" && pwd)
tls="$here/../../target/stub-tls"
mkdir -p "$tls"
if [ ! -f "$tls/truststore.p12" ]; then
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,dns:www.google.com -keystore "$tls/keystore.p12" -storetype PKCS12 \
    -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -rfc -alias server -keystore "$tls/keystore.p12" -storepass changeit -file "$tls/server.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias server -file "$tls/server.crt" -keystore "$tls/truststore.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
java "$here/SearchServer.java" "$here/catalogue.csv" "$tls/keystore.p12" > "$tls/server.log" 2>&1 &
server=$!
for _ in $(seq 1 60); do
  (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
  sleep 1
done
"$@"
rc=$?
kill "$server" 2>/dev/null
exit $rc
