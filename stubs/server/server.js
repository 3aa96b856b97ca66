#!/usr/bin/env node
// Stand-in replacement of the app's backend, written from the app's callers: one process on one
// port answers the main API (/api/...), the chat and call REST paths, the chat socket (Socket.IO,
// v2 protocol for the Java client 1.x, and v4), the Places autocomplete and details paths, and
// serves uploaded files and placeholder images. Start: node server.js --port 8080 [--data-dir DIR]
'use strict';
const http = require('http');
const fs = require('fs');
const os = require('os');
const path = require('path');
const zlib = require('zlib');
const crypto = require('crypto');
const Busboy = require('busboy');
const { Server } = require('socket.io');
const S = require('./store');
const api = require('./api');
const chat = require('./chat');

const ROUTES = { ...api.routes, ...chat.routes };
const MIME = { '.png': 'image/png', '.jpg': 'image/jpeg', '.jpeg': 'image/jpeg', '.gif': 'image/gif', '.mp4': 'video/mp4',
  '.3gp': 'video/3gpp', '.m4a': 'audio/mp4', '.aac': 'audio/aac', '.mp3': 'audio/mpeg', '.wav': 'audio/wav', '.amr': 'audio/amr' };

// ---- a solid-colour placeholder PNG (64x64), made here instead of fetched ----
const CRC = Array.from({ length: 256 }, (_, n) => { let c = n; for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1; return c >>> 0; });
const crc32 = (b) => { let c = ~0; for (const x of b) c = CRC[(c ^ x) & 255] ^ (c >>> 8); return (~c) >>> 0; };
function chunk(type, data) {
  const len = Buffer.alloc(4), crc = Buffer.alloc(4), td = Buffer.concat([Buffer.from(type), data]);
  len.writeUInt32BE(data.length); crc.writeUInt32BE(crc32(td));
  return Buffer.concat([len, td, crc]);
}
const pngs = new Map();
function png(hex) {
  if (!pngs.has(hex)) {
    const n = 64, rgb = [0, 2, 4].map((i) => parseInt(hex.slice(i, i + 2), 16)), row = Buffer.from([0, ...Array(n).fill(rgb).flat()]);
    const ihdr = Buffer.alloc(13); ihdr.writeUInt32BE(n, 0); ihdr.writeUInt32BE(n, 4); ihdr[8] = 8; ihdr[9] = 2;
    pngs.set(hex, Buffer.concat([Buffer.from('89504e470d0a1a0a', 'hex'), chunk('IHDR', ihdr),
      chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(n).fill(row)))), chunk('IEND', Buffer.alloc(0))]));
  }
  return pngs.get(hex);
}

// ---- Places (autocomplete and details) from the server's own list ----
const fold = (s) => String(s || '').normalize('NFD').replace(/[\u0300-\u036f]/g, '').toLowerCase();
function places(kind, q) {
  const all = S.STATIC.places.map((p, i) => ({ ...p, place_id: 'place-' + (i + 1), description: `${p.city}, ${p.state}, ${p.country}` }));
  if (kind === 'autocomplete') {
    const words = fold(q.input).split(/[\s,]+/).filter(Boolean);
    const hits = all.filter((p) => words.every((w) => fold(p.description).includes(w)));
    return { status: hits.length ? 'OK' : 'ZERO_RESULTS', predictions: hits.map((p) => ({ description: p.description, place_id: p.place_id })) };
  }
  const p = all.find((x) => x.place_id === (q.placeid || q.place_id));
  if (!p) return { status: 'NOT_FOUND' };
  return { status: 'OK', result: { geometry: { location: { lat: p.lat, lng: p.lng } }, address_components: [
    { long_name: p.city, short_name: p.city, types: ['locality', 'political'] },
    { long_name: p.state, short_name: p.state_sort, types: ['administrative_area_level_1', 'political'] },
    { long_name: p.country, short_name: p.country_sort, types: ['country', 'political'] }] } };
}

