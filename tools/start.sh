#!/usr/bin/env bash
# Starts the backend stand-in on a local port, then runs the app from its launcher activity in Robolectric
# (src/test/java/com/example/pdfmaster/AppStart.java) with the backend address pointing at it.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-18080}
java stubs/backend/Backend.java "$port" &
backend=$!
trap 'kill $backend' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; do sleep 0.5; done
mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dpdfmaster.backend=http://127.0.0.1:$port/
