#!/bin/bash
# Unpacks the AAR dependencies (copied by maven-dependency-plugin into $1/aars/<scope>) and makes
# R plus a resource apk with Debian's aapt, for javac and Robolectric.
# Usage: android-resources.sh <build directory>
set -e
out="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/test-aar-classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/aar-res"
res_args=(-S "$base/src/main/res")
packages=()
for aar in "$out"/aars/*/*.aar; do
    [ -e "$aar" ] || continue
    scope="$(basename "$(dirname "$aar")")"
    dest="$out/classes"
    [ "$scope" = test ] && dest="$out/test-aar-classes"
    dir="$out/aar-res/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qq -o "$jar" -d "$dest"
    done
    rm -rf "$dest/META-INF"
    [ "$scope" = test ] && continue
    if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra="$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I "$framework" -J "$out/generated-sources/r" --extra-packages "$extra" \
    -F "$out/resources.apk"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.apk
android_custom_package=com.brivivel.confz9c0r4
PROPS