// ---- request bodies: form, JSON or multipart (files kept in the data dir) ----
function readBody(req, dataDir) {
  const type = req.headers['content-type'] || '';
  if (type.startsWith('multipart/')) {
    return new Promise((resolve, reject) => {
      const f = { _files: {} }, writes = [];
      const bb = Busboy({ headers: req.headers });
      bb.on('field', (k, v) => { f[k] = v; });
      bb.on('file', (k, stream, info) => {
        const ext = path.extname(info.filename || '') || '.' + ((info.mimeType || '').split('/')[1] || 'bin');
        const name = crypto.randomBytes(8).toString('hex') + ext.toLowerCase(), full = path.join(dataDir, 'uploads', name);
        let size = 0;
        stream.on('data', (d) => { size += d.length; });
        writes.push(new Promise((ok) => stream.pipe(fs.createWriteStream(full)).on('close', ok)).then(() => {
          // the app sends "image/*", "video/*" or "audio/*": keep the kind, name the type by the extension
          let mime = info.mimeType || '';
          if (!mime || mime.endsWith('/*') || mime === 'application/octet-stream') {
            const byExt = MIME[ext.toLowerCase()] || '';
            mime = !mime.endsWith('/*') ? byExt || mime : byExt.startsWith(mime.slice(0, -1)) ? byExt : mime.slice(0, -1) + ext.slice(1).toLowerCase();
          }
          f._files[k] = { path: 'uploads/' + name, mime, size, name: info.filename };
        }));
      });
      bb.on('close', () => Promise.all(writes).then(() => resolve(f)));
      bb.on('error', reject);
      req.pipe(bb);
    });
  }
  return new Promise((resolve) => {
    const parts = [];
    req.on('data', (d) => parts.push(d));
    req.on('end', () => {
      const text = Buffer.concat(parts).toString('utf8');
      if (type.includes('json') || /^\s*\{/.test(text)) { try { return resolve(JSON.parse(text)); } catch (e) { /* form after all */ } }
      resolve(Object.fromEntries(new URLSearchParams(text)));
    });
  });
}

function send(res, code, body, type = 'application/json; charset=utf-8') {
  res.writeHead(code, { 'Content-Type': type, 'Cache-Control': 'no-store' });
  res.end(body);
}

async function handle(req, res, dataDir) {
  const url = new URL(req.url, 'http://x');
  const p = decodeURIComponent(url.pathname).replace(/^\/+/, '');
  S.setBase(`http://${req.headers.host || '127.0.0.1'}/`);
  let m;
  if ((m = /^img\/([0-9a-f]{6})\.png$/.exec(p))) return send(res, 200, png(m[1]), 'image/png');
  if ((m = /^uploads\/([0-9a-f]+\.[a-z0-9]+)$/.exec(p))) {
    const full = path.join(dataDir, 'uploads', m[1]);
    if (!fs.existsSync(full)) return send(res, 404, 'not found', 'text/plain');
    res.writeHead(200, { 'Content-Type': MIME[path.extname(full)] || 'application/octet-stream', 'Content-Length': fs.statSync(full).size });
    return fs.createReadStream(full).pipe(res);
  }
  if ((m = /^maps\/api\/place\/(autocomplete|details)\/json$/.exec(p))) {
    return send(res, 200, JSON.stringify(places(m[1], Object.fromEntries(url.searchParams))));
  }
  const route = p.replace(/^api\//, '').replace(/\/+$/, '');
  const fn = ROUTES[route];
  if (!fn) return send(res, 404, JSON.stringify({ status: 0, message: 'Unknown path: /' + p }));
  const f = { ...Object.fromEntries(url.searchParams), ...(req.method === 'GET' ? {} : await readBody(req, dataDir)) };
  const hid = req.headers['user-id'], tok = req.headers['oauth-token'];
  let me = hid ? S.user(hid) : null;
  // a sign-in issues the new token, so an older one it carries does not refuse it
  const stale = me && tok && me.oauth_token !== tok && !['users/login', 'users/sociallogin', 'users/registration'].includes(route);
  if (stale) me = null;
  const al = String(req.headers['accept-language'] || '');
  const lang = String(f.lang_id || f.language_id || (al === 'spanish' ? '2' : al === 'english' ? '1' : '') || (me && me.settings.language_id) || '1');
  // The app logs out on errorCode 100 (its token is no longer the account's) and 199 (the account
  // is deactivated; edit-profile calls send CHECK-DISABLE-ACCOUNT: no to skip this check).
  const end = (code, en, es) => send(res, 200, JSON.stringify({ status: 0, errorCode: code, message: S.tr(lang, [en, es]) }));
  if (stale) return end(100, 'Your account was signed in on another device.', 'Tu cuenta inició sesión en otro dispositivo.');
  if (me && me.deactivated && req.headers['check-disable-account'] !== 'no') {
    return end(199, 'Your account is deactivated.', 'Tu cuenta está desactivada.');
  }
  const out = fn(f, { me, lang, req });
  if (out._raw != null) return send(res, 200, out._raw, out._type);
  const code = out._status || 200;
  delete out._status;
  const json = JSON.stringify(out);
  // The app decodes these answers from Base64 before parsing: the "New"-suffixed endpoints
  return send(res, code, /New$/.test(route) ? Buffer.from(json, 'utf8').toString('base64') : json,
    /New$/.test(route) ? 'text/plain; charset=utf-8' : undefined);
}

function start(opts = {}) {
  const dataDir = opts.dataDir || fs.mkdtempSync(path.join(os.tmpdir(), 'stand-in-server-'));
  fs.mkdirSync(path.join(dataDir, 'uploads'), { recursive: true });
  S.load(dataDir);
  const server = http.createServer((req, res) => handle(req, res, dataDir).catch((e) => {
    console.error(e);
    if (!res.headersSent) send(res, 500, JSON.stringify({ status: 0, message: 'Server error' }));
  }));
  const io = new Server(server, { allowEIO3: true, cors: { origin: true } });
  chat.attach(io);
  return new Promise((resolve) => server.listen(opts.port || 0, opts.host || '127.0.0.1', () => {
    const port = server.address().port;
    resolve({ port, dataDir, url: `http://127.0.0.1:${port}/`,
      close: () => new Promise((ok) => { S.flush(); io.close(); server.close(() => ok()); }) });
  }));
}

if (require.main === module) {
  const arg = (name) => { const i = process.argv.indexOf('--' + name); return i > 0 ? process.argv[i + 1] : undefined; };
  const port = parseInt(arg('port') || process.env.PORT || '8080', 10);
  start({ port, dataDir: arg('data-dir') || process.env.DATA_DIR, host: arg('host') || process.env.HOST }).then((s) => {
    console.log(`stand-in backend listening on ${s.url} (data in ${s.dataDir})`);
    const stop = () => s.close().then(() => process.exit(0));
    process.on('SIGINT', stop); process.on('SIGTERM', stop);
  });
}

module.exports = { start };
