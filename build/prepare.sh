#!/usr/bin/env bash
# Prepares the Android parts that Maven can't: called by pom.xml in generate-sources.
#  1. copies src/main/java to target/main-src, the source folder that Maven compiles;
#  2. unpacks the AARs that Maven resolved (lists written in initialize), puts their classes into
#     target/classes (test-only AARs into target/test-classes) and patches their res/ for aapt1;
#  3. runs Debian's aapt on src/main/res and the libraries' res/ to make R and target/resources.ap_.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
mkdir -p "$target/classes" "$target/test-classes" "$target/aar"

# 1. the sources
rm -rf "$target/main-src"
cp -r "$base/src/main/java" "$target/main-src"

# 2. the AARs
split() { tr ':' '\n' < "$1" | sed '/^$/d'; }
main_aars=$(split "$target/aars-main.txt" | sort -u)
test_aars=$(comm -13 <(echo "$main_aars") <(split "$target/aars-test.txt" | sort -u))
res_args=(); packages=()
unpack() { # aar, classes dir
  local aar=$1 out dir
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    if [ -d "$dir/res" ]; then
      # aapt1 reads no format on android: attributes in styleables, nor the <id name=""/> shorthand
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#(<attr name="android:[^"]*")[^/>]*format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
        -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
for aar in $main_aars; do unpack "$aar" "$target/classes"; done
for aar in $test_aars; do unpack "$aar" "$target/test-classes"; done

# ids that library layouts create with @+id, declared once so that forward references link
ids="$target/aar-ids/values"; mkdir -p "$ids"
{ echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  for dir in "${res_args[@]}"; do [ "$dir" = -S ] || grep -rhoE '@\+id/[A-Za-z0-9_]+' "$dir" || true; done \
    | sed 's#@+id/##' | sort -u | sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'; } > "$ids/ids.xml"

# 3. R and the resource apk
extra=$(printf '%s\n' "${packages[@]}" net.obvirix | sort -u | paste -sd: -)
mkdir -p "$target/generated-sources/aapt"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res_args[@]}" -S "$target/aar-ids" \
  --extra-packages "$extra" -J "$target/generated-sources/aapt" -F "$target/resources.ap_" "${assets[@]}"
