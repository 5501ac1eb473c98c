#!/bin/bash
# How the tests reach the sync/content server stand-in (stubs/server) without touching the app's
# URLs: a hosts file that maps sync.example to this machine, and a self-signed certificate for
# sync.example that the stand-in serves and the test JVM trusts (pom.xml, surefire's argLine).
# Both are made in the build directory; the certificate once per build directory.
#   sync-cert.sh <build dir> <java home>
set -euo pipefail
OUT=$1/sync
mkdir -p "$OUT"
# The file replaces every other name lookup in the test JVM, so it names this machine too.
printf '127.0.0.1 sync.example\n127.0.0.1 localhost %s\n' "${HOSTNAME:-localhost}" > "$OUT/hosts"
if [ ! -f "$OUT/sync.p12" ]; then
  "$2/bin/keytool" -genkeypair -alias sync.example -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=sync.example -ext SAN=dns:sync.example -storetype PKCS12 \
    -keystore "$OUT/sync.p12" -storepass changeit -keypass changeit
fi
