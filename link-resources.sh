#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs that it copied into target/aar, puts their classes on
# the class path, links their resources with the app's in one aapt run (R.java into target/r) and
# tells Robolectric where the linked resources are.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-x $t/r
mkdir -p $t/aar-x $t/r $t/classes $t/test-classes/com/android/tools
res=(-S src/main/res)
packages=()
for aar in $t/aar/*.aar; do
    dir=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $t/classes -x 'META-INF/*'; fi
    if [ -d "$dir/res" ]; then
        # aapt v1 rejects <id name="x"/> in values files.
        { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    -J $t/r -F $t/resources.ap_ --extra-packages "$extra"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
    "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
