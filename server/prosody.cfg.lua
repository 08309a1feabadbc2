-- Prosody settings for the Simple IMF Subscriber: 127.0.0.1 only, no s2s,
-- in-band registration, and password login without TLS. For certificate login,
-- add "tls" to modules_enabled and the host's certificate to server/certs.
-- server/start sets PROSODY_DATA.
run_as_root = true
data_path = ENV_PROSODY_DATA
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "disco", "register" }
modules_disabled = { "s2s" }
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
log = { info = "*console" }

-- May create nodes on pubsub.localhost and publish to them.
admins = { "publisher@localhost" }

VirtualHost "localhost"

Component "pubsub.localhost" "pubsub"
