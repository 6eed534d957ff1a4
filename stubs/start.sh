#!/usr/bin/env bash
# Starts the stand-ins of stubs/EdpStubServers.java (MongoDB, SMTP, WeChat proxy) in the foreground.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/stubs.cp >/dev/null
exec java -cp "$(cat target/stubs.cp)" stubs/EdpStubServers.java
