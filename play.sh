#!/bin/bash
# The README's start: builds, starts the stand-in game server on the port of the manifest's
# setting, then the example that plays the engine's part, reading the game's calls from standard
# input.
set -e
cd "$(dirname "$0")"
mvn -B -q -Dstyle.color=never test-compile >&2
port=$(grep -o '127\.0\.0\.1:[0-9]*' src/main/AndroidManifest.xml | cut -d: -f2)
java -cp "target/classes:$(cat target/test.classpath)" gameserver.GameServer "$port" &
trap 'kill $!' EXIT
java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/test.classpath)" \
  com.belmevan.android.qmtf.GameConsole
