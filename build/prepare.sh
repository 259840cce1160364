#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aars/{main,test}), merges their classes into
# target/aar-classes and target/aar-test-classes, and runs aapt over the app's and the libraries'
# resources: R.java for every package goes to target/generated-sources/r, the binary resources to
# target/resources.ap_ (Robolectric reads them through test_config.properties).
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
rm -rf "$target/aar" "$target/aar-classes" "$target/aar-test-classes" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/aar-classes" "$target/aar-test-classes" "$target/generated-sources/r"
res_args=()
packages="com.brimevik.jpmediaplayerservice"
for kind in main test; do
  classes="$target/aar-classes"; [ "$kind" = test ] && classes="$target/aar-test-classes"
  for aar in "$target/aars/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ "$kind" = test ] && [ -d "$target/aar/$name" ] && continue
    dir="$target/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
    done
    if [ "$kind" = main ]; then
      [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
      package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$package" ] && packages="$packages:$package"
    fi
  done
done
mkdir -p "$target/assets"
aapt package -f -m --auto-add-overlay --custom-package com.brimevik.jpmediaplayer \
  --extra-packages "$packages" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$target/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
