#!/usr/bin/env bash
# Android bits Maven cannot do by itself. Called by exec-maven-plugin:
#   main <basedir> <build-dir> <app-package> <extra-packages a:b:c>   (generate-sources)
#     - unzips target/aar-files/*.aar (copied there by dependency:copy-dependencies)
#       to target/aars/<name>/, extracts their classes.jar + libs/*.jar into target/classes
#     - runs aapt: R.java for the app package, the extra packages and every AAR package
#       that has resources -> target/generated-sources/r ; binary resources -> target/resources.ap_
#   test <basedir> <build-dir>                                         (generate-test-sources)
#     - same unzip for test-scoped AARs (target/test-aar-files) into target/test-classes
set -euo pipefail
MODE=$1; BASEDIR=$2; TARGET=$3

extract() { # zip dest
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi
}

unpack_aars() { # aar-files-dir aars-dir classes-dir
  local src=$1 dst=$2 classes=$3 aar name
  mkdir -p "$dst" "$classes"
  shopt -s nullglob
  for aar in "$src"/*.aar; do
    name=$(basename "$aar" .aar)
    if [ ! -d "$dst/$name" ] || [ "$aar" -nt "$dst/$name" ]; then
      rm -rf "$dst/$name"; extract "$aar" "$dst/$name"
    fi
    # marker inside the classes dir: re-extract only if the AAR changed or classes/ was wiped
    local mark="$classes/META-INF/aar-classes/$name"
    if [ ! -f "$mark" ] || [ "$aar" -nt "$mark" ]; then
      for jar in "$dst/$name/classes.jar" "$dst/$name"/libs/*.jar; do
        [ -f "$jar" ] && extract "$jar" "$classes"
      done
      mkdir -p "$(dirname "$mark")"; touch "$mark"
    fi
  done
  rm -f "$classes/META-INF/"*.version "$classes/META-INF/MANIFEST.MF"
  return 0
}

if [ "$MODE" = test ]; then
  unpack_aars "$TARGET/test-aar-files" "$TARGET/test-aars" "$TARGET/test-classes"
  exit 0
fi

APP_PKG=$4; EXTRA=${5:-}
AARS=$TARGET/aars
GEN=$TARGET/generated-sources/r
APK=$TARGET/resources.ap_
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

unpack_aars "$TARGET/aar-files" "$AARS" "$TARGET/classes"

# Res dirs: the app's own first (aapt: the first -S wins), then every AAR's.
RES_ARGS=()
[ -d "$BASEDIR/src/main/res" ] && RES_ARGS+=(-S "$BASEDIR/src/main/res")
PKGS=()
[ -n "$EXTRA" ] && IFS=: read -r -a PKGS <<< "$EXTRA"
for aar in "$AARS"/*/; do
  aar=${aar%/}
  [ -f "$aar/AndroidManifest.xml" ] || continue
  # androidx.core (for flexbox) repeats support-compat's resources in other formats: its R comes from those
  case "$aar" in */androidx.*) ;; *)
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then RES_ARGS+=(-S "$aar/res"); fi ;; esac
  # an AAR with a non-empty R.txt has code that reads <its package>.R
  if [ -s "$aar/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done
EXTRA_PKGS=$(printf '%s\n' "${PKGS[@]}" | grep -vx "$APP_PKG" | sort -u | paste -sd: -)

ASSET_ARGS=()
[ -d "$BASEDIR/src/main/assets" ] && ASSET_ARGS=(-A "$BASEDIR/src/main/assets")

# skip aapt when nothing it reads changed since the last run (keeps javac/kotlinc incremental)
STAMP=$TARGET/aapt.args
ARGS_NOW="$APP_PKG $EXTRA_PKGS ${ASSET_ARGS[*]} ${RES_ARGS[*]}"
if [ -f "$APK" ] && [ -d "$GEN" ] && [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$ARGS_NOW" ] \
   && [ -z "$(find "$MANIFEST" "$0" "$TARGET/aar-files" "$BASEDIR/src/main/res" "$BASEDIR/src/main/assets" \
              -newer "$APK" 2>/dev/null | head -n1)" ]; then
  echo "aapt: up to date ($APK)"; exit 0
fi

rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK" \
  --custom-package "$APP_PKG" --extra-packages "$EXTRA_PKGS" \
  -J "$GEN" -F "$APK" "${ASSET_ARGS[@]}" "${RES_ARGS[@]}"
echo "$ARGS_NOW" > "$STAMP"
echo "aapt: R for $APP_PKG + extra packages [$EXTRA_PKGS] -> $GEN ; resources -> $APK"
