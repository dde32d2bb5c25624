#!/bin/bash
# Builds the installer jar from install/installer/install.xml with IzPack 4.3.5's standalone compiler.
# usage: install/installer/build-installer.sh [CLASSES_DIR [OUT_JAR]]
#   CLASSES_DIR: the project's compiled classes (default target/classes of `mvn compile`)
#   OUT_JAR:     the installer (default target/installer.jar); start it with: java -jar OUT_JAR
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$HERE/../.." && pwd)
CLASSES=$(cd "${1:-$ROOT/target/classes}" && pwd)
OUT=${2:-$ROOT/target/installer.jar}
M2=${M2_REPO:-$HOME/.m2/repository}
IZ=$M2/org/codehaus/izpack/izpack-standalone-compiler/4.3.5/izpack-standalone-compiler-4.3.5.jar
WORK=$ROOT/target/installer-build
rm -rf "$WORK"; mkdir -p "$WORK/classes"
# The installer's own classes (002_jp's com.izforge sources in src/main/java; target/classes also holds IzPack's
# unpacked panels, which the compiler adds itself) and the project's jp.co.velralio classes.
(cd "$ROOT/src/main/java" && find com/izforge -name '*.java' | sed 's/\.java$//') | while read -r c; do
  (cd "$CLASSES" && find "$(dirname "$c")" -maxdepth 1 \( -name "$(basename "$c").class" -o -name "$(basename "$c")\$*.class" \) \
     -exec cp --parents {} "$WORK/classes" \;)
done
(cd "$CLASSES" && cp -r --parents jp "$WORK/classes")
jar cf "$WORK/installer-classes.jar" -C "$WORK/classes" .
cp "$M2/be/cyberelf/nanoxml/nanoxml/2.2.3/nanoxml-2.2.3.jar" "$WORK/nanoxml.jar"
cp "$M2/net/sf/kxml/kxml2/2.3.0/kxml2-2.3.0.jar" "$WORK/kxml2.jar"
cp "$M2/commons-io/commons-io/2.16.1/commons-io-2.16.1.jar" "$WORK/commons-io.jar"
cp "$M2/log4j/log4j/1.2.17/log4j-1.2.17.jar" "$WORK/log4j.jar"
cp "$M2/commons-codec/commons-codec/1.16.1/commons-codec-1.16.1.jar" "$WORK/commons-codec.jar"
# The compiler needs an IzPack home (bin/, lib/): the compiler jar holds one.
# Its SimpleFinishPanel.jar is removed: 002 has its own SimpleFinishPanel. The compiler looks for a
# panel's bin/panels/<name>.jar on its class path before the home, so a jar of 002's SimpleFinishPanel
# goes in a folder ahead of the compiler jar. The other panels and listeners come with
# installer-classes.jar (install.xml's <jar>).
mkdir -p "$WORK/izpack-home" && (cd "$WORK/izpack-home" && jar xf "$IZ")
rm "$WORK/izpack-home/bin/panels/SimpleFinishPanel.jar"
mkdir -p "$WORK/panels/bin/panels"
(cd "$WORK/classes" && jar cf "$WORK/panels/bin/panels/SimpleFinishPanel.jar" com/izforge/izpack/panels/SimpleFinishPanel*.class)
mkdir -p "$(dirname "$OUT")"
# JDK 14+ has no java.util.jar.Pack200, which the compiler calls: a stand-in is patched into java.base.
javac -nowarn --patch-module java.base="$HERE/pack200" -d "$WORK/pack200" "$HERE/pack200/java/util/jar/Pack200.java"
java --patch-module java.base="$WORK/pack200" -cp "$WORK/panels:$IZ" com.izforge.izpack.compiler.Compiler "$HERE/install.xml" -b "$ROOT" -h "$WORK/izpack-home" -k standard -o "$OUT"
