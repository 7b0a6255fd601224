-- Stand-in for the vendor's XMPP server (Openfire, domain cluster.openfire): Debian's prosody, run on
-- 127.0.0.1:5222 without TLS, plain login against its own accounts,
-- which keep the MD5 of the password as the account server receives it. Started by stubs/prosody/start.sh.
-- Data and pid live under /tmp/smart360-prosody (owned by the user prosody), set by start.sh.
local root = os.getenv("SMART360_PROSODY_DIR") or "/tmp/smart360-prosody"

data_path = root .. "/data"
certificates = root .. "/certs"
log = { info = root .. "/prosody.log"; error = root .. "/prosody.err"; }

admins = { }
modules_enabled = { "roster"; "saslauth"; "disco"; "presence"; "message"; "iq"; "ping"; "offline"; "register"; }
modules_disabled = { "posix" }
daemonize = false

c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
-- internal_plain's store, holding the MD5 of each password (mod_auth_md5.lua beside this file)
authentication = "md5"
plugin_paths = { root .. "/modules" }
storage = "internal"
allow_registration = false

c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }
interfaces = { "127.0.0.1" }
s2s_ports = { }
http_ports = { }
https_ports = { }
component_ports = { }

VirtualHost "cluster.openfire"
	ssl = nil
