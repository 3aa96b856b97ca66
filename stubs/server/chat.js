// Stand-in replacement of the app's chat backend (written from the app's callers): the chat and
// call REST paths, and the Socket.IO side (login, presence, message relay, receipts, typing,
// block, call signalling). Relayed peer events are {data: <sender's payload>}; typing and
// presence go at the top level, as chat/socket/SocketResponseParser reads them.
'use strict';
const S = require('./store');
const { uid, routes: api } = require('./api');
const { fmt, abs, tr, user, notify } = S;

const db = () => S.db;
const same = (a, b) => String(a) === String(b);
let io = null;
const toUser = (id, event, payload) => { if (io) io.to('u:' + id).emit(event, payload); };
const obj = (v) => { if (v && typeof v === 'object') return v; try { return JSON.parse(v); } catch (e) { return {}; } };
const who = (f, c, ...keys) => { for (const k of keys) if (f[k] && user(uid(f[k]))) return user(uid(f[k])); return c.me; };

function conversation(a, b) {
  let conv = S.conversationOf(a, b);
  if (!conv) {
    const id = S.nextId('conversations');
    conv = S.add('conversations', { id, _id: String(id), members: [String(a), String(b)], unread: {}, mute: {}, cleared: {},
      isPaid: false, isAdmin: 0, created: Date.now() });
  }
  return conv;
}
const convById = (id) => db().conversations.find((x) => same(x._id, id));
const msgById = (id) => db().messages.find((m) => same(m._id, id));
function msgOut(m) {
  const o = { _id: m._id, conversationId: m.conversationId, members: m.members, sender: m.sender, body: m.body, timestamp: m.timestamp,
    mimeType: m.mimeType, duration: m.duration, isEdited: !!m.isEdited, trash: !!m.trash, thumbnail: m.thumbnail, status: m.status,
    lat: m.lat, long: m.long, location_detail: m.location_detail };
  if (m.attachment) o.attachment = { bytes: m.attachment.bytes, secure_url: abs(m.attachment.path) };
  if (m.oldMessage) {
    const x = msgById(m.oldMessage);
    if (x) o.oldMessage = { _id: x._id, body: x.body, sender: x.sender, mimeType: x.mimeType, duration: String(x.duration || ''),
      attachment: x.attachment ? { bytes: x.attachment.bytes, secure_url: abs(x.attachment.path) } : {} };
  }
  return o;
}
// stores a message from `from` in conv and counts it unread for the other member
function post(conv, from, f) {
  const id = S.nextId('messages'), to = conv.members.find((x) => !same(x, from.id));
  const m = S.add('messages', { id, _id: String(id), conversationId: conv._id, members: conv.members, sender: String(from.id), receiver: to,
    body: f.body || '', timestamp: Date.now(), mimeType: f.mimeType || '', duration: parseInt(f.duration, 10) || 0,
    thumbnail: f.thumbnail || '', attachment: f.attachment || null, oldMessage: f.oldMessageId || '', lat: f.lat || '',
    long: f.long || '', location_detail: f.location_detail || '', status: 'sent', hiddenFor: [] });
  conv.unread[to] = (conv.unread[to] || 0) + 1;
  conv.last = m._id;
  S.save();
  return m;
}
const blockRow = (a, b) => db().blocks.find((x) => (same(x.user_id, a) && same(x.block_user_id, b)) || (same(x.user_id, b) && same(x.block_user_id, a)));
function setStatus(m, status) {
  const rank = { sent: 0, delivered: 1, read: 2 };
  if (m && rank[status] > rank[m.status]) { m.status = status; S.save(); }
}
const visibleTo = (m, uidv, conv) => !m.hiddenFor.includes(String(uidv)) && m.timestamp > (conv.cleared[uidv] || 0);
// a reply's curtime is the day header the app files its messages under (chat/utils/DateFormatManger.getChatHeader:
// "dd MMM yyyy", English, local time)
const curtime = (d = new Date()) => String(d.getDate()).padStart(2, '0') + ' ' +
  'JanFebMarAprMayJunJulAugSepOctNovDec'.substr(d.getMonth() * 3, 3) + ' ' + d.getFullYear();
