// Stand-in replacement of the app's backend (written from the app's callers): the data it keeps,
// loaded from and saved to a JSON file in the data dir, and the shapes the app's parsers read.
'use strict';
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

const STATIC = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const TABLES = ['users', 'relations', 'declines', 'blocks', 'views', 'ratings', 'gallery', 'galleryLikes',
  'feeds', 'feedLikes', 'comments', 'adClicks', 'giftsSent', 'notifications', 'reports', 'flags', 'votes',
  'payments', 'conversations', 'messages', 'calls', 'callRatings', 'missedCalls', 'enquiries'];
const SETTINGS = {
  language_id: '1', notification_status: '1', fingerprint_status: '0', online_status: '1', share_profile_status: '1',
  show_my_presence: '1', join_date_status: '1', availability_popup: '0', membership_notification_status: '1',
  online_push_on_friends_status: '1', add_flag_notification: '1', availability_popup_send_on_off: '1', show_me_on_map: '1'
};
const LIST_KEYS = { // list name in data.json -> [id key, name key] the parsers read
  eye_colors: ['eye_color_id', 'eye_color_name'], hair_colors: ['hair_color_id', 'hair_color_name'],
  body_types: ['body_type_id', 'body_type_name'], drinking_types: ['drinking_type_id', 'drinking_type_name'],
  smoking_types: ['smoking_type_id', 'smoking_type_name'], relation_types: ['relationship_type_id', 'relationship_type_name'],
  ethnicity_types: ['ethnicity_type_id', 'ethnicity_name'], countries: ['id', 'name'], languages: ['id', 'name'],
  gender_types: ['gender_type_id', 'gender_name'], hobbies: ['hobby_id', 'hobby_name'], educations: ['education_id', 'education_name']
};

let db, file, timer;
const online = new Map(); // userId -> Set of socket ids (filled by the socket side)
let BASE = 'http://127.0.0.1/'; // set per request from its Host header

function load(dataDir) {
  file = path.join(dataDir, 'db.json');
  db = fs.existsSync(file) ? JSON.parse(fs.readFileSync(file, 'utf8')) : null;
  if (!db) {
    db = { seq: {}, lastCode: {} };
    for (const t of TABLES) db[t] = [];
    seed();
    save();
  }
  for (const t of TABLES) db[t] = db[t] || [];
  return db;
}
function save() {
  clearTimeout(timer);
  timer = setTimeout(() => fs.writeFile(file, JSON.stringify(db), () => {}), 200);
}
function flush() { clearTimeout(timer); if (file && db) fs.writeFileSync(file, JSON.stringify(db)); }
function nextId(kind) { db.seq[kind] = (db.seq[kind] || 0) + 1; return db.seq[kind]; }
function add(table, row) { row.id = row.id || nextId(table); db[table].push(row); save(); return row; }

