#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AAR dependencies (classes onto the class paths,
# res/ into aapt) and makes R.java and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
SDK_RES=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/r

res_args=()
packages=()
unpack() { # $1 aar, $2 folder its classes go to
    local name dir
    name=$(basename "$1" .aar)
    dir=$T/aars/$name
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
    if [ -d "$dir/res" ]; then
        if [[ $name == core-1.* ]]; then
            # androidx.core repeats attrs of support-compat in an incompatible format: drop them.
            find "$dir/res" -name '*.xml' -path '*values*' -exec perl -0pi -e \
                's#<declare-styleable.*?</declare-styleable>##gs; s#<attr [^>]*/>##g; s#<attr [^>]*>.*?</attr>##gs' {} +
        fi
        res_args+=(-S "$dir/res")
        packages+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml")")
    fi
}

main_aars=$(tr ':' '\n' < $T/aars-main.txt)
for aar in $main_aars; do unpack "$aar" $T/classes; done
for aar in $(tr ':' '\n' < $T/aars-test.txt); do
    grep -qxF "$aar" <<< "$main_aars" || unpack "$aar" $T/test-classes
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I $SDK_RES --min-sdk-version 16 --target-sdk-version 25 \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $T/generated-sources/r -F $T/resources.ap_
