#!/bin/sh
# Starts the stand-in server (stubs/server, port 8765, the app's default API address), then the
# desktop app against it; the server stops when the app exits. Run under `xvfb-run -a` where there
# is no display.
set -e
cd "$(dirname "$0")"
: "${JAVA_HOME:=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)}"
export JAVA_HOME
mvn -B -q -Dkotlin.compiler.daemon=false -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP="target/classes:$(cat target/cp.txt)"
"$JAVA_HOME/bin/java" -cp "$CP" stubs.server.MainKt &
SERVER=$!
trap 'kill $SERVER' EXIT INT TERM
sleep 3
"$JAVA_HOME/bin/java" --enable-native-access=ALL-UNNAMED -cp "$CP" ai.garvozo.MainKt
