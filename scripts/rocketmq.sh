#!/usr/bin/env bash
# Starts a local RocketMQ name server (127.0.0.1:9876) and broker (127.0.0.1:10911, cluster
# DefaultCluster, topics created on first send) for the tests and the example, unless both answer.
# The jars come from Maven Central through scripts/rocketmq/pom.xml; jars, store, config and logs
# live under .run/rocketmq (git-ignored). The broker's store is wiped whenever the broker starts.
set -u
cd "$(dirname "$0")/.."
. scripts/env.sh

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
up 9876 && up 10911 && exit 0

home=$PWD/.run/rocketmq
lib=$home/lib
ns=127.0.0.1:9876
mkdir -p "$home/conf" "$home/logs"

# fetch the jars once per version of the pom
stamp=$(sha1sum scripts/rocketmq/pom.xml | cut -c1-40)
if [ "$(cat "$lib/.complete" 2>/dev/null)" != "$stamp" ]; then
    rm -rf "$lib"
    mvn -B -q -f scripts/rocketmq/pom.xml dependency:copy-dependencies -DoutputDirectory="$lib" \
        || { echo "rocketmq: could not fetch the jars" >&2; exit 1; }
    echo "$stamp" > "$lib/.complete"
fi

export ROCKETMQ_HOME=$home
opts=(-Xms32m -XX:MaxDirectMemorySize=256m -XX:+UseSerialGC -XX:TieredStopAtLevel=1 -XX:-UsePerfData
    --add-opens java.base/java.nio=ALL-UNNAMED --add-opens java.base/sun.nio.ch=ALL-UNNAMED
    --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/jdk.internal.misc=ALL-UNNAMED
    -Duser.home="$home" -Drocketmq.home.dir="$home" -cp "$lib/*")
start() { # name, heap, main class, arguments: runs in its own session without the caller's descriptors
    local name=$1 heap=$2; shift 2
    (
        for fd in $(ls /proc/$BASHPID/fd); do [ "$fd" -gt 2 ] && eval "exec $fd>&-"; done
        exec setsid java "${opts[@]}" -Xmx"$heap" -Drmq.logback.configurationFile=rmq.$name.logback.xml \
            "$@" </dev/null >"$home/logs/$name.out" 2>&1
    ) &
    echo $! > "$home/$name.pid"
}
admin() {
    java "${opts[@]}" -Xmx128m -Drmq.logback.configurationFile=rmq.tools.logback.xml \
        org.apache.rocketmq.tools.command.MQAdminStartup "$@" -n $ns 2>&1
}
alive() { kill -0 "$(cat "$home/$1.pid")" 2>/dev/null; }

started=""
if ! up 9876; then
    cat > "$home/conf/namesrv.properties" <<EOF
listenPort=9876
bindAddress=127.0.0.1
EOF
    start namesrv 128m org.apache.rocketmq.namesrv.NamesrvStartup -c "$home/conf/namesrv.properties"
    started="$started namesrv"
fi
if ! up 10911; then
    rm -rf "$home/store"
    cat > "$home/conf/broker.properties" <<EOF
brokerClusterName=DefaultCluster
brokerName=broker-a
brokerId=0
brokerIP1=127.0.0.1
bindAddress=127.0.0.1
listenPort=10911
namesrvAddr=$ns
autoCreateTopicEnable=true
autoCreateSubscriptionGroup=true
storePathRootDir=$home/store
storePathCommitLog=$home/store/commitlog
mappedFileSizeCommitLog=67108864
diskMaxUsedSpaceRatio=95
waitTimeMillsInSendQueue=3000
EOF
    start broker 256m org.apache.rocketmq.broker.BrokerStartup -c "$home/conf/broker.properties"
    started="$started broker"
fi

# ready when both have booted and a message goes to a new topic, which the broker creates from
# the route it registered on the name server
deadline=$((SECONDS + 180))
while [ $SECONDS -lt $deadline ]; do
    booted=yes
    for p in $started; do
        alive "$p" || { echo "rocketmq: $p exited" >&2; tail -n 30 "$home/logs/$p.out" >&2; exit 1; }
        grep -q "boot success" "$home/logs/$p.out" || booted=no
    done
    [ $booted = yes ] && admin sendMessage -t ci_warmup -p ping | grep -q SEND_OK && exit 0
    sleep 1
done
echo "rocketmq: the broker did not become ready; see $home/logs" >&2
exit 1
