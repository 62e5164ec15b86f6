#!/bin/sh
# Run by Maven in generate-sources: unpacks the support library's AARs that Maven copied to
# target/aar (and Robolectric's to target/aar-test), makes R and target/resources.ap_ with Debian's
# aapt, and tells Robolectric where the manifest and the resources are.
set -e
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FRAMEWORK ]; then
    echo "aapt and $FRAMEWORK are needed: apt-get install -y aapt android-framework-res" >&2
    exit 1
fi
T="$PWD/target"
RES=""
PACKAGES=""
for kind in aar aar-test; do
    classes="$T/classes"
    [ $kind = aar-test ] && classes="$T/test-classes"
    mkdir -p "$classes"
    for aar in "$T/$kind"/*.aar; do
        d="$T/unpacked/$kind/$(basename "$aar" .aar)"
        mkdir -p "$d"
        (cd "$d" && jar xf "$aar")
        [ -f "$d/classes.jar" ] && (cd "$classes" && jar xf "$d/classes.jar" && rm -f META-INF/MANIFEST.MF)
        [ $kind = aar ] || continue
        [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && RES="$RES -S $d/res"
        [ -s "$d/R.txt" ] && PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    done
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res $RES --extra-packages "${PACKAGES#:}" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" \
    > "$T/test-classes/com/android/tools/test_config.properties"
