#!/bin/bash
# Builds the app's JNI library (src/main/jni) for this machine over Debian's LAME; tests load it from
# java.library.path.
set -e
out=${1:-target}
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out/native"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" src/main/jni/mp3recorde-lib.c -lmp3lame -o "$out/native/libmp3recorde-lib.so"
