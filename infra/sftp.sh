#!/usr/bin/env bash
# Starts an SFTP server for the file importers and exporters: Debian's openssh-server on localhost:2222,
# local user "clearing" with password "clearing", files under /home/clearing. Usage: infra/sftp.sh [start|stop]
set -euo pipefail
PORT=${SFTP_PORT:-2222}
DIR=/tmp/clearing-sftp
if [ "${1:-start}" = stop ]; then
    [ -f "$DIR/sshd.pid" ] && kill "$(cat "$DIR/sshd.pid")" 2>/dev/null || true
    exit 0
fi
if [ ! -x /usr/sbin/sshd ]; then
    apt-get install -y -q openssh-server || { apt-get update -q && apt-get install -y -q openssh-server; }
fi
id clearing >/dev/null 2>&1 || useradd -m -s /bin/bash clearing
echo 'clearing:clearing' | chpasswd
# the folders that the programs' settings name (007_exporter lists its currency folders before it uploads)
for d in dbf-out/RUB dbf-out/USD dbf/RUB swt/in swt/out reports notifications limits; do
    install -d -o clearing -g clearing "/home/clearing/$d"
done
mkdir -p "$DIR" /run/sshd
# an RSA host key offered as ssh-rsa: the JSch client of Spring Integration 5 knows no newer key types
[ -f "$DIR/host_key" ] || ssh-keygen -q -t rsa -b 2048 -N '' -f "$DIR/host_key"
cat > "$DIR/sshd_config" <<CONF
Port $PORT
ListenAddress 127.0.0.1
HostKey $DIR/host_key
PidFile $DIR/sshd.pid
HostKeyAlgorithms +ssh-rsa
PasswordAuthentication yes
KbdInteractiveAuthentication no
UsePAM yes
AllowUsers clearing
Subsystem sftp internal-sftp
CONF
if (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; then
    echo "SFTP already listens on localhost:$PORT"
else
    /usr/sbin/sshd -f "$DIR/sshd_config" -E "$DIR/sshd.log"
    echo "SFTP started on localhost:$PORT (user clearing, password clearing)"
fi
# the exporters that check host keys find this server in known_hosts
mkdir -p ~/.ssh
ssh-keyscan -t rsa -p "$PORT" 127.0.0.1 2>/dev/null | grep -v '^#' > "$DIR/known_hosts"
grep -qF "$(cut -d' ' -f3 "$DIR/known_hosts" | head -1)" ~/.ssh/known_hosts 2>/dev/null || cat "$DIR/known_hosts" >> ~/.ssh/known_hosts
