#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks each AAR (its classes.jar onto the class path) and
# has aapt make R for the app and for every library package, and the resource package Robolectric reads.
set -euo pipefail
target=target
rm -rf "$target/aar" && mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
n=0
res_args=() packages=()
aars() { tr ':' '\n' <"$1"; echo; }
unpack() { # classes-dir, AAR paths on stdin
    while read -r aar; do
        [ -n "$aar" ] || continue
        n=$((n + 1)); dir="$target/aar/$1-$n"
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/$1"
        echo "$dir"
    done
}
for dir in $(aars "$target/aars-main.txt" | unpack classes); do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
# test scope lists the main AARs too: only the others go to test-classes
aars "$target/aars-test.txt" | grep -vxF -f <(aars "$target/aars-main.txt") | unpack test-classes >/dev/null
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" -J "$target/generated-sources/r" \
    --extra-packages "$extra" -F "$target/resources.ap_"
