#!/usr/bin/env bash
# Build step (generate-sources): puts the AARs' classes on the class paths, pins every id of
# app/res/*.java (but AnimRes: aapt keeps type 1 for attr) in public.xml for the resources that exist, and runs Debian's aapt, which writes
# com.rentebex.dict.R and the resource APK that Robolectric loads (test_config.properties).
set -euo pipefail
target=$1 framework=$2
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
for aar in "$target"/aars/*.aar; do unzip -qo -p "$aar" classes.jar > "$target/aar.jar"; unzip -qo "$target/aar.jar" -d "$target/classes"; done
for aar in "$target"/test-aars/*.aar; do unzip -qo -p "$aar" classes.jar > "$target/aar.jar"; unzip -qo "$target/aar.jar" -d "$target/test-classes"; done
rm -f "$target/aar.jar"

res=$target/res
rm -rf "$res"; cp -r src/main/res "$res"
values=$(cat "$res"/values*/*.xml 2>/dev/null || true)
styles=$(grep -o '<style name="[^"]*"' <<<"$values" | cut -d'"' -f2 || true)
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for pair in IdRes:id LayoutRes:layout DrawableRes:drawable MipmapRes:mipmap ColorRes:color StringRes:string \
              StyleRes:style DimenRes:dimen RawRes:raw; do
    class=${pair%%:*} type=${pair##*:}
    sed -n 's/^ *public static int \([A-Za-z0-9_]*\) *= *\([0-9a-fA-Fx]*\);.*/\1 \2/p' "src/main/java/app/res/$class.java" |
    while read -r name value; do
      printf -v id '0x%08x' "$value"
      xmlname=$name
      case $type in
        id) echo "  <item type=\"id\" name=\"$name\"/>" ;;
        layout|drawable|mipmap|anim|raw) compgen -G "$res/$type*/$name" >/dev/null || compgen -G "$res/$type*/$name.*" >/dev/null || continue ;;
        style) xmlname=
               for s in $styles; do [ "${s//./_}" = "$name" ] && xmlname=$s; done
               [ -n "$xmlname" ] || continue ;;
        *) grep -q "<$type name=\"$name\"" <<<"$values" || ls "$res/$type"/"$name".* >/dev/null 2>&1 || continue ;;
      esac
      echo "  <public type=\"$type\" name=\"$xmlname\" id=\"$id\"/>"
    done
  done
  echo '</resources>'
} > "$res/values/public.xml"

aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S "$res" \
  -A src/main/assets -I "$framework" -F "$target/resources.ap_"
