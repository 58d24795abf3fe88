#!/usr/bin/env bash
# Starts the example application (port 8080 unless SERVER_PORT says otherwise).
set -eu
cd "$(dirname "$0")/.."
. scripts/env.sh
scripts/services.sh
mvn -B -q install -DskipTests
exec mvn -B -q -pl example spring-boot:run
