#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, resources beside them) and runs
# Debian's aapt2 over the app's and the AARs' resources: target/generated-sources/r (R classes)
# and target/resources.ap_ (the resource table Robolectric loads).
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-res" "$T/aapt2-flat" && mkdir -p "$T/aar-res" "$T/classes" "$T/generated-sources/r"
mkdir -p "$T/aapt2-flat"
packages=()
flats=()
for aar in "$T"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$T/aar-res/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
  [ -d "$dir/libs" ] && for j in "$dir"/libs/*.jar; do unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*'; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$T/aapt2-flat/$name.zip"
    flats+=("$T/aapt2-flat/$name.zip")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
aapt2 compile --dir src/main/res -o "$T/aapt2-flat/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$T/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml -A src/main/assets --java "$T/generated-sources/r" \
  --auto-add-overlay ${extra:+--extra-packages "$extra"} "${flats[@]}" -R "$T/aapt2-flat/app.zip"
