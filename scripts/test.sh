#!/usr/bin/env bash
# Builds every module and runs every test, after starting the local services they need.
set -eu
cd "$(dirname "$0")/.."
. scripts/env.sh
scripts/services.sh
mvn -B verify "$@"
