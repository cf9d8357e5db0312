#!/usr/bin/env bash
# The web app in Tomcat 9 (CATALINA_BASE = ejs-home/sys/app, context /jobserver):
#   ejs-home/bin/web.sh start|stop
# start unpacks Tomcat 9.0.98 from Maven Central into target/ (once), writes its server.xml with
# EnvSetupTool -copyWebTemplate, fills WEB-INF/classes (with conf-template/mule-config.xml) and lib
# from the build and starts Tomcat
# with EJS_HOME and conf/system-config.properties as -D options. stop ends Tomcat and a container
# the web app started. Needs `mvn -DskipTests compile`.
set -euo pipefail
home=$(cd "$(dirname "$0")/.." && pwd)
top=$(dirname "$home")
tc=$top/target/apache-tomcat-9.0.98
base=$home/sys/app
export CATALINA_BASE=$base CATALINA_PID=$base/temp/catalina.pid
export CATALINA_OPTS="-DEJS_HOME=$home $(grep -E '^[a-zA-Z]' "$home/conf/system-config.properties" | sed 's/^/-D/' | tr '\n' ' ')"
if [ "${1:-}" = stop ]; then
  "$tc/bin/catalina.sh" stop 30 || true
  # the web app starts the container when it cannot reach it (bin/toolbin/startjs.sh -web): end it too
  pkill -f -- "-DEJS_HOME=$home .*-Djs.webappLaunch=YES .*JSStarterClient" || true
  exit 0
fi
if [ ! -d "$tc" ]; then
  (cd "$top" && mvn -B -q dependency:unpack -Dartifact=org.apache.tomcat:tomcat:9.0.98:zip -DoutputDirectory=target)
  chmod +x "$tc"/bin/*.sh
fi
web=$base/webapps/jobserver/WEB-INF
mkdir -p "$home/nortera" "$home"/sys/lib/{mule-core,mule-opt,webapp-mule-user} "$home/mule/my-webmule-jars" "$base/conf" "$base/logs" "$base/temp" "$base/work" "$base/webapps/jobserver/www-gwt" "$web/lib"
cp "$tc/conf/web.xml" "$home/sys/app/conf-template/logging.properties" "$base/conf/"
"$home/bin/ejs.sh" EnvSetupTool -DCOMMAND=-copyWebTemplate -DSERVER_XML_FILE="$base/conf/server.xml"
rm -rf "$web/classes" "$web"/lib/*
cp -r "$top/target/classes" "$web/classes"
cp "$home/sys/app/conf-template/mule-config.xml" "$web/classes/"
tr ':' '\n' < "$top/target/classpath.txt" | grep -vE '/(javax\.servlet-api|javax\.servlet\.jsp-api|gwt-user)-' | xargs cp -t "$web/lib"
exec "$tc/bin/catalina.sh" start
