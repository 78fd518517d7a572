#!/bin/bash
# Lists the sources that the build compiles: the app's, the stand-ins' for Android (stubs/amap,
# stubs/anko) and the generated R, less the files named in build/excluded.txt (files that do not
# compile yet; a line that ends in / leaves out a whole folder).
set -e
out=${1:-target}
find src/main/java stubs/amap stubs/anko "$out/generated-sources/r" \( -name '*.kt' -o -name '*.java' \) 2>/dev/null | sort |
  awk 'FILENAME != "-" { if ($0 !~ /^[ \t]*(#|$)/) ex[$0] = 1; next }
       { for (e in ex) if ($0 == e || (e ~ /\/$/ && index($0, e) == 1)) next; print }' build/excluded.txt - > "$out/sources.txt"
grep '\.java$' "$out/sources.txt" > "$out/java-sources.txt" || true
