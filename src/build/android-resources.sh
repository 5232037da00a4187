# Android side of the build, run by exec-maven-plugin in generate-sources (working dir = project dir):
#  1. unpacks every AAR that maven-dependency-plugin copied to target/aar-files/
#  2. puts the AARs' classes (classes.jar + libs/*.jar) into target/classes
#  3. runs aapt: target/resources.ap_ + R.java for the app packages and every AAR package with resources
set -euo pipefail
: "${APP_PACKAGE:?}" "${EXTRA_R_PACKAGES:=}" "${FRAMEWORK_RES:=/usr/share/android-framework-res/framework-res.apk}" "${AAPT:=/usr/bin/aapt}"
T=target
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"

lib_res=() ; lib_pkgs=()
for aar in "$T"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir" -x 'jni/*' lint.jar proguard.txt annotations.zip >/dev/null 2>&1 || true
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && { unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' >/dev/null 2>&1 || true; }
    done
    # aapt 10 knows no <id name=".."/> in values (lifecycle 2.3, savedstate 1.1): write it as <item type="id">
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[ ]*/>#<item name="\1" type="id"/>#g' {} + 2>/dev/null || true
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    lib_res+=(-S "$dir/res")   # app res comes first below: the first -S wins
    lib_pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(printf '%s\n' ${EXTRA_R_PACKAGES//:/ } "${lib_pkgs[@]}" | sort -u | paste -sd: -)
echo "aapt: app res + ${#lib_pkgs[@]} AAR res dirs; R for $APP_PACKAGE and $(echo "$extra" | tr ':' '\n' | wc -l) more packages"
"$AAPT" package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${lib_res[@]}" \
  -I "$FRAMEWORK_RES" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -J "$T/generated-sources/r" \
  --custom-package "$APP_PACKAGE" \
  --extra-packages "$extra" \
  -F "$T/resources.ap_"

# guard: every library R class that the AAR classes read must have been generated
missing=$(grep -rhaoE '[a-z][A-Za-z0-9_]*(/[A-Za-z0-9_]+)*/R\$[a-z]+' "$T/classes" --include='*.class' | sed -e 's|/R\$.*||' -e 's|^L||' \
  | grep -vE '^(android|com/android/internal)$' | sort -u | while read -r p; do
      [ -f "$T/generated-sources/r/$p/R.java" ] || echo "$p"; done)
if [ -n "$missing" ]; then echo "aapt: no R generated for: $missing" >&2; exit 1; fi
