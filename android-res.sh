#!/usr/bin/env bash
# Called by the pom (generate-sources): unpacks the AARs that Maven copied to <build>/aars, puts their
# classes in <build>/aar-classes, and runs Debian's aapt over the app's and the AARs' resources to
# make every R class (one set of ids) and the binary resources <build>/app.ap_ that Robolectric reads.
set -euo pipefail
build=$1
framework=$2
top=$(cd "$(dirname "$0")" && pwd)
cd "$top"
rm -rf "$build/aar" "$build/aar-classes" "$build/generated-sources/r"
mkdir -p "$build/aar" "$build/aar-classes" "$build/generated-sources/r" "$build/classes"
res=(-S src/main/res)
packages=com.valtabex.android.common
for aar in "$build"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$build/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$build/aar-classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # Debian's aapt reads neither <id name=".."/> nor format=".." on android: attributes.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr[[:space:]]+format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
        res+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
    --extra-packages "$packages" -J "$build/generated-sources/r" -F "$build/app.ap_"
find "$build/generated-sources/r" -name R.java > "$build/r-files.txt"
javac -nowarn -encoding UTF-8 -d "$build/classes" @"$build/r-files.txt"
