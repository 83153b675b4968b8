#!/usr/bin/env bash
# Run by Maven in generate-sources (see ../shared/BUILD.md): unpacks the AARs that
# maven-dependency-plugin copied to target/aar, makes R classes and the resource apk with aapt,
# adds the assets (the stubs/template stand-ins and the test assets) to that apk, and writes
# Robolectric's test_config.properties. $1 is the stubs/ folder.
set -euo pipefail
cd "$(dirname "$0")"
stubs=$(cd "$1" && pwd)
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aar-unpacked" "$target/generated-sources/r" "$target/assets-root"
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/assets-root/assets/template" \
    "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    dir=$target/aar-unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' > /dev/null
    fi
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"

# The template APK, zipalign and keystore that exportApk reads from the assets (stand-ins, README)
template=$target/assets-root/assets/template
aapt package -f -M "$stubs/template/AndroidManifest.xml" -I "$framework" -F "$template/template-unsigned.apk"
cp "$stubs/template/zipalign" "$template/zipalign"
keytool -genkeypair -keystore "$template/mockapp-template.keystore" -alias mockapp \
    -storepass KEYSTORE_PASSWORD -keypass KEYSTORE_PASSWORD -keyalg RSA -keysize 2048 \
    -validity 10000 -dname "CN=MockApp template" > /dev/null 2>&1
if [ -d src/test/assets ]; then
    cp -r src/test/assets/. "$target/assets-root/assets/"
fi
jar uMf "$target/resources.ap_" -C "$target/assets-root" assets

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.torvovio.mockapp.core
PROPS
