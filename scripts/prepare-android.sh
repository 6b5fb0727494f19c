#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar, puts their classes on the
# class path (target/classes; androidx.test monitor's into target/test-classes), compiles the
# resources with Debian's aapt into R.java files and target/ability.ap_, and builds the native-lib
# stand-in from stubs/ for the host JVM.
# Usage: prepare-android.sh <basedir> <target dir> <java home>
set -euo pipefail
base=$1 target=$2 jhome=$3
aars=$target/aar
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=() packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    case $(basename "$dir") in
      androidx.test.monitor*) dest=$target/test-classes ;;
      *) dest=$target/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
packages+=(br.com.velvedor.ehookbluetooth)
extra=$(printf "%s\n" "${packages[@]}" | sort -u | paste -sd:)

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/ability.ap_"

gcc -shared -fPIC -I"$jhome/include" -I"$jhome/include/linux" \
  -o "$target/libnative-lib.so" "$base/stubs/native-lib/native-lib.c"
