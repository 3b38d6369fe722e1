#!/usr/bin/env bash
# Android step of a Maven build without the Android SDK or Gradle (run by exec-maven-plugin in generate-sources).
#   android-prep.sh BASEDIR BUILDDIR PACKAGE [APP_EXTRA_PACKAGE]
#   (APP_EXTRA_PACKAGE: a second package of the app's own code that gets the same R)
# Input: BUILDDIR/aar/main-aars.txt and test-aars.txt, the AAR files that maven-dependency-plugin:build-classpath
# listed (runtime scope, and test scope), in Maven's resolution order.
#   1. unzips each AAR into BUILDDIR/aar/<name>/ and rewrites the few aapt2-only forms in its res/ (aapt1_compat)
#   2. extracts its classes.jar (and libs/*.jar) into BUILDDIR/classes -- test-only AARs (androidx.test:monitor...)
#      into BUILDDIR/test-classes -- which Maven already puts on the compile and test class paths
#   3. runs Debian's aapt (v1) on src/main/res + every AAR's res/ as overlays (app first, then libraries in Maven's
#      order) against Debian's framework-res.apk (API 29); it writes BUILDDIR/android/resources.ap_ (resources.arsc,
#      compiled res/ and AndroidManifest.xml) and R.java for the app package and for each library package with
#      resources (--extra-packages: same merged ids), which are compiled straight into BUILDDIR/classes
#   4. writes BUILDDIR/test-classes/com/android/tools/test_config.properties, which Robolectric 4.x reads
#      (android_merged_manifest, android_resource_apk, android_custom_package)
# Needs: bash, unzip, perl, javac, and `apt-get install -y aapt android-framework-res`.
set -euo pipefail
BASE=$1 OUT=$2 PKG=$3 APP_EXTRA=${4:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
JAVAC=${JAVA_HOME:+$JAVA_HOME/bin/}javac
if ! command -v "$AAPT" >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "android-prep: needs Debian's aapt and android-framework-res: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
AARDIR=$OUT/aar
AND=$OUT/android
APK=$AND/resources.ap_
mkdir -p "$AARDIR" "$AND" "$OUT/classes" "$OUT/test-classes/com/android/tools"

# Library res/ written for aapt2 that aapt v1 rejects, rewritten to mean the same:
#  - <id name="x"/>                       -> <item type="id" name="x"/>   ("Found tag id where item is expected")
#  - <attr format="..." name="android:x"/> -> <attr name="android:x"/>     ("Attribute "android:x" has already been defined")
aapt1_compat() {
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr[[:space:]]+format="[^"]*"[[:space:]]+name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr[[:space:]]+name="(android:[^"]+)"[[:space:]]+format="[^"]*"#<attr name="\1"#g'
}

# unpack AAR $1 (again only if it changed); print its directory
unpack() {
  local aar=$1 dir
  # <last groupId segment>.<artifactId>-<version>, from .../<group>/<artifactId>/<version>/<artifactId>-<version>.aar
  dir=$AARDIR/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")").$(basename "$aar" .aar)
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    aapt1_compat "$dir/res"
    touch "$dir/.unpacked"
  fi
  echo "$dir"
}

# extract the classes of the unpacked AARs $2.. into class directory $1, unless done for this same list
extract_classes() {
  local dest=$1 stamp=$1/.aar-classes dir jar; shift
  if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$*" ]; then return 0; fi
  for dir in "$@"; do
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d "$dest"
    done
  done
  rm -rf "$dest/META-INF/MANIFEST.MF" "$dest/module-info.class" "$dest/META-INF/versions"
  echo "$*" > "$stamp"
}

read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
mapfile -t MAIN < <(read_list "$AARDIR/main-aars.txt")
mapfile -t TEST < <(read_list "$AARDIR/test-aars.txt")

MAIN_DIRS=() TEST_DIRS=() RES_ARGS=() PKGS=()
[ -d "$RES" ] && RES_ARGS+=(-S "$RES")
for aar in "${MAIN[@]}"; do
  dir=$(unpack "$aar"); MAIN_DIRS+=("$dir")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
  # library code uses its own R class (holding its and its dependencies' ids): needed when R.txt is not empty
  if [ -s "$dir/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ "$p" != "$PKG" ]; then PKGS+=("$p"); fi
  fi
done
if [ -n "$APP_EXTRA" ]; then PKGS+=("$APP_EXTRA"); fi
for aar in "${TEST[@]}"; do
  case " ${MAIN[*]} " in *" $aar "*) continue;; esac
  dir=$(unpack "$aar"); TEST_DIRS+=("$dir")
done
extract_classes "$OUT/classes" "${MAIN_DIRS[@]}"
extract_classes "$OUT/test-classes" "${TEST_DIRS[@]}"

# --- resources: skipped when nothing they are made of changed since the last run
STATE="${MAIN[*]} $PKG"
if [ -f "$APK" ] && [ -f "$OUT/classes/${PKG//.//}/R.class" ] \
   && [ -f "$AND/.inputs" ] && [ "$(cat "$AND/.inputs")" = "$STATE" ] \
   && [ -z "$(find "$MANIFEST" "$RES" "$ASSETS" -newer "$APK" 2>/dev/null | head -1)" ]; then
  echo "android-prep: resources up to date"
else
  # aapt v1 resolves @id/x only if an earlier file made it, aapt2 regardless of order, and library layouts refer
  # forward (material: "No resource found ... '@id/material_clock_period_am_button'"): declare every @+id/ of every
  # res dir as a value resource, in one more (last) overlay.
  IDS=$AND/ids-res
  rm -rf "$IDS"; mkdir -p "$IDS/values"
  {
    echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    for ((i = 1; i < ${#RES_ARGS[@]}; i += 2)); do
      grep -rhoE '@\+id/[A-Za-z0-9_]+' "${RES_ARGS[i]}" --include='*.xml' || true
    done | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
    echo '</resources>'
  } > "$IDS/values/ids.xml"
  RES_ARGS+=(-S "$IDS")

  ASSET_ARGS=()
  if [ -d "$ASSETS" ]; then ASSET_ARGS=(-A "$ASSETS"); fi
  EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
  GEN=$AND/r-src
  rm -rf "$GEN" "$APK"; mkdir -p "$GEN"
  "$AAPT" package -f -m --auto-add-overlay \
    -M "$MANIFEST" -I "$FRAMEWORK" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
    ${EXTRA:+--extra-packages "$EXTRA"} \
    -J "$GEN" -F "$APK"
  # aapt v1 puts every attribute's documentation into R.java (3 MB a package): drop comments, then compile
  find "$GEN" -name R.java -print0 | xargs -0 perl -0pi -e 's#/\*.*?\*/##gs; s#\n\s*\n#\n#g'
  find "$GEN" -name R.java > "$AND/r-sources.txt"
  "$JAVAC" -nowarn -encoding UTF-8 -d "$OUT/classes" @"$AND/r-sources.txt"
  echo "$STATE" > "$AND/.inputs"
  echo "android-prep: ${#MAIN[@]} AARs, $(( ${#RES_ARGS[@]} / 2 )) res dirs, R for $PKG + ${#PKGS[@]} library packages"
fi

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$PKG
PROPS
