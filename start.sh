#!/bin/bash
# Builds the app, then starts it under Robolectric with the stub server in-process (see README,
# "Start"): prints the texts on its first screen and writes target/start-screen.png.
set -e
cd "$(dirname "$0")"
mvn -q test -Dtest=StartApp
