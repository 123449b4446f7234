#!/usr/bin/env bash
# Test class path for Robolectric: classes of the test-only AARs (androidx.test:monitor) and
# com/android/tools/test_config.properties, which points Robolectric at the built manifest and resources.
set -euo pipefail
BD=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$BD/test-classes/com/android/tools" "$BD/assets"
for aar in "$BD"/test-aars/*.aar; do
  [ -e "$aar" ] || continue
  [ -e "$BD/aars/$(basename "$aar")" ] && continue
  tmp=$(mktemp -d); unzip -qo "$aar" classes.jar -d "$tmp" 2>/dev/null || true
  [ -f "$tmp/classes.jar" ] && unzip -qo "$tmp/classes.jar" -d "$BD/test-classes" -x 'META-INF/*' 2>/dev/null || true
  rm -rf "$tmp"
done
cat > "$BD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$BD/resources.ap_
android_merged_assets=$BD/assets
android_custom_package=com.belrorex.ebisx_android
PROPS
