#!/bin/bash
# Lists the sources that the build compiles: the app's, the stand-ins' for Android (stubs/amap,
# stubs/anko) and the generated R.
set -e
out=${1:-target}
find src/main/java stubs/amap stubs/anko "$out/generated-sources/r" \( -name '*.kt' -o -name '*.java' \) | sort > "$out/sources.txt"
grep '\.java$' "$out/sources.txt" > "$out/java-sources.txt" || true
