// Test kit of the stand-in backend (used by test/): starts it on a free port with a fresh data dir.
'use strict';
const fs = require('fs');
const os = require('os');
const path = require('path');
const { start } = require('./server');

async function boot() {
  const s = await start({ port: 0, dataDir: fs.mkdtempSync(path.join(os.tmpdir(), 'stand-in-test-')) });
  // posts a form as the app's Volley and Retrofit calls do; `raw` keeps the body as text
  s.post = async (p, form, raw) => {
    const res = await fetch(s.url + p, { method: 'POST', body: new URLSearchParams(form),
      headers: { 'Content-Type': 'application/x-www-form-urlencoded' } });
    const text = await res.text();
    return raw ? text : JSON.parse(text);
  };
  s.json = async (p, body) => (await fetch(s.url + p, { method: 'POST', body: JSON.stringify(body),
    headers: { 'Content-Type': 'application/json' } })).json();
  return s;
}
// AppUtils.encodeString: Base64 three times, with the line breaks Android's DEFAULT flag adds
const b64x3 = (id) => [1, 2, 3].reduce((s) => Buffer.from(s).toString('base64') + '\n', String(id));

module.exports = { boot, b64x3 };
