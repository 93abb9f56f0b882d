#!/usr/bin/env bash
# Called by Maven in generate-sources: unpacks the AARs that Maven copied to target/aar, puts their classes on the
# class path (target/classes, test-only ones in target/test-classes), compiles their res/ and src/main/res with
# aapt2, links them once against Debian's framework-res.apk, generates R for the app and every library package,
# and tells Robolectric where the linked resources and the manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target; work=$t/aar-work; gen=$t/generated-sources/r
rm -rf "$work" "$gen"; mkdir -p "$work" "$gen" "$t/classes" "$t/test-classes/com/android/tools"
packages=(); resources=()
unpack() { # $1: aar, $2: folder its classes go to; prints the folder it was unpacked in
  local dir=$work/$(basename "$1" .aar) jar
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  echo "$dir"
}
for aar in "$t"/aar/main/*.aar; do
  dir=$(unpack "$aar" "$t/classes")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  case $(basename "$aar") in
    appcompat-v7-*|recyclerview-v7-*|support-compat-*) continue ;; # support library: classes only, androidx gives the same resources
  esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$dir.zip"
    resources+=(-R "$dir.zip")
  fi
done
for aar in "$t"/aar/test/*.aar; do unpack "$aar" "$t/test-classes" > /dev/null; done
aapt2 compile --dir src/main/res -o "$work/app.zip"
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${resources[@]}" -R "$work/app.zip" --java "$gen" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" --min-sdk-version 21 --target-sdk-version 28 -o "$t/app.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=com.example.pdfmaster
PROPS
