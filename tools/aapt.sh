#!/bin/bash
# Runs in generate-sources (after dependency:copy-dependencies of the AARs).
# $1 = project basedir, $2 = build dir (target), $3 = framework-res.apk,
# $4 = extra app R packages, colon-separated (may be empty)
set -euo pipefail
base=$1; t=$2; fw=$3; apppkgs=${4:-}
aars=$t/aars; gen=$t/generated-sources/r
rm -rf "$gen" "$aars"; mkdir -p "$gen" "$t/classes" "$aars"
for a in "$t"/aar-files/*.aar; do
  n=$(basename "$a" .aar); mkdir -p "$aars/$n"; unzip -qo "$a" -d "$aars/$n"
done
# Debian's framework-res.apk is API 29: AAR resource dirs qualified -v30 and up use newer framework
# resources (@android:color/system_*, android:lStar ...) -> drop them (the unqualified fallback is used)
find "$aars" -mindepth 3 -maxdepth 3 -type d -path '*/res/*' -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
# aapt (v1) wants @+id/ for forward references that aapt2 accepts as @id/ (material layouts)
find "$aars" -path '*/res/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
# aapt (v1): "Fraction types not allowed" in <dimen>30%</dimen> -> typed item with format=fraction
find "$aars" -path '*/res/values*/*.xml' -exec sed -i -E 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
# aapt (v1) rejects the <id name="x"/> shorthand that newer AARs use
find "$aars" -path '*/res/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
# aapt (v1) rejects a format on android: attrs inside <declare-styleable> ("already been defined")
find "$aars" -path '*/res/values*/*.xml' -exec sed -i -E \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
# aapt (v1) knows no <macro> (aapt2 only, material 1.9): inline @macro/x everywhere, drop the definitions
grep -rhE '<macro name="[^"]+">[^<]*</macro>' "$aars"/*/res/values* 2>/dev/null \
  | sed -E 's/[&|\\]/\\&/g; s#.*<macro name="([^"]+)">([^<]*)</macro>.*#s|@macro/\1([^A-Za-z0-9_])|\2\\1|g#' > "$t/macros.sed" || true
if [ -s "$t/macros.sed" ]; then
  for pass in 1 2 3; do { grep -rlE "@macro/" "$aars"/*/res || true; } | xargs -r sed -i -E -f "$t/macros.sed"; done
  find "$aars" -path '*/res/values*/*.xml' -exec sed -i -E '/<macro name=/d' {} +
  if grep -rqE '@macro/' "$aars"/*/res; then echo "unresolved @macro left" >&2; exit 1; fi
fi
# Debian's framework-res.apk is API 29: drop references to newer android: attrs (e.g. android:lStar, API 31)
aapt dump resources "$fw" | sed -n 's#.*android:attr/\([A-Za-z0-9_]*\):.*#\1#p' | sort -u > "$t/fw-attrs.txt"
grep -rhoE 'name="android:[A-Za-z0-9_]+"' "$aars"/*/res/values* 2>/dev/null | sed -E 's/name="android:(.*)"/\1/' | sort -u > "$t/used-attrs.txt"
compat=$t/compat-res; rm -rf "$compat"; mkdir -p "$compat/values"
echo '<resources>' > "$compat/values/compat_attrs.xml"
for a in $(comm -23 "$t/used-attrs.txt" "$t/fw-attrs.txt"); do
  echo "  <attr name=\"android_$a\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>" >> "$compat/values/compat_attrs.xml"
  # keep the R.styleable field name (X_android_lStar, used by core's classes.jar) via a local attr "android_lStar";
  # drop style items that set it
  echo "android:$a is not in $fw: styleable entries -> local attr android_$a, style items dropped" >&2
  find "$aars" -path '*/res/values*/*.xml' -exec sed -i -E \
    -e "s#<attr name=\"android:$a\"\s*/>#<attr name=\"android_$a\"/>#g" -e "/<item name=\"android:$a\"/d" {} +
done
echo '</resources>' >> "$compat/values/compat_attrs.xml"
res=(-S "$compat"); pkgs=()
for d in "$aars"/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # an R class is only needed for AARs that declare resources (non-empty R.txt)
  [ -n "$pkg" ] && [ -s "$d/R.txt" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  # AAR classes (+ libs/*.jar) go straight into target/classes: on compile AND test class path
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"
  done
done
[ -n "$apppkgs" ] && pkgs+=("$apppkgs")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$fw" \
  -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" \
  -J "$gen" \
  --extra-packages "$extra" \
  -F "$t/resources.ap_"
