#!/bin/sh
# Maven puts no AAR on a class path: this unpacks each AAR that maven-dependency-plugin copied,
# puts its classes into the build's class folder, and links the app's resources with those of
# every AAR through Debian's aapt, which writes R for the app and for each library package.
# Usage: build/unpack-aars.sh <project dir>
set -e
base=$1
target=$base/target
work=$target/aar-unpacked
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=""
packages=""
unpack() {
    # $1: the AAR, $2: where its classes go
    name=$(basename "$1" .aar)
    dir=$work/$name
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res="$res -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages${packages:+:}$pkg"
    fi
}
for aar in "$target"/aar/*.aar; do
    unpack "$aar" "$target/classes"
done
for aar in "$target"/test-aar/*.aar; do
    [ -f "$aar" ] && unpack "$aar" "$target/test-classes"
done
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" $res \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    --extra-packages "$packages" \
    -F "$target/resources.ap_"
