#!/usr/bin/env bash
# Installs and starts the real MariaDB and ActiveMQ that the service and its tests use, on
# localhost:3306 and localhost:61616, and creates database crm and its user. Safe to run again.
set -eu
export DEBIAN_FRONTEND=noninteractive
if ! command -v mariadbd >/dev/null || [ ! -x /etc/init.d/activemq ]; then
  apt-get update -qq
  apt-get install -y -qq mariadb-server activemq >/dev/null
fi
up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_up() { for _ in $(seq 120); do up "$1" && return; sleep 1; done; echo "port $1 not up" >&2; exit 1; }
if ! up 3306; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  nohup mariadbd --user=mysql >/var/log/mariadbd.log 2>&1 &
fi
if ! up 61616; then
  ln -sfn /etc/activemq/instances-available/main /etc/activemq/instances-enabled/main
  /etc/init.d/activemq start
fi
wait_up 3306
wait_up 61616
mariadb -e "CREATE DATABASE IF NOT EXISTS crm; CREATE USER IF NOT EXISTS 'crm'@'localhost' IDENTIFIED BY 'crm';
  GRANT ALL ON crm.* TO 'crm'@'localhost';"
