#!/bin/sh
# Builds the mod and the stand-in host, then starts the mod in the host runner.
# Usage: ./apiary.sh [--data DIR]... [--without-productivebees] [COMMAND_FILE]   (commands from stdin without a file)
set -e
root=$(cd "$(dirname "$0")" && pwd)
mvn -q -B -f "$root/pom.xml" -DskipTests package >&2
mvn -q -B -f "$root/stubs/pom.xml" dependency:build-classpath -Dmdep.outputFile="$root/stubs/target/classpath.txt" >&2
exec java -Djava.awt.headless=true -cp "$root/001_apiary/target/classes:$root/stubs/target/classes:$(cat "$root/stubs/target/classpath.txt")" host.HostRunner com.velbeno.apiary.ModMain "$@"
