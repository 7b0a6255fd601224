-- Stand-in for the vendor's XMPP account store (Openfire with the users of the app's account server): the
-- account keeps the MD5 of the password, which is what the app's register sends to the account server; the app
-- logs in with the plain password over SASL PLAIN, and the server compares its MD5. Based on prosody's
-- mod_auth_internal_plain (same "accounts" store).
local new_sasl = require "util.sasl".new;
local hashes = require "util.hashes";

local accounts = module:open_store("accounts");

local provider = {};

function provider.test_password(username, password)
	local account = accounts:get(username);
	if account and password and hashes.equals(hashes.md5(password, true), account.password) then
		return true;
	end
	return nil, "Auth failed. Invalid username or password.";
end

-- the stored value is the MD5 (hex) of the password
function provider.set_password(username, password)
	local account = accounts:get(username);
	if account then
		account.password = password;
		return accounts:set(username, account);
	end
	return nil, "Account not available.";
end

function provider.user_exists(username)
	return accounts:get(username) ~= nil or nil;
end

function provider.users()
	return accounts:users();
end

function provider.create_user(username, password)
	return accounts:set(username, {password = password});
end

function provider.delete_user(username)
	return accounts:set(username, nil);
end

function provider.get_sasl_handler()
	return new_sasl(module.host, {
		plain_test = function(_, username, password)
			return provider.test_password(username, password), true;
		end
	});
end

module:provides("auth", provider);
