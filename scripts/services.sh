#!/usr/bin/env bash
# Starts the local services the tests and the example use, each only when it is down:
# PostgreSQL, MariaDB and Redis from the machine's packages, then the RocketMQ name server and
# broker and the S3-compatible server through their own scripts.
set -u
here=$(cd "$(dirname "$0")" && pwd)

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_port() { for _ in $(seq 1 "${2:-60}"); do up "$1" && return 0; sleep 1; done; echo "port $1 did not open" >&2; return 1; }

up 5432 || { pg_ctlcluster --skip-systemctl-redirect "$(ls /etc/postgresql)" main start; wait_port 5432; }
up 3306 || { start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd; wait_port 3306; }
up 6379 || { redis-server --daemonize yes --bind 127.0.0.1 -::1 --port 6379 --save "" --appendonly no \
    --dir /var/lib/redis --logfile /var/log/redis/ci.log; wait_port 6379; }
mariadb -uroot -h127.0.0.1 -e "CREATE DATABASE IF NOT EXISTS test; CREATE DATABASE IF NOT EXISTS test2" || exit 1

for s in rocketmq s3; do
    [ -x "$here/$s.sh" ] && { "$here/$s.sh" || exit 1; }
done
exit 0
