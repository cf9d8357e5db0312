#!/usr/bin/env bash
# Compiles a bundle's weblet or viewer module to JavaScript, as GWTHotCompiler runs it:
#   gwt-tb-compile.sh <bundle> <module FQCN> <compile id>
# Sources and <FQCN>.gwt.xml come from nortera/<bundle>/classes and lib/*.jar, the client
# libraries from sys/lib/gwt; output goes to www-gwt/<bundle>/www-dynamic/<FQCN>/. The GWT
# compiler's class path is $GWT_CLASSPATH, else target/gwt-classpath.txt (mvn -Pgwt).
set -eu
home=$(cd "$(dirname "$0")/../.." && pwd)
bundle=$home/nortera/$1
work=${TMPDIR:-/tmp}/gwt-tb-$3
mkdir -p "$work"
trap 'rm -rf "$work"' EXIT
cp=$bundle/classes
for j in "$bundle"/lib/*.jar "$home"/sys/lib/gwt/*.jar; do [ -f "$j" ] && cp=$cp:$j; done
java -cp "$cp:${GWT_CLASSPATH:-$(cat "$(dirname "$home")/target/gwt-classpath.txt")}" com.google.gwt.dev.Compiler \
  -strict -workDir "$work" -deploy "$work/deploy" -war "$home/sys/app/webapps/jobserver/www-gwt/$1/www-dynamic" "$2"
