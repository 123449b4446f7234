#!/usr/bin/env bash
# Puts the Android side of the build together (Maven has no Android support):
# unpacks the AARs (classes into the class path, res into the resource set), pins the committed
# R.java's ids in a generated public.xml, runs Debian's aapt for the resource package and the
# library R classes, and makes the stub backend's TLS key pair. Argument: the build directory.
set -euo pipefail
BD=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
RJAVA=$ROOT/src/main/java/com/belrorex/ebisx_android/R.java
GEN=$BD/generated-sources/aapt
mkdir -p "$BD/classes" "$GEN" "$BD/aar"

# 1. AARs: classes.jar into the class path, res/ (with aapt v1's id form) into the resource set.
res_args=() packages=()
for aar in "$BD"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$BD/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$BD/classes" -x 'META-INF/*' 2>/dev/null || true
    if [ -d "$dir/res" ]; then
      grep -rl '<id name=' "$dir/res" 2>/dev/null | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' || true
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# 2. The app's res with public.xml: each entry of the committed R.java that res/ defines keeps its id.
APPRES=$BD/app-res
rm -rf "$APPRES"; cp -r "$ROOT/src/main/res" "$APPRES"
mkdir -p "$APPRES/values"
defined() { # type name
  case $1 in
    id) return 0 ;;
    color) grep -rqsE "name=\"$2\"" "$ROOT"/src/main/res/values*/ || ls "$ROOT"/src/main/res/color*/"$2".* >/dev/null 2>&1 ;;
    string|style|dimen|bool|integer|array)
      grep -rqsE "name=\"${2//_/[._]}\"" "$ROOT"/src/main/res/values*/ ;;
    *) ls "$ROOT"/src/main/res/"$1"*/"$2".* >/dev/null 2>&1 ;;
  esac
}
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk '/static final class/{t=$5} /public static int/{v=$NF; gsub(";","",v); print t, $4, v}' "$RJAVA" |
  while read -r type name value; do
    defined "$type" "$name" || continue
    [ "$type" = id ] && echo "  <item type=\"id\" name=\"$name\"/>"
    [ "$type" = style ] && name=$(grep -rhoE "name=\"${name//_/[._]}\"" "$ROOT"/src/main/res/values*/ | head -n 1 | cut -d'"' -f2)
    printf '  <public type="%s" name="%s" id="0x%x"/>\n' "$type" "$name" "$value"
  done
  echo '</resources>'
} > "$APPRES/values/public.xml"

# 3. aapt: the resource package and the R classes; the app's own R is the committed one.
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -M "$ROOT/src/main/AndroidManifest.xml" -S "$APPRES" "${res_args[@]}" --auto-add-overlay \
  -I "$FRAMEWORK" -m -J "$GEN" --extra-packages "$extra" -F "$BD/resources.ap_"
rm -f "$GEN/com/belrorex/ebisx_android/R.java"

# 4. The stub backend's key pair (made here, never committed) and the trust store the app's JVM uses.
STUB=$BD/stub
if [ ! -f "$STUB/trust.p12" ]; then
  mkdir -p "$STUB"
  san=$(grep -v '^#' "$ROOT/stubs/hosts" | awk 'NF>=2{for(i=2;i<=NF;i++) printf "dns:%s,", $i}')
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext "san=${san}ip:127.0.0.1" -keystore "$STUB/server.p12" -storetype PKCS12 \
    -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore "$STUB/server.p12" -storepass changeit -file "$STUB/stub.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file "$STUB/stub.cer" -keystore "$STUB/trust.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
