#!/usr/bin/env bash
# Unpacks the AARs and jars that Maven copied to target/aar (classes into target/classes), compiles their
# resources and the app's with aapt2, links them against the platform's framework-res.apk into
# target/android/resources.apk, writes R.java for the app and every library package, and writes
# the test_config.properties that Robolectric reads.
set -euo pipefail
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
ROOT=$(cd "$(dirname "$0")/.." && pwd)
T="$ROOT/target"
mkdir -p "$T/classes" "$T/aar-res" "$T/assets" "$T/android" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
packages=()
overlays=()
for jar in "$T"/aar/*.jar; do
    unzip -q -o -u "$jar" -d "$T/classes"
done
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-unpacked/$name"
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
        done
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            aapt2 compile --dir "$dir/res" -o "$T/aar-res/$name.zip"
        fi
        touch "$dir/.done"
    fi
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$T/assets/"
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -f "$T/aar-res/$name.zip" ] || [ -s "$dir/R.txt" ]; then
        packages+=("$pkg")
    fi
    [ -f "$T/aar-res/$name.zip" ] && overlays+=(-R "$T/aar-res/$name.zip")
done
[ -d "$ROOT/src/main/assets" ] && cp -r "$ROOT/src/main/assets/." "$T/assets/"
rm -f "$T/android/app.zip"
aapt2 compile --dir "$ROOT/src/main/res" -o "$T/android/app.zip"
# com.jallanex.libcore keeps its resources in the app's res folder and reads them through its own R.
extra=$(printf '%s\n' "${packages[@]}" com.jallanex.libcore | sort -u | grep -v '^com.jallanex.pedometer$' | paste -sd: -)
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt2 link -I "$FRAMEWORK" --manifest "$ROOT/src/main/AndroidManifest.xml" --auto-add-overlay \
    --java "$T/generated-sources/r" --extra-packages "$extra" -A "$T/assets" \
    "${overlays[@]}" -R "$T/android/app.zip" -o "$T/android/resources.apk"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/android/resources.apk
android_custom_package=com.jallanex.pedometer
PROPS
