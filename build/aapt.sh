#!/usr/bin/env bash
# Links the app's resources with Debian's aapt, for the R classes and the resource apk that
# Robolectric reads. $1: the folder where Maven copied the AARs, one subfolder each; $2: target/.
set -euo pipefail
aars=$1 target=$2
cd "$(dirname "$0")/.."
res=() packages=()
for aar in "$aars"/*/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    # AARs ship their classes without R; R comes from aapt below.
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'; fi
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 knows <item type="id"/> but not the newer <id/>.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$dir/res")
    fi
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets \
    -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
