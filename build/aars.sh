#!/usr/bin/env bash
# Puts the classes of each AAR on the class path (target/classes) and makes R for the app,
# its extra R packages and the AARs' packages with Debian's aapt.
set -euo pipefail
out=target/aar-res
mkdir -p target/classes "$out" target/generated-sources/r
res_args=() packages=com.torsano.cbase:com.torsano.cwidget:com.torsano.config:com.talleno.call:org.libsdl.app
for aar in target/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/$name"
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages="$packages:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J target/generated-sources/r -F target/resources.ap_ $([ -d src/main/assets ] && echo -A src/main/assets)
