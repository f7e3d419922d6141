#!/bin/bash
# Starts the app as its host would: serves the placeholder map image (stubs/map) on
# localhost:8765, runs the launcher activity in Robolectric (StartApp), then stops the server.
set -e
cd "$(dirname "$0")/.."
python3 -m http.server 8765 --bind 127.0.0.1 --directory stubs/map >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
