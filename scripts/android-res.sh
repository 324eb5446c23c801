#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (their classes onto the class path) and links the app's
# resources with theirs through Debian's classic aapt into R classes and a resource apk that
# Robolectric reads. Run by exec-maven-plugin in generate-sources, from the project's root.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aars $T/res-app $T/generated-sources/r
mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/r $T/res-app

unpack() { # unpack AAR-LIST OUTPUT-CLASSES ; prints "res-dir package" per AAR with resources
    local list=$1 out=$2
    [ -s "$list" ] || return 0
    tr ':' '\n' < "$list" | while read -r aar || [ -n "$aar" ]; do
        [ -n "$aar" ] || continue
        local dir=$T/aars/$(basename "$aar" .aar)
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$out"
        for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qqo "$jar" -d "$out"; done
        local pkg
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
        fi
        if [ -s "$dir/R.txt" ]; then echo "$dir/res $pkg"; fi
    done
}

LIBS=$(unpack $T/aars.txt $T/classes)
unpack $T/test-aars.txt $T/test-classes > /dev/null

# Classic aapt has no navigation type: stage res/navigation/X.xml as res/xml/X.xml.
cp -r src/main/res/. $T/res-app/
if [ -d $T/res-app/navigation ]; then
    mkdir -p $T/res-app/xml $T/res-app/values
    {
        echo '<?xml version="1.0" encoding="utf-8"?><resources>'
        for f in $T/res-app/navigation/*.xml; do
            n=$(basename "$f" .xml); mv "$f" $T/res-app/xml/; echo "<item type=\"navigation\" name=\"$n\">@xml/$n</item>"
        done
        echo '</resources>'
    } > $T/res-app/values/navigation_types.xml
    rmdir $T/res-app/navigation
fi

ARGS=(-S $T/res-app)
PKGS=()
while read -r res pkg; do
    [ -n "$res" ] || continue
    [ -d "$res" ] && ARGS+=(-S "$res")
    PKGS+=("$pkg")
done <<< "$LIBS"
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)

aapt package -f --no-crunch --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    "${ARGS[@]}" "${ASSETS[@]}" ${EXTRA:+--extra-packages "$EXTRA"} \
    -m -J $T/generated-sources/r -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.mimenia.procharts
PROPS