const pushMessage = (to, m) => toUser(to, 'message.get', { data: { curtime: curtime(), data: [msgOut(m)] } });

const R = {
  'chat/sendMessage'(f, c) {
    const me = who(f, c, '_id'), members = String(f.members || '').split(',').map((s) => s.trim()).filter(Boolean);
    const to = user(f.receiverId || members.find((x) => !same(x, me && me.id)));
    if (!me || !to) return { _status: 400, errorStatusCode: 0, errors: ['Receiver not found'] };
    if (S.blocked(me.id, to.id)) return { _status: 400, errorStatusCode: 3, errors: [tr(c.lang, ['You can not message this user.', 'No puedes enviar mensajes a este usuario.'])] };
    const conv = (f.conversationId && convById(f.conversationId)) || conversation(me.id, to.id);
    if (f.isPaid === 'true') conv.isPaid = true;
    const up = f._files && f._files.user_image;
    const m = post(conv, me, { ...f, attachment: up ? { path: up.path, bytes: up.size } : null,
      mimeType: f.mimeType || (up ? up.mime : f.lat && f.long ? 'location' : '') });
    // the profile's heart is a friend request: between users with no relation it makes one, as users/sendrequest does
    if (f.isHeart === 'true' && !S.relation(me.id, to.id)) api['users/sendrequest']({ user_id: String(me.id), friend_id: String(to.id) }, c);
    return { message: 'Message sent', curtime: curtime(), data: [msgOut(m)] };
  },
  'chat/connectedUserList'(f, c) {
    const me = who(f, c, '_id', 'userId', 'user_id');
    if (!me) return { data: [] };
    const rows = db().conversations.filter((x) => x.members.includes(String(me.id)) && x.last)
      .map((x) => ({ x, m: [...db().messages].reverse().find((m) => same(m.conversationId, x._id) && visibleTo(m, me.id, x)) }))
      .filter((r) => r.m).sort((a, b) => b.m.timestamp - a.m.timestamp).slice(0, parseInt(f.limit, 10) || 100);
    return { data: rows.map(({ x, m }) => {
      const other = user(x.members.find((y) => !same(y, me.id))) || {}, b = blockRow(me.id, other.id), exp = x.mute[me.id] || 0;
      return { _id: x._id, unread: x.unread[me.id] || 0, isAdmin: x.isAdmin, isPaid: !!x.isPaid, expTime: exp > Date.now() ? String(exp) : '',
        is_mute: exp > Date.now() ? '1' : '0', ...(b ? { status: 'Blocked', block_id: String(b.id), blocker_user_id: String(b.user_id) } : {}),
        chattingWith: { _id: String(other.id), name: other.full_name || '', image: abs(other.profile_img) }, lastMessage: msgOut(m) };
    }) };
  },
  'chat/conversationHistory'(f, c) {
    const me = who(f, c, '_id', 'userId', 'user_id', 'from');
    const conv = (f.conversationId && convById(f.conversationId)) || (me && (f.receiverId || f.to) && S.conversationOf(me.id, f.receiverId || f.to));
    if (!conv || !me) return { data: { messages: [] }, lastReadMessage: 0 };
    let rows = db().messages.filter((m) => same(m.conversationId, conv._id) && visibleTo(m, me.id, conv));
    if (f.lastMessageId || f.messageId) rows = rows.filter((m) => +m._id < +(f.lastMessageId || f.messageId));
    rows = rows.slice(-(parseInt(f.limit, 10) || 50));
    conv.unread[me.id] = 0; S.save();
    const days = new Map();
    for (const m of rows) {
      const d = new Date(m.timestamp).toISOString().slice(0, 10);
      if (!days.has(d)) days.set(d, []);
      days.get(d).push(m);
    }
    const readByOther = db().messages.filter((m) => same(m.conversationId, conv._id) && same(m.sender, me.id) && m.status === 'read').pop();
    return { data: { messages: [...days].map(([d, ms]) => ({ _id: d, messages: ms.map(msgOut),
      read: ms.every((m) => m.status === 'read') ? conv.members : [String(me.id)] })) }, lastReadMessage: readByOther ? +readByOther._id : 0 };
  },
  'chat/messageStatus'(f) {
    const m = msgById(f.messageId) || msgById(f.from);
    if (m && m.status === 'sent') {
      setStatus(m, 'delivered');
      toUser(m.sender, 'message.acknowledge', { data: { to: m.sender, from: m.receiver, conversationId: m.conversationId, messageId: m._id } });
    }
    return { status: 1 };
  },
  'chat/deleteChat'(f, c) {
    const me = who(f, c, 'userId', 'from'), m = msgById(f._id || f.messageId);
    if (!m || (me && !same(m.sender, me.id))) return { _status: 400, errors: ['Message not found'] };
    Object.assign(m, { body: '', mimeType: 'deleteOverall', trash: true, attachment: null }); S.save();
    return { status: 1, message: 'Deleted', data: [msgOut(m)] };
  },
  'chat/deleteClear'(f, c) {
    const me = who(f, c, 'userId', '_id', 'from', 'user_id'), list = [].concat(f.messageIds || f.messageId || []);
    if (!me) return { _status: 400, errors: ['User not found'] };
    if (list.length) for (const id of list) { const m = msgById(id); if (m && !m.hiddenFor.includes(String(me.id))) m.hiddenFor.push(String(me.id)); }
    else return R['chat/clearConversation'](f, c);
    S.save();
    return { status: 1, message: 'Deleted' };
  },
  'chat/clearConversation'(f, c) {
    const me = who(f, c, 'userId', '_id', 'from', 'user_id'), conv = convById(f.conversationId || f.convertationId);
    if (!me || !conv) return { _status: 400, errors: ['Conversation not found'] };
    conv.cleared[me.id] = Date.now(); conv.unread[me.id] = 0; S.save();
    return { status: 1, message: 'Cleared' };
  },
  'chat/mute'(f, c) {
    const me = who(f, c, 'mute_by'), conv = convById(f.convertationId) || (me && S.conversationOf(me.id, f.mute_to));
    if (!me || !conv) return { _status: 400, errors: ['Conversation not found'] };
    const hours = { 1: 8, 2: 24 * 7, 3: 24 * 365, hours: 8, week: 24 * 7, year: 24 * 365 }[f.timeType] || 8;
    conv.mute[me.id] = f.type === 'unmute' ? 0 : Date.now() + hours * 36e5; S.save();
    return { status: 1, expTime: conv.mute[me.id] ? String(conv.mute[me.id]) : '' };
  },
  'chat/saveLastReadMessageOfAdmin'(f, c) { const me = who(f, c, 'user_id', 'userId'); if (me) { me.lastAdminRead = f; S.save(); } return { status: 1 }; },

  // ---- calls ----
  'call/roomDetail'(f, c) {
    const host = obj(f.host), guest = obj(f.guest);
    const h = user(host.id || f.hostId || (c.me && c.me.id)), g = user(guest.id || f.guestId);
    if (!h || !g) return { errorStatusCode: 3, message: 'User not found' };
    if (S.blocked(h.id, g.id)) return { errorStatusCode: 3, message: tr(c.lang, ['This user is not available.', 'Este usuario no está disponible.']) };
    const busy = db().calls.some((x) => !same(x.roomId, f.roomId) && ['ringing', 'connected'].includes(x.status) &&
      Date.now() - x.started < 2 * 36e5 && [x.hostId, x.guestId].some((id) => same(id, g.id)));
    if (busy) return { errorStatusCode: 1, message: tr(c.lang, ['The user is busy on another call.', 'El usuario está en otra llamada.']) };
    // The minutes are the call's paying (type 4) side's, as TwilioVoiceActivity2.parseAccessTokenResponse
    // reads them; the guest is rung only when the caller joins: a paying caller from 1 minute, else from 6.
    const payer = [h, g].find((u) => same(u.group_id, 4)) || h, minutes = payer.purchased_minutes || 0;
    if (minutes < (payer === h ? 1 : 6)) return { type: 'success', purchased_minutes: minutes };
    const conv = (f.convertationId && convById(f.convertationId)) || conversation(h.id, g.id);
    let call = db().calls.find((x) => same(x.roomId, f.roomId));
    if (!call) call = S.add('calls', { roomId: String(f.roomId), hostId: String(h.id), guestId: String(g.id), callType: f.callType || 'audio', status: 'ringing', started: Date.now() });
    const tok = (u) => Buffer.from(JSON.stringify({ stand_in: true, identity: String(u.id), room: String(f.roomId) })).toString('base64');
    toUser(g.id, 'calldata.send', { data: { callType: call.callType, roomId: call.roomId, convertationId: conv._id, token: tok(g),
      host: { id: String(h.id), name: host.name || h.full_name, image: host.image || abs(h.profile_img) } } });
    return { type: 'success', token: tok(h), purchased_minutes: minutes };
  },
  'call/reject': (f) => callStatus(f.roomId, 'rejected'),
  'call/busy': (f) => callStatus(f.roomId, f.callType === 'ring' ? 'ringing' : 'busy'),
  'call/updateStatus': (f) => callStatus(f.roomId, f.status || f.callType),
  'call/callRequest'(f, c) {
    const me = who(f, c, '_id', 'user_id'), conv = convById(f.conversationId);
    if (!me || !conv || !conv.members.includes(String(me.id))) return { _status: 400, errors: ['Conversation not found'] };
    const to = conv.members.find((x) => !same(x, me.id));
    if (S.blocked(me.id, to)) return { _status: 400, errorStatusCode: 3, errors: ['Blocked'] };
    const m = post(conv, me, { mimeType: f.mimeType, body: f.body || f.mimeType });
    pushMessage(to, m);
    return { message: 'Request sent', curtime: curtime(), data: [msgOut(m)] };
  },
  'users/callMinutesReduce'(f, c) {
    const me = who(f, c, 'user_id'), n = parseInt(f.total_minutes, 10) || 1;
    if (!me) return { status: 0, remaining_minutes: '0' };
    me.purchased_minutes = Math.max(0, (me.purchased_minutes || 0) - n);
    const call = [...db().calls].reverse().find((x) => [x.hostId, x.guestId].includes(String(me.id)) && [x.hostId, x.guestId].includes(String(f.friend_id)));
    if (call) { call.status = 'connected'; call.minutes = (call.minutes || 0) + n; }
    S.save();
    return { status: 1, remaining_minutes: String(me.purchased_minutes) };
  },
  'calls/missedCallNotification'(f, c) {
    const me = who(f, c, 'user_id'), to = user(f.friend_id);
    if (!me || !to) return { status: 0 };
    const conv = convById(f.conversation_id) || conversation(me.id, to.id), video = f.mimeType === 'missedvideocall';
    const m = post(conv, me, { mimeType: video ? 'missedvideocall' : 'missedaudiocall', body: f.mimeType });
    S.add('missedCalls', { user_id: String(to.id), sender_id: String(me.id), seen: false, created_at: fmt() });
    notify(to, video ? 26 : 20, me, { text: video ? ['missed video call', 'videollamada perdida'] : ['missed call', 'llamada perdida'],
      entity_id: conv._id, data: { sender_id: me.id, alias_name: me.alias_name, full_name: me.full_name, conversation_id: conv._id } });
    pushMessage(to.id, m);
    return { status: 1 };
  },
  'calls/callRating'(f) { S.add('callRatings', { ...f, _files: undefined, created_at: fmt() }); return { status: 1 }; },
  'calls/missedCallCount'(f, c) {
    const me = who(f, c, 'user_id', 'userId', 'id', '_id'), n = new Map();
    if (me) for (const x of db().missedCalls) if (same(x.user_id, me.id) && !x.seen) n.set(x.sender_id, (n.get(x.sender_id) || 0) + 1);
    return { status: 1, data: [...n].map(([sender_id, k]) => ({ sender_id, total_count: String(k) })) };
  },
  'calls/updateMissedCallCount'(f, c) {
    const me = c.me || who(f, c, 'user_id', 'userId'), vals = Object.values(f).map(String);
    const mine = me ? db().missedCalls.filter((x) => same(x.user_id, me.id) && !x.seen) : [];
    const some = mine.filter((x) => vals.includes(String(x.sender_id)));
    for (const x of some.length ? some : mine) x.seen = true;
    S.save();
    return { status: 1 };
  }
};
function callStatus(roomId, status) {
  const call = db().calls.find((x) => same(x.roomId, roomId));
  if (call) { call.status = status; S.save(); }
  return { status: 1 };
}

