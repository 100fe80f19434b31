#!/usr/bin/env bash
# Starts the app: the shop server stand-in, then the launcher in Robolectric. Commands come from
# standard input, one a line (see README.md); the screen is printed after each.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=stderr \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
    org.junit.runner.JUnitCore com.syvaria.valeanuandrei.toasted.StartApp
