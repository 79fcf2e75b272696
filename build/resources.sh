#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into $1/aar (and $1/aar-test), puts their classes on the class
# path, and makes R for the app and every library package with Debian's aapt. Robolectric reads the
# resulting resource table through test_config.properties.
set -euo pipefail
T=$1
ROOT=$(pwd)
X=$T/aar-x
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt"

unpack() { # aar, class output folder
  local aar=$1 out=$2 d=$X/$(basename "$1" .aar)
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
    done
    if [ -d "$d/res" ]; then
      # What Debian's aapt v1 rejects in these libraries' res.
      { grep -rlZ '<id name=' "$d/res" || true; } | xargs -0 -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
      { grep -rlZ 'name="android:' "$d/res" || true; } | xargs -0 -r sed -i -E 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'
      { grep -rlZ '"@id/' "$d/res" || true; } | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
    fi
    touch "$d/.done"
  fi
}
for a in "$T"/aar/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aar-test/*.aar; do unpack "$a" "$T/test-classes"; done

res=(-S "$ROOT/src/main/res")
pkgs=app
for a in "$T"/aar/*.aar; do
  d=$X/$(basename "$a" .aar)
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs=$pkgs:$p
done
rc=0
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/aapt" \
  --extra-packages "$pkgs" -F "$T/resources.ap_" > "$T/aapt.log" 2>&1 || rc=$?
grep -v 'Invalid ID 0x00000000' "$T/aapt.log" || true
[ "$rc" = 0 ] || { echo "aapt failed ($rc)"; exit 1; }

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.torriren.clipboard
PROPS
