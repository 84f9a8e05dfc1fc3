#!/usr/bin/env bash
# Called by the Maven build (generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aars, puts their classes into target/classes, and links the app's resources
# with theirs through Debian's aapt into R.java (target/generated-sources/r) and a resource
# package that Robolectric reads through com/android/tools/test_config.properties.
# Usage: link-resources.sh <project dir> <target dir>
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk

cd "$target"
rm -rf aar generated-sources/r
mkdir -p aar classes generated-sources/r test-classes/com/android/tools

res=()
packages=()
for a in aars/*.aar; do
    d=aar/$(basename "$a" .aar)
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*'; fi
    # The old support library only brings classes; androidx holds the same resources.
    case "$d" in aar/*-25.3.1) ;; *) if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi ;; esac
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" \
    -A "$base/src/main/assets" \
    -I "$framework" \
    --extra-packages "$extra" \
    -J generated-sources/r \
    -F resources.ap_

cat > test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.miveno.mcbuilder
EOF