const now = () => new Date();
const fmt = (d) => (d || now()).toISOString().slice(0, 19).replace('T', ' '); // UTC "yyyy-MM-dd HH:mm:ss"
const hashPw = (p) => crypto.createHash('sha256').update('stand-in:' + p).digest('hex');
const token = () => crypto.randomBytes(16).toString('hex');
const setBase = (b) => { BASE = b; };
const coord = (v, d) => (isFinite(parseFloat(v)) ? String(parseFloat(v)) : d); // only numbers: the map parses them
const abs = (p) => (!p ? '' : /^https?:\/\//.test(p) ? p : BASE + p);
const tr = (lang, pair) => (Array.isArray(pair) ? (String(lang) === '2' ? pair[1] : pair[0]) : pair);

function seed() {
  for (const s of STATIC.users) {
    const pl = STATIC.places.find((p) => p.city === s.city) || STATIC.places[0];
    const u = newUser({ email: s.email, password: s.password || STATIC.seedPassword });
    Object.assign(u, {
      full_name: s.full_name, alias_name: s.full_name, gender_id: String(s.gender_id), birthdate: s.birthdate,
      about_me: s.about_me || '', group_id: s.group_id || '3', is_vip: s.is_vip || '0', is_verified: '1', activated: '1', is_confirm: '4',
      profile_img: 'img/' + s.color + '.png', latitude: String(pl.lat), longitude: String(pl.lng), city: pl.city,
      state: pl.state, country: pl.country, is_online: s.is_online || '0', interested_gender_id: s.gender_id === 2 ? '1' : '2',
      country_id: String(1 + STATIC.lists.countries.findIndex((c) => c[0] === pl.country)), language_spoken_ids: '1,2'
    });
    add('gallery', { user_id: u.id, file: 'img/' + s.gallery + '.png', type: '1', is_paid: '0', steps: '1', created_at: fmt() });
  }
}

function newUser(f) {
  return add('users', {
    id: nextId('users'), email: f.email || '', password: f.password ? hashPw(f.password) : '', oauth_token: token(),
    device_token: f.device_token || '', source_user_id: f.source_user_id || '', full_name: f.full_name || '', alias_name: '',
    gender_id: '', interested_gender_id: '', birthdate: '', about_me: '', tags: '', group_id: '3', is_vip: '0',
    is_verified: '0', activated: '0', is_confirm: '0', profile_img: '', latitude: coord(f.latitude, '0'), longitude: coord(f.longitude, '0'),
    city: '', state: '', country: '', is_online: '1', created_date: fmt(), last_login: fmt(), purchased_minutes: 0,
    settings: { ...SETTINGS, language_id: f.lang_id === '2' ? '2' : '1' }, blocked_countries: [], badge: 0, trial_popups: 0
  });
}

const user = (id) => db.users.find((u) => String(u.id) === String(id));
const isOnline = (u) => u.settings.online_status !== '0' && (online.has(String(u.id)) || u.is_online === '1');
function age(b) {
  if (!b) return '';
  const d = new Date(b), n = now();
  let a = n.getUTCFullYear() - d.getUTCFullYear();
  if (n.getUTCMonth() < d.getUTCMonth() || (n.getUTCMonth() === d.getUTCMonth() && n.getUTCDate() < d.getUTCDate())) a--;
  return isNaN(a) ? '' : String(a);
}
function miles(lat1, lng1, lat2, lng2) { // the app shows distances in miles
  const r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2) ** 2 +
    Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.sin((lng2 - lng1) * r / 2) ** 2;
  return 7917.5 * Math.asin(Math.sqrt(a));
}
function dist(u, lat, lng) {
  const d = miles(+lat || 0, +lng || 0, +u.latitude || 0, +u.longitude || 0);
  return isNaN(d) ? 0 : Math.round(d * 10) / 10;
}
function listName(list, id, lang) {
  const i = parseInt(id, 10);
  return i > 0 && STATIC.lists[list][i - 1] ? tr(lang, STATIC.lists[list][i - 1]) : '';
}
const listNames = (list, ids, lang) => String(ids || '').split(',').map((s) => listName(list, s.trim(), lang)).filter(Boolean).join(', ');

// relations, blocks and payments between two users
const pair = (r, a, b) => (String(r.user_id) === String(a) && String(r.friend_id) === String(b)) ||
  (String(r.user_id) === String(b) && String(r.friend_id) === String(a));
const relation = (a, b) => db.relations.find((r) => pair(r, a, b));
const blocked = (a, b) => db.blocks.some((r) => String(r.user_id) === String(a) && String(r.block_user_id) === String(b)) ||
  db.blocks.some((r) => String(r.user_id) === String(b) && String(r.block_user_id) === String(a));
const conversationOf = (a, b) => db.conversations.find((c) => c.members.includes(String(a)) && c.members.includes(String(b)));
function subscription(u) {
  const p = db.payments.filter((x) => String(x.user_id) === String(u.id) && x.transaction_type === '1' && x.end_date >= fmt().slice(0, 10));
  return p.length ? { status: '1', end_date: p[p.length - 1].end_date } : { status: '0', end_date: '' };
}
function matchPaid(a, b) {
  return db.payments.some((x) => String(x.user_id) === String(a) && x.transaction_type === '2' &&
    ((x.fid && relation(a, b) && String(relation(a, b).id) === String(x.fid)) || String(x.friend_id) === String(b)));
}
function paymentStatus(me, other) {
  const ps = { subscription_plan: subscription(me), vip_subscription_plan: { status: me.is_vip === '1' ? '1' : '0' } };
  if (other) {
    ps.gallery_plan_status = { status: db.payments.some((x) => String(x.user_id) === String(me.id) && x.transaction_type === '3' &&
      String(x.gallery_user_id) === String(other.id)) ? '1' : '0' };
    ps.user_match_status = { status: matchPaid(me.id, other.id) ? '1' : '0' };
  }
  return ps;
}
function relationshipStatus(me, other) {
  const r = me && relation(me.id, other.id), c = me && conversationOf(me.id, other.id);
  let status = '0';
  if (r) status = r.status === 'accepted' ? '1' : String(r.user_id) === String(me.id) ? '2' : '3';
  return { status, is_approved: r && r.status === 'accepted' ? '1' : '0', 'req-id': r ? String(r.id) : '',
    conversation_id: c ? c._id : (r && r.conversation_id) || '' };
}

