#!/bin/sh
# Starts the health check command line (com.ibm.si.healthcheck.HealthCheckCL):
#   ./healthCheck.sh -h | -ALL | -S ABBR... | -T ABBR.test... | (no option: the properties decide)
# The host is the folder HOST_HOME (its properties in HOST_HOME/properties, passphrase from
# HOST_PASSPHRASE or asked for). Without HOST_HOME the sample host of stubs/host/sample is copied
# to a new folder under ${TMPDIR:-/tmp}, with its passphrase. Reports go to
# HOST_HOME/reports/healthcheck/. Needs the modules installed once: see README.md.
set -e
ROOT=$(cd "$(dirname "$0")" && pwd)
CP_FILE="$ROOT/003_scanner/target/healthcheck.classpath"
if [ ! -f "$CP_FILE" ] || [ ! -d "$ROOT/003_scanner/target/classes" ]; then
	mvn -B -q ${MVN_OPTS:--o} -f "$ROOT/003_scanner/pom.xml" package -DskipTests >&2
fi
CP="$ROOT/003_scanner/target/classes:$(cat "$CP_FILE")"
if [ -z "$HOST_HOME" ]; then
	HOST_HOME=$(mktemp -d "${TMPDIR:-/tmp}/healthcheck-host.XXXXXX")
	cp -R "$ROOT/stubs/host/sample/." "$HOST_HOME/"
	HOST_PASSPHRASE=${HOST_PASSPHRASE:-sample}
	export HOST_PASSPHRASE
	echo "Sample host: $HOST_HOME" >&2
fi
exec java ${JAVA_OPTS:--Xmx512m} -cp "$CP" -Dhost.home="$HOST_HOME" -Dhost.config.dir="$HOST_HOME/properties" \
	com.ibm.si.healthcheck.HealthCheckCL "$@"