// ---- socket ----
function attach(server) {
  io = server;
  const others = (id) => [...S.online.keys()].filter((x) => !same(x, id) && !S.blocked(x, id));
  const goOffline = (sock) => {
    const id = sock.data.uid, set = id && S.online.get(id);
    if (!set) return;
    set.delete(sock.id); sock.leave('u:' + id); sock.data.uid = null;
    if (!set.size) {
      S.online.delete(id);
      const u = user(id); if (u) { u.last_login = fmt(); S.save(); }
      for (const o of others(id)) toUser(o, 'friend.offline', { friendId: id });
    }
  };
  io.on('connection', (sock) => {
    const on = (ev, fn) => sock.on(ev, (p) => { try { fn(obj(p)); } catch (e) { console.error('socket ' + ev, e); } });
    on('login', (p) => {
      const id = String(p.userId || '');
      if (!user(id)) return;
      if (sock.data.uid && !same(sock.data.uid, id)) goOffline(sock);
      sock.data.uid = id; sock.join('u:' + id);
      const first = !S.online.has(id);
      if (first) S.online.set(id, new Set());
      S.online.get(id).add(sock.id);
      if (first) for (const o of others(id)) toUser(o, 'friend.online', { friendId: id });
      sock.emit('login', { status: 1, userId: id });
    });
    on('get.online.friends', (p) => {
      const id = String(p.userId || sock.data.uid || '');
      sock.emit('get.online.friends', { friends: { online: others(id) } });
    });
    on('message.send', (p) => {
      const from = String(p.from || sock.data.uid || '');
      if (!p.to || S.blocked(from, p.to)) return;
      toUser(p.to, 'message.get', { data: p });
    });
    on('message.acknowledge', (p) => {
      setStatus(msgById(p.messageId), 'delivered');
      toUser(p.to, 'message.acknowledge', { data: p });
    });
    on('message.read', (p) => {
      const m = msgById(p.messageId), conv = m && convById(m.conversationId);
      if (m) for (const x of db().messages) if (same(x.conversationId, m.conversationId) && same(x.sender, m.sender) && +x._id <= +m._id) setStatus(x, 'read');
      if (conv && p.from) { conv.unread[p.from] = 0; S.save(); }
      toUser(p.to, 'message.read', { data: p });
    });
    on('typing.listener', (p) => { if (p.to) toUser(p.to, 'typing.listener', { id: p.id, from: p.from, to: p.to, name: p.name, message: p.name || '' }); });
    on('friend.block', (p) => { if (p.to) toUser(p.to, 'friend.block', { data: p }); });
    on('multipurpose', (p) => {
      if (p.type === 'reject') callStatus(p.roomId, 'rejected');
      if (p.to) toUser(p.to, 'multipurpose', { data: p });
    });
    on('logout', () => goOffline(sock));
    sock.on('disconnect', () => goOffline(sock));
  });
}

module.exports = { routes: R, attach, conversation };