// the user row of every list (getUserList, getHomeUserList, maps, viewers, blocked, gifts ...)
function listUser(u, me, lat, lng) {
  const la = lat != null && lat !== '' ? lat : me ? me.latitude : u.latitude;
  const ln = lng != null && lng !== '' ? lng : me ? me.longitude : u.longitude;
  const d = String(dist(u, la, ln));
  return {
    id: u.id, user_id: u.id, full_name: u.full_name, alias_name: u.alias_name, gender_id: u.gender_id,
    short_gender_text: u.gender_id === '1' ? 'M' : u.gender_id === '2' ? 'F' : '', user_image: abs(u.profile_img),
    time_period: u.last_login, distance: d, my_distance: d, about_me: u.about_me, is_online: isOnline(u) ? '1' : '0',
    photo_count: String(db.gallery.filter((g) => g.user_id === u.id).length), city: u.city, state: u.state, country: u.country,
    age: age(u.birthdate), is_verified: u.is_verified, is_vip: u.is_vip, rating: rating(u), group_id: u.group_id,
    recent_date: u.last_login || u.created_date, join_date_status: u.settings.join_date_status, created_date: u.created_date, created_at: u.created_date,
    latitude: u.latitude, longitude: u.longitude,
    payment_status: { subscription_plan: { status: subscription(u).status } },
    relationship_status: me ? relationshipStatus(me, u) : { status: '0', conversation_id: '' }
  };
}
function rating(u) {
  const r = db.ratings.filter((x) => String(x.friend_id) === String(u.id));
  return r.length ? String(Math.round(r.reduce((s, x) => s + x.rating, 0) / r.length * 10) / 10) : '0';
}
function settingsOf(u) {
  const filled = ['full_name', 'birthdate', 'gender_id', 'about_me', 'profile_img', 'body_type_id', 'hair_color_id', 'eye_color_id',
    'ethnicity_id', 'relationship_type_id', 'country_id', 'language_spoken_ids', 'hobbies', 'education'].filter((k) => u[k]).length;
  return { ...u.settings, profile_percentage: String(Math.round(filled * 100 / 14)) };
}
// what registration, login and social login hand back
function session(u) {
  return { status: 1, message: 'Success', subscription_trial_status: '0', user_settings: settingsOf(u),
    data: { id: u.id, email: u.email, is_confirm: u.is_confirm, full_name: u.full_name, profile_img: abs(u.profile_img),
      oauth_token: u.oauth_token, online_status: u.settings.online_status, is_verified: u.is_verified, activated: u.activated,
      group_id: u.group_id, is_vip: u.is_vip, created_date: u.created_date, gender_id: u.gender_id } };
}
function visible(me, u) { // a user that `me` may see in lists
  if (!u || u.deactivated || (me && String(u.id) === String(me.id))) return false;
  if (!me) return true;
  if (blocked(me.id, u.id)) return false;
  return !(me.blocked_countries || []).some((c) => listName('countries', c, 1) === u.country || String(c) === String(u.country_id));
}
function notify(to, type, from, f) {
  if (!to || (from && String(to.id) === String(from.id))) return;
  const lang = to.settings.language_id;
  to.badge = (to.badge || 0) + 1;
  add('notifications', { user_id: to.id, message_id: String(type), sender_id: from ? from.id : '', created_date: fmt(),
    message: (from ? from.full_name + ' ' : '') + tr(lang, f.text), entity_id: f.entity_id || '', data: f.data || null,
    is_read_on_click: '0', language_id: lang });
}

module.exports = { coord, STATIC, LIST_KEYS, SETTINGS, online, load, save, flush, nextId, add, fmt, hashPw, token, setBase, abs, tr,
  newUser, user, isOnline, age, dist, miles, listName, listNames, relation, blocked, conversationOf, subscription, paymentStatus,
  relationshipStatus, listUser, rating, settingsOf, session, visible, notify, get db() { return db; } };
