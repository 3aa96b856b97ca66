// Tests of the stand-in backend's main API, driven as the app's callers drive it.
'use strict';
const test = require('node:test');
const assert = require('node:assert');
const { boot, b64x3 } = require('../testkit');

let s;
test.before(async () => { s = await boot(); });
test.after(() => s.close());

test('sign-up, then sign-in with the same email and password, then a user list', async () => {
  const reg = await s.post('api/users/registration', { email: 'new@example.com', password: 'secret1', c_password: 'secret1',
    latitude: '25.7', longitude: '-80.2', device_token: 't', device_type_id: '1', lang_id: '1' });
  assert.strictEqual(reg.status, 1);
  assert.ok(reg.data.id && reg.data.oauth_token && reg.user_settings.language_id);
  const again = await s.post('api/users/registration', { email: 'NEW@example.com', password: 'x', c_password: 'x' });
  assert.strictEqual(again.status, 0);

  const bad = await s.post('api/users/login', { email: 'new@example.com', password: 'wrong' });
  assert.strictEqual(bad.status, 0);
  const login = await s.post('api/users/login', { email: 'new@example.com', password: 'secret1' });
  assert.strictEqual(login.status, 1);
  assert.strictEqual(login.data.id, reg.data.id);

  const list = await s.post('api/users/getUserList', { user_id: reg.data.id, latitude: '25.7', longitude: '-80.2',
    limit: '20', offset: '0', type: '1' });
  assert.ok(list.data.length > 0);
  assert.ok(!list.data.some((u) => u.id === reg.data.id), 'the user is not listed to himself');
  const first = list.data[0];
  assert.ok(first.payment_status.subscription_plan && first.relationship_status, 'objects NearBy/Newbie/Recent require');
  assert.match(first.user_image, /^http:\/\/127\.0\.0\.1:\d+\/img\//);
  assert.strictEqual((await fetch(first.user_image)).headers.get('content-type'), 'image/png');

  // a block hides the user from the lists
  const blk = await s.post('api/users/blockuser', { user_id: reg.data.id, block_user_id: first.id });
  const after = await s.post('api/users/getUserList', { user_id: reg.data.id, limit: '20', offset: '0', type: '1' });
  assert.ok(!after.data.some((u) => u.id === first.id));
  await s.post('api/users/unblockuser', { id: blk.id });

  const home = await s.post('api/users/getHomeUserList', { gender_id: '2', group_id: '3', is_verified: '1', limit: '10', offset: '0' });
  assert.ok(home.data.length > 0 && home.data.every((u) => u.gender_id === '2' && u.is_verified === '1'));
});

test('a reported VIP purchase puts the buyer in the VIP strip; distances are in miles', async () => {
  const strip = async (id) => (await s.post('api/users/getUserList', { user_id: id, is_vip: '1', is_online: '1', limit: '20', offset: '0' }));
  const buyer = await s.post('api/users/registration', { email: 'vip@example.com', password: 'secret1', latitude: '-33.4489', longitude: '-70.6693' });
  assert.deepStrictEqual((await strip('1')).data.map((u) => u.full_name), ['Camila'], 'the seeded VIP');
  await s.post('api/payments/savepaymenttrasation', { user_id: buyer.data.id, transaction_type: '1', subscription_plan_id: '4',
    transaction_id: 'GPA.vip-1', subscription_description: JSON.stringify({ orderId: 'GPA.vip-1', productId: 'android.purchase.vip' }) });
  assert.ok((await strip('1')).data.some((u) => u.id === buyer.data.id));
  assert.strictEqual((await strip(buyer.data.id)).payment_status.vip_subscription_plan.status, '1');
  const list = await s.post('api/users/getUserList', { user_id: buyer.data.id, limit: '20', offset: '0', type: '1' });
  const lucia = list.data.find((u) => u.full_name === 'Lucia'); // Santiago to Buenos Aires: 1139 km
  assert.ok(Math.abs(parseFloat(lucia.distance) - 707.7) < 1, lucia.distance);
});

test('a feed post, then its comment and reply show on the feed', async () => {
  const feed = await s.post('api/feeds/postfeed', { user_id: '1', feed_title: 'Hi', feed_description: 'First' });
  const comment = await s.post('api/feeds/addcomment', { user_id: '2', feed_id: feed.feed_id, comment: 'Nice+one' });
  assert.strictEqual(comment.data.comment, 'Nice+one', 'kept URL-encoded for the app to decode');
  await s.post('api/feeds/addcomment', { user_id: '1', feed_id: feed.feed_id, comment: 'Thanks', parent_id: String(comment.data.id) });

  const list = await s.post('api/feeds/getfeedslist', { user_id: '2', myfeeds: '0', limit: '10', offset: '0', is_show_ads: '0' });
  const row = list.data.find((x) => x.id === feed.feed_id);
  const comments = await s.post('api/feeds/getcommentsbyfeed', { feed_id: String(feed.feed_id) });
  assert.strictEqual(comments.data.length, 1);
  assert.strictEqual(row.comment_count, comments.count, 'both count the comments, replies aside');
  assert.strictEqual(comments.data[0].replies[0].comment, 'Thanks');

  const notes = await s.post('api/notification/getnotification', { user_id: '1', lang_id: '1', limit: '10', offset: '0' });
  assert.strictEqual(notes.data[0].message_id, '4');
  assert.strictEqual(notes.data[0].data.id, feed.feed_id, 'a comment notification carries its feed');
});

test('Base64-wrapped answers decode to what the parsers read', async () => {
  const text = await s.post('api/users/userdetailsNew', { login_user_id: '2', user_id: '1', latitude: '0', longitude: '0' }, true);
  assert.doesNotMatch(text, /^\s*\{/);
  const details = JSON.parse(Buffer.from(text, 'base64').toString('utf8'));
  assert.strictEqual(details.status, 1);
  assert.ok(Array.isArray(details.data.gallery) && details.data.relationship_status.status === '0');

  const set = await s.post('api/users/updateusersettingsNew', { user_id: b64x3(2), online_status: '0' }, true);
  const settings = JSON.parse(Buffer.from(set, 'base64').toString('utf8'));
  assert.strictEqual(settings.data.online_status, '0');
  const viewers = await s.post('api/users/userprofileviewer', { user_id: '1', limit: '10', offset: '0' });
  assert.strictEqual(viewers.data[0].viewed_by_user_id, 2, 'the profile view was kept');
});
