#!/bin/sh
# Unpacks the AARs that copy-dependencies put in target/aar (their classes go on the class path,
# androidx.test's on the test class path only), then has aapt build R and the resource apk from the
# app's res and each AAR's res.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
RES=""
PACKAGES=""
for aar in $T/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    dest=$T/classes
    case $aar in */androidx.test.*) dest=$T/test-classes ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest"
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        RES="$RES -S $dir/res"
        PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    --extra-packages "${PACKAGES#:}" -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_
