// Tests of the stand-in backend's chat side: socket relay and presence, and the chat REST paths.
'use strict';
const test = require('node:test');
const assert = require('node:assert');
const { io } = require('socket.io-client');
const { boot, b64x3 } = require('../testkit');

let s;
test.before(async () => { s = await boot(); });
test.after(() => s.close());

const next = (sock, event) => new Promise((resolve) => sock.once(event, resolve));
async function connect(userId) {
  const sock = io(s.url, { transports: ['websocket'], forceNew: true });
  await next(sock, 'connect');
  const logged = next(sock, 'login');
  sock.emit('login', { userId });
  await logged;
  return sock;
}

test('the socket endpoint speaks the v2 protocol (EIO=3) of the Java client', async () => {
  const text = await (await fetch(s.url + 'socket.io/?EIO=3&transport=polling')).text();
  assert.match(text, /^\d+:0\{"sid"/);
});

test('two users exchange a message, its acknowledgement and read state, presence, and REST shows it', async () => {
  const a = await connect('1');
  const bOnline = next(a, 'friend.online');
  const b = await connect('2');
  assert.deepStrictEqual(await bOnline, { friendId: '2' });
  const list = next(b, 'get.online.friends');
  b.emit('get.online.friends', { userId: '2' });
  assert.ok((await list).friends.online.includes('1'));

  // REST send as APIManager does (multipart), then the socket emit SocketEmitter builds from its reply
  const form = new FormData();
  for (const [k, v] of Object.entries({ _id: '1', receiverId: '2', body: 'Hola', conversationId: '', members: '2',
    duration: '0', name: 'Sofia', senderProfilePic: '', thumbnail: '', lat: '', long: '', location_detail: '' })) form.append(k, v);
  const sent = await (await fetch(s.url + 'chat/sendMessage', { method: 'POST', body: form })).json();
  const msg = sent.data[0];
  assert.ok(msg._id && msg.conversationId && msg.timestamp > 0);
  const got = next(b, 'message.get');
  a.emit('message.send', { ...sent, from: '1', to: '2', name: 'Sofia', conversationId: msg.conversationId, messageId: msg._id });
  const relayed = await got;
  assert.strictEqual(relayed.data.data[0].body, 'Hola', 'message.get is {data: payload}');

  const acked = next(a, 'message.acknowledge');
  b.emit('message.acknowledge', { to: '1', messageId: msg._id, conversationId: msg.conversationId, from: '2' });
  assert.strictEqual((await acked).data.messageId, msg._id);

  const listB = await s.post('chat/connectedUserList', { _id: b64x3(2), limit: '100', timestamp: '0' });
  assert.strictEqual(listB.data[0].unread, 1);
  assert.strictEqual(listB.data[0].chattingWith._id, '1');
  assert.strictEqual(listB.data[0].lastMessage.body, 'Hola');

  const read = next(a, 'message.read');
  b.emit('message.read', { to: '1', messageId: msg._id, conversationId: msg.conversationId, from: '2' });
  assert.strictEqual((await read).data.conversationId, msg.conversationId);

  const history = await s.post('chat/conversationHistory', { conversationId: msg.conversationId, _id: '1', limit: '20' });
  const mine = history.data.messages[0].messages[0];
  assert.strictEqual(mine.body, 'Hola');
  assert.strictEqual(mine.status, 'read');
  assert.strictEqual(history.lastReadMessage, Number(msg._id));
  assert.strictEqual((await s.post('chat/connectedUserList', { _id: b64x3(2), limit: '100' })).data[0].unread, 0);

  const offline = next(a, 'friend.offline');
  b.disconnect();
  assert.deepStrictEqual(await offline, { friendId: '2' });
  a.disconnect();
});

test('a call room request answers the paying side\'s minutes and rings the person called only when the caller joins; a blocked user cannot be messaged', async () => {
  const b = await connect('6'), sofia = await connect('1'), rung = [];
  sofia.on('calldata.send', (p) => rung.push(p));
  const unpaid = await s.json('call/roomDetail', { callType: 'audio', roomId: '100', host: { id: '7' }, guest: { id: '1' } });
  assert.deepStrictEqual(unpaid, { type: 'success', purchased_minutes: 0 });
  await s.post('api/payments/savecallpaymenttrasation', { user_id: '6', transaction_type: '5', transaction_id: 'c-6', purchased_minutes: '10' });
  const call = next(b, 'calldata.send');
  const room = await s.json('call/roomDetail', { callType: 'video', roomId: '123', convertationId: '',
    host: { id: '3', name: 'Camila', image: '' }, guest: { id: '6', name: 'Mateo', image: '' } });
  assert.strictEqual(room.type, 'success');
  assert.strictEqual(room.purchased_minutes, 10);
  const pushed = (await call).data;
  assert.strictEqual(pushed.host.id, '3');
  assert.strictEqual(pushed.roomId, '123');
  const busy = await s.json('call/roomDetail', { callType: 'audio', roomId: '456', host: { id: '5' }, guest: { id: '6' } });
  assert.strictEqual(busy.errorStatusCode, 1);
  assert.deepStrictEqual(rung, []);
  b.disconnect(); sofia.disconnect();

  await s.post('api/users/blockuser', { user_id: '4', block_user_id: '3' });
  const form = new FormData();
  for (const [k, v] of Object.entries({ _id: '3', receiverId: '4', body: 'hi', members: '4' })) form.append(k, v);
  const res = await fetch(s.url + 'chat/sendMessage', { method: 'POST', body: form });
  assert.strictEqual(res.status, 400);
  assert.strictEqual((await res.json()).errorStatusCode, 3);
});
