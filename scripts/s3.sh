#!/usr/bin/env bash
# Starts S3Proxy, an S3-compatible server, on 127.0.0.1:9000 for the tests and the example, unless it
# answers. Access key lite, secret key lite-secret, bucket lite-oss. The jars come from Maven Central
# through scripts/s3/pom.xml; jars, objects (a filesystem store), config and log live under .run/s3
# (git-ignored). The bucket is a folder there. Every request must be signed (objects are private),
# so stored objects read back through presigned download URLs.
set -u
cd "$(dirname "$0")/.."
. scripts/env.sh

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
port=9000
up $port && exit 0

home=$PWD/.run/s3
lib=$home/lib
bucket=lite-oss

# fetch the jars once per version of the pom
stamp=$(sha1sum scripts/s3/pom.xml | cut -c1-40)
if [ "$(cat "$lib/.complete" 2>/dev/null)" != "$stamp" ]; then
    rm -rf "$lib"
    mvn -B -q -f scripts/s3/pom.xml dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory="$lib" \
        || { echo "s3: could not fetch the jars" >&2; exit 1; }
    echo "$stamp" > "$lib/.complete"
fi

mkdir -p "$home/data/$bucket"
cat > "$home/s3proxy.conf" <<CONF
s3proxy.endpoint=http://127.0.0.1:$port
s3proxy.authorization=aws-v2-or-v4
s3proxy.identity=lite
s3proxy.credential=lite-secret
jclouds.provider=filesystem
jclouds.filesystem.basedir=$home/data
CONF
cat > "$home/logback.xml" <<'CONF'
<configuration>
    <appender name="OUT" class="ch.qos.logback.core.ConsoleAppender">
        <encoder><pattern>%d %-5level %logger{36} - %msg%n</pattern></encoder>
    </appender>
    <root level="INFO"><appender-ref ref="OUT"/></root>
</configuration>
CONF

# runs in its own session without the caller's descriptors
(
    for fd in $(ls /proc/$BASHPID/fd); do [ "$fd" -gt 2 ] && eval "exec $fd>&-"; done
    exec setsid java -Xmx256m -Dlogback.configurationFile="$home/logback.xml" -cp "$lib/*" \
        org.gaul.s3proxy.Main --properties "$home/s3proxy.conf" </dev/null >"$home/s3proxy.log" 2>&1
) &
pid=$!

for _ in $(seq 1 60); do
    up $port && exit 0
    kill -0 $pid 2>/dev/null || break
    sleep 1
done
echo "s3: S3Proxy did not open port $port" >&2
tail -n 30 "$home/s3proxy.log" >&2
exit 1
