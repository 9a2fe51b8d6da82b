#!/usr/bin/env bash
# The Android steps of the Maven build (pom.xml runs them; paths are relative to the project).
#   unpack: unpacks each AAR and the apklib that Maven copied to target/aar-files into target/aar/NAME,
#           and their classes (classes.jar, libs/*.jar) into target/classes.
#   aapt [R_DIR APK]: Debian's aapt makes R.java (final ids) and the resource apk from src/main/res,
#           every library's res/ and src/main/assets, and writes the test_config.properties through
#           which Robolectric reads that apk.
set -euo pipefail
cd "$(dirname "$0")/.."
aars=target/aar
case $1 in
unpack)
    mkdir -p target/classes
    for f in target/aar-files/*; do
        name=$(basename "${f%.*}")
        [ -d "$aars/$name" ] && continue
        mkdir -p "$aars/$name" && (cd "$aars/$name" && jar xf "$OLDPWD/$f")
        for jar in "$aars/$name"/classes.jar "$aars/$name"/libs/*.jar; do
            if [ -f "$jar" ]; then (cd target/classes && jar xf "$OLDPWD/$jar" && rm -rf META-INF); fi
        done
    done
    ;;
aapt)
    out=${2:-target/generated-sources/r}; apk=${3:-target/resources.ap_}
    res=(-S src/main/res)
    pkgs=()
    for lib in "$aars"/*/; do
        [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ] || continue
        res+=(-S "$lib/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)")
    done
    if [ -d src/main/assets ]; then res+=(-A src/main/assets); fi
    mkdir -p "$out" "$(dirname "$apk")"
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
        --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
        -I /usr/share/android-framework-res/framework-res.apk -J "$out" -F "$apk"
    config=$(dirname "$apk")/test-config/com/android/tools
    mkdir -p "$config"
    printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.fensarel.pet\n' \
        "$(realpath "$apk")" "$(realpath src/main/AndroidManifest.xml)" > "$config/test_config.properties"
    ;;
esac
