#!/usr/bin/env bash
# Unpacks the aars, puts their classes on the compile path and runs Debian's aapt over the project's
# and the aars' resources: R sources, target/resources.ap_ and Robolectric's test_config.properties.
# The test-only aars (androidx.test) go to the test classes.
set -e
shopt -s nullglob
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
pkgs=''
res=''
for a in $T/aar/*.aar; do
    d=${a%.aar}
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        unzip -qo "$a" -d "$d"
        if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $T/classes; fi
    fi
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
done
for a in $T/aar-test/*.aar; do
    if [ ! -d "${a%.aar}" ]; then
        mkdir -p "${a%.aar}"
        unzip -qo "$a" classes.jar -d "${a%.aar}"
        unzip -qo "${a%.aar}/classes.jar" -x 'META-INF/*' -d $T/test-classes
    fi
done
assets=''
if [ -d src/main/assets ]; then assets='-A src/main/assets'; fi
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}:com.renrafen.lib.report.impl" -M src/main/AndroidManifest.xml \
    -S src/main/res $res $assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.ixvoro.iweather\n' \
    "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" \
    > $T/test-classes/com/android/tools/test_config.properties
