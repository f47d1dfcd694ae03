#!/usr/bin/env bash
# Unpacks each AAR's classes into target/classes and makes R (and the packaged resources that
# Robolectric reads) with aapt from src/main/res and every AAR's res/.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)
aars="$target/aar"
out="$target/aar-unpacked"
rdir="$target/generated-sources/r"
mkdir -p "$target/classes" "$out" "$rdir" "$target/test-classes/com/android/tools"
res_args=()
extra=()
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$out/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
# Glide is a plain jar whose classes read com.bumptech.glide.R (its view tag id, in values/glide.xml).
extra+=(com.bumptech.glide)
pkgs=$(IFS=:; echo "${extra[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -I "$framework" \
  --custom-package com.staff.faciltv \
  ${pkgs:+--extra-packages "$pkgs"} \
  -J "$rdir" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.staff.faciltv
PROPS
