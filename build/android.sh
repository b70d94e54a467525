#!/usr/bin/env bash
# Run by pom.xml: "main" makes R and the binary resources with Debian's aapt, then compiles the app's
# Kotlin (with the Android Extensions plugin) and Java together with stubs/sdk; "test" compiles the
# tests, stubs/server and stubs/host and writes the file through which Robolectric finds the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
KOTLINC=(java -Xmx2g -cp "$T/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect
  -jvm-target 1.8 -Xskip-metadata-version-check -nowarn
  -Xnullability-annotations=@android.support.annotation:ignore -Xnullability-annotations=@android.annotation:ignore)
JAVAC=(javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xlint:-options -proc:none)
sources() { find "$@" -name '*.java' -o -name '*.kt' 2>/dev/null | grep . ; }

if [ "$1" = main ]; then
  rm -rf "$T/aar" "$T/aar-classes" "$T/r" "$T/classes"
  mkdir -p "$T/aar" "$T/aar-classes" "$T/r" "$T/classes"
  res=() pkgs=com.kaopiz.kprogresshud
  for a in $(tr ':' ' ' < "$T/aar.cp"); do
    d=$T/aar/$(basename "$(dirname "$(dirname "$(dirname "$a")")")")-$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/aar-classes"
    case "$a" in */androidx/*) continue ;; esac
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  done
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/r" -F "$T/resources.ap_"
  cp="$(cat "$T/compile.cp"):$T/aar-classes"
  "${KOTLINC[@]}" -d "$T/classes" -classpath "$cp" \
    -Xplugin="$T/kotlinc/kotlin-android-extensions-1.7.22.jar" \
    -P plugin:org.jetbrains.kotlin.android:package=com.bratetec.smartstore \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
    src/main/java stubs/sdk "$T/r"
  "${JAVAC[@]}" -d "$T/classes" -cp "$T/classes:$cp" $(sources src/main/java stubs/sdk "$T/r" | grep '\.java$')
else
  mkdir -p "$T/test-classes/com/android/tools"
  cp="$T/classes:$(cat "$T/test.cp"):$T/aar-classes"
  if sources src/test | grep -q '\.kt$'; then
    "${KOTLINC[@]}" -d "$T/test-classes" -classpath "$cp" src/test/java stubs/server stubs/host
  fi
  "${JAVAC[@]}" -d "$T/test-classes" -cp "$T/test-classes:$cp" $(sources src/test stubs/server stubs/host | grep '\.java$')
  (cd stubs/server && find . -type f ! -name '*.java' -exec cp --parents {} "$T/test-classes" \;)
  cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.bratetec.smartstore
EOF
fi
