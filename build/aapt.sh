#!/bin/bash
# Unzips the classes of each AAR into the build's classes and links the app's resources with theirs
# (R for the manifest's package and, through --extra-packages, for every package that imports one).
set -e
out=${1:-target} app=${2}
mkdir -p "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"
res=() pkgs=(com.elvevik com.amap.api.navi)
for a in "$out"/aar/*.aar; do
  d=${a%.aar}; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$out/classes" -x "META-INF/*" 2>/dev/null; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
java -cp "$out/tools/asm-9.7.jar:$out/tools/asm-commons-9.7.jar" build/Jetify.java "$out/classes/com/scwang"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res \
  -A src/main/assets "${res[@]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
abs=$(cd "$out" && pwd)
cat > "$out/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$abs/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=$app
P
