#!/usr/bin/env bash
# Starts the app in its host (Robolectric): builds, opens Main and the month widget, writes
# target/main.png and target/widget.png and prints the text they show.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
	-cp "target/test-classes:target/classes:target/androidx-monitor/classes.jar:$(cat target/classpath.txt)" \
	com.bravevio.easy.calendar.Launcher
