#!/bin/bash
# Compiles the Java sources that build/sources.sh listed, against the Kotlin classes already built.
set -e
out=${1:-target} cp=$2
cp -r "$out/kotlin-classes/." "$out/classes/"
[ -s "$out/java-sources.txt" ] || exit 0
javac -nowarn -Xlint:none -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 1000 -d "$out/classes" -cp "$cp:$out/classes" @"$out/java-sources.txt"
