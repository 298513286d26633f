#!/usr/bin/env bash
# Resource pipeline of the build (run by Maven at generate-sources):
#  1. unpacks every AAR that target/aar holds: classes.jar (and libs/*.jar) into target/classes
#     (androidx.test's into target/test-classes), res/ kept for linking;
#  2. derives aapt2's --stable-ids file from src R.java, so every first-commit resource keeps its id;
#  3. compiles src/main/res and the AARs' res/ with aapt2 and links them into the resource APK,
#     generating R for the app and for the library packages whose code reads R;
#  4. compiles the generated R classes into target/classes;
#  5. writes com/android/tools/test_config.properties, which tells Robolectric where they are.
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
work="$target/aapt"
rm -rf "$work" && mkdir -p "$work/aar" "$work/flat" "$work/gen" "$target/classes" "$target/test-classes/com/android/tools"

extra_packages=()
lib_flats=()
for aar in "$target"/aar/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$work/aar/$name"
  mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  case "$name" in *.monitor-*|*.espresso-*) out="$target/test-classes" ;; *) out="$target/classes" ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi  # 11: nothing but META-INF
  done
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  [ -n "$pkg" ] && extra_packages+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$work/flat/$name.zip"
    lib_flats+=(-R "$work/flat/$name.zip")
  fi
done

# The code also reads the app's resources through EaseUI's R (com.hyphenate.easeui.R), a library
# package whose R, as in any app build, holds the app's ids.
extra_packages+=(com.hyphenate.easeui)

# R.java's ids, as aapt2's stable-ids lines: com.calmetro.evtatia:type/name = 0x7f......
awk '
  /public static final class [a-z]+/ { match($0, /class [a-z_]+/); type = substr($0, RSTART + 6, RLENGTH - 6); next }
  type != "styleable" && /public static final int [A-Za-z0-9_]+ *= *[0-9x a-fA-F+-]+;/ {
    line = $0; sub(/.*public static final int /, "", line); sub(/;.*/, "", line)
    split(line, kv, /[ \t]*=[ \t]*/)
    printf "com.calmetro.evtatia:%s/%s %s\n", type, kv[1], kv[2]
  }' "$base/src/main/java/com/calmetro/evtatia/R.java" |
  while read -r name value; do printf '%s = 0x%08x\n' "$name" $((value)); done > "$work/stable-ids.txt"

app_flat=()
if [ -d "$base/src/main/res" ]; then
  aapt2 compile --dir "$base/src/main/res" -o "$work/flat/app.zip"
  app_flat=(-R "$work/flat/app.zip")
fi
packages="$(IFS=:; echo "${extra_packages[*]}")"
# assets go into the APK too, so that AssetManager.openFd finds them (the alarm's sound)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt2 link -o "$target/resources.ap_" -I "$framework" \
  --manifest "$base/src/main/AndroidManifest.xml" \
  --stable-ids "$work/stable-ids.txt" --auto-add-overlay --no-version-vectors \
  --java "$work/gen" ${packages:+--extra-packages "$packages"} \
  "${assets[@]}" "${lib_flats[@]}" "${app_flat[@]}"

find "$work/gen" -name '*.java' > "$work/gen-sources.txt"
javac -nowarn -d "$target/classes" @"$work/gen-sources.txt"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.calmetro.evtatia
PROPS

# Empty native libraries under the names the app loads, so that System.loadLibrary succeeds on this
# host (surefire points java.library.path here); the native methods themselves are stood in for by
# the Robolectric shadows in stubs/shadows.
mkdir -p "$target/natives"
for lib in sonivox midi AudioAnalyze evtatia juce_jni iguitarsound mp3lame; do
  [ -f "$target/natives/lib$lib.so" ] || echo 'void evtatia_native_stand_in(void) {}' | gcc -shared -fPIC -x c - -o "$target/natives/lib$lib.so"
done
