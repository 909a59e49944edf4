#!/bin/bash
# The start (README, "Start"): builds the app and runs it under Robolectric with the stub server
# in-process, then prints the texts on its first screen; the screenshot is target/start-screen.png.
cd "$(dirname "$0")"
mkdir -p target
if mvn -q test -Dtest=StartApp > target/start.log 2>&1; then
    sed -n '/^---- on screen/,/^---- screenshot/p' target/start.log
else
    cat target/start.log
    exit 1
fi
