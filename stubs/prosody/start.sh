#!/bin/bash
# Stand-in for the vendor's XMPP server: (re)starts Debian's prosody with stubs/prosody/prosody.cfg.lua in the
# background (127.0.0.1:5222, domain cluster.openfire, no TLS, plain login) and creates the service account
# talkservice@cluster.openfire (accounts keep the MD5 of the password: mod_auth_md5.lua). App users' accounts
# are created by the DeviceServer stand-in on register.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
dir=/tmp/smart360-prosody
export SMART360_PROSODY_DIR=$dir
mkdir -p "$dir/data" "$dir/certs" "$dir/modules"
cp "$here/prosody.cfg.lua" "$dir/prosody.cfg.lua"
cp "$here/mod_auth_md5.lua" "$dir/modules/"
chown -R prosody:prosody "$dir"
if [ -f "$dir/prosody.pid" ] && kill -0 "$(cat "$dir/prosody.pid")" 2>/dev/null; then
    kill "$(cat "$dir/prosody.pid")"
    while kill -0 "$(cat "$dir/prosody.pid")" 2>/dev/null; do sleep 0.2; done
fi
# Debian's own instance (started by the package on some machines) would hold port 5222
if [ -f /run/prosody/prosody.pid ] && kill -0 "$(cat /run/prosody/prosody.pid)" 2>/dev/null; then
    prosodyctl --config /etc/prosody/prosody.cfg.lua stop || true
fi
prosodyctl --config "$dir/prosody.cfg.lua" register talkservice cluster.openfire "$(printf talkservice | md5sum | cut -d" " -f1)"
nohup setsid prosody --config "$dir/prosody.cfg.lua" -F >"$dir/stdout.log" 2>&1 </dev/null &
echo $! >"$dir/prosody.pid"
for i in $(seq 1 50); do
    kill -0 "$(cat "$dir/prosody.pid")" 2>/dev/null || break
    (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
    sleep 0.2
done
echo "prosody did not start; see $dir" >&2
exit 1
