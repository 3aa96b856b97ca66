// Stand-in replacement of the app's backend (written from the app's callers): the main API under
// /api/. Each handler gets the request's fields (form, multipart or query; uploaded files in
// f._files) and the context c {me, lang}, and returns the object that is sent as JSON.
'use strict';
const S = require('./store');
const { STATIC, fmt, abs, tr, user, listUser, notify } = S;

const db = () => S.db;
const ok = (extra) => Object.assign({ status: 1, message: 'Success' }, extra);
const fail = (en, es, lang, extra) => Object.assign({ status: 0, message: tr(lang, [en, es]) }, extra);
const page = (rows, f) => {
  const off = parseInt(f.offset, 10) || 0, lim = parseInt(f.limit, 10) || 20;
  return rows.slice(off, off + lim);
};
const ids = (s) => String(s || '').split(',').map((x) => x.trim()).filter(Boolean);
const same = (a, b) => String(a) === String(b);
const file = (f, part) => f._files && f._files[part];
// user ids the app Base64-wraps (AppUtils.encodeString: three layers) come back as plain ids
function uid(v) {
  let s = String(v == null ? '' : v).trim();
  for (let i = 0; i < 3 && s && !/^\d+$/.test(s); i++) s = Buffer.from(s, 'base64').toString('utf8').trim();
  return s;
}
const meOf = (f, c, key = 'user_id') => user(uid(f[key])) || c.me;
const feedTexts = { 4: ['commented on your feed', 'comentó tu publicación'], 5: ['replied to your comment', 'respondió a tu comentario'],
  6: ['liked your feed', 'le gustó tu publicación'] };

// ---- users and accounts ----
const USER_FIELDS = ['full_name', 'alias_name', 'gender_id', 'interested_gender_id', 'birthdate', 'about_me', 'tags', 'phone',
  'country_code', 'body_type_id', 'hair_color_id', 'eye_color_id', 'smoking_type_id', 'drinking_type_id', 'relationship_type_id',
  'children_count', 'height_feet', 'height_inch', 'country_id', 'ethnicity_id', 'language_spoken_ids', 'hobbies', 'education',
  'hobbies_text', 'education_text', 'is_confirm'];

function profile(u, me, f, lang) {
  const mine = !me || same(me.id, u.id), L = lang;
  const gal = db().gallery.filter((g) => same(g.user_id, u.id) && g.type === '1' && g.is_paid === '0');
  const created = new Date(u.created_date.replace(' ', 'T') + 'Z');
  const days = Math.floor((Date.now() - created) / 864e5);
  return {
    ...listUser(u, me, f.latitude, f.longitude), email: mine ? u.email : '', phone: mine ? u.phone || '' : '',
    country_code: u.country_code || '', profile_image: abs(u.profile_img), tags: u.tags, birthdate: u.birthdate,
    gender_name: S.listName('gender_types', u.gender_id, L), join_date_status: u.settings.join_date_status,
    activated: u.activated, language_id: u.settings.language_id, is_rate: me && db().ratings.some((r) => same(r.user_id, me.id) &&
      same(r.friend_id, u.id)) ? '1' : '0', total_users_rate: String(db().ratings.filter((r) => same(r.friend_id, u.id)).length),
    average_response_time: String(days), timeType: 'days', frequency_rate: '0', oldMessages: '0',
    country_name: S.listName('countries', u.country_id, L), relationship: S.listName('relation_types', u.relationship_type_id, L),
    interested_gender_name: S.listName('gender_types', u.interested_gender_id, L), height_feet: u.height_feet || '',
    height_inch: u.height_inch || '', body_type_name: S.listName('body_types', u.body_type_id, L),
    hair_color_name: S.listName('hair_colors', u.hair_color_id, L), eye_color_name: S.listName('eye_colors', u.eye_color_id, L),
    ethnicity_name: S.listName('ethnicity_types', u.ethnicity_id, L), children_count: u.children_count || '',
    smoking_type_name: S.listName('smoking_types', u.smoking_type_id, L), drinking_type_name: S.listName('drinking_types', u.drinking_type_id, L),
    spoken_language: S.listNames('languages', u.language_spoken_ids, L), hobbies: S.listNames('hobbies', u.hobbies, L),
    hobby_ids: u.hobbies || '', hobbies_text: u.hobbies_text || '', education: S.listName('educations', u.education, L),
    education_id: u.education || '', education_text: u.education_text || '', user_city: u.city, user_state: u.state,
    user_country: u.country, share_profile_status: u.settings.share_profile_status, gallery_count: String(gal.length),
    purchased_minutes: String(u.purchased_minutes || 0), subscription_trial_status: '0', is_confirm: u.is_confirm,
    gallery: gal.map((g) => ({ id: g.id, file: abs(g.file), steps: g.steps || '1' })),
    payment_status: S.paymentStatus(me || u, mine ? null : u),
    other_user_payment_status: mine ? {} : S.paymentStatus(u, me)
  };
}

function userList(f, c, opts = {}) {
  const me = meOf(f, c);
  let rows = db().users.filter((u) => S.visible(me, u));
  const lat = f.latitude || (me && me.latitude), lng = f.longitude || (me && me.longitude);
  const num = (v) => parseFloat(v);
  if (f.is_online === '1') rows = rows.filter(S.isOnline);
  if (f.is_vip === '1') rows = rows.filter((u) => u.is_vip === '1');
  if (f.is_verified === '1') rows = rows.filter((u) => u.is_verified === '1');
  if (f.group_id) rows = rows.filter((u) => same(u.group_id, f.group_id));
  if (f.gender_id) rows = rows.filter((u) => same(u.gender_id, f.gender_id));
  if (f.keyword) rows = rows.filter((u) => (u.full_name + ' ' + u.alias_name).toLowerCase().includes(f.keyword.toLowerCase()));
  if (f.exclude_relationship === '1' && me) {
    rows = rows.filter((u) => !S.relation(me.id, u.id) && !db().declines.some((d) => same(d.user_id, me.id) && same(d.friend_id, u.id)));
  }
  if (f.isFilter === '1') {
    const eq = (k, uk = k) => { if (f[k]) rows = rows.filter((u) => ids(f[k]).some((v) => same(v, u[uk]))); };
    eq('interested_gender_id', 'gender_id'); eq('body_type_id'); eq('country_id'); eq('smoking_type_id'); eq('drinking_type_id');
    eq('children_count'); eq('ethnicity_id');
    if (f.language_spoken_ids) rows = rows.filter((u) => ids(f.language_spoken_ids).some((l) => ids(u.language_spoken_ids).includes(l)));
    if (f.age_from) rows = rows.filter((u) => num(S.age(u.birthdate)) >= num(f.age_from));
    if (f.age_to) rows = rows.filter((u) => num(S.age(u.birthdate)) <= num(f.age_to));
    if (f.is_verified_and_premium === '1') rows = rows.filter((u) => u.is_verified === '1' && S.subscription(u).status === '1');
    if (f.is_vip === '1') rows = rows.filter((u) => u.is_vip === '1');
    for (const k of ['country', 'state', 'city']) if (f[k]) rows = rows.filter((u) => (u[k] || '').toLowerCase() === f[k].toLowerCase());
    if (f.height_feet_from) rows = rows.filter((u) => num(u.height_feet) >= num(f.height_feet_from));
    if (f.height_feet_to) rows = rows.filter((u) => num(u.height_feet) <= num(f.height_feet_to));
    if (f.last_login) rows = rows.filter((u) => Date.now() - new Date(u.last_login.replace(' ', 'T') + 'Z') <= num(f.last_login) * 864e5);
  }
  if (f.type === '1') rows.sort((a, b) => S.dist(a, lat, lng) - S.dist(b, lat, lng));
  else if (f.type === '2') rows.sort((a, b) => b.created_date.localeCompare(a.created_date));
  else rows.sort((a, b) => (S.isOnline(b) - S.isOnline(a)) || b.last_login.localeCompare(a.last_login));
  const data = page(rows, f).map((u) => listUser(u, me, lat, lng));
  return ok({ data, ...(opts.payment && me ? { payment_status: S.paymentStatus(me) } : {}) });
}

function login(u, f) {
  if (f.device_token) u.device_token = f.device_token;
  if (+f.latitude && +f.longitude) { u.latitude = S.coord(f.latitude); u.longitude = S.coord(f.longitude); }
  u.last_login = fmt(); u.deactivated = false; u.oauth_token = S.token(); S.save(); // a device signed in before is logged out (errorCode 100)
  return S.session(u);
}

const A = {
  'users/registration'(f, c) {
    if (!f.email || !f.password) return fail('Email and password are required.', 'Correo y contraseña son obligatorios.', c.lang);
    if (f.c_password != null && f.password !== f.c_password) return fail('Passwords do not match.', 'Las contraseñas no coinciden.', c.lang);
    if (db().users.some((u) => u.email.toLowerCase() === f.email.toLowerCase())) {
      return fail('This email is already registered.', 'Este correo ya está registrado.', c.lang);
    }
    return login(S.newUser(f), f);
  },
  'users/login'(f, c) {
    const u = db().users.find((x) => x.email.toLowerCase() === String(f.email || '').toLowerCase() ||
      (f.phone && x.phone === f.phone));
    if (!u || !u.password || u.password !== S.hashPw(f.password || '')) {
      return fail('Invalid email or password.', 'Correo o contraseña no válidos.', c.lang);
    }
    return login(u, f);
  },
  'users/sociallogin'(f) {
    let u = db().users.find((x) => (f.source_user_id && x.source_user_id === f.source_user_id) || (f.email && x.email === f.email));
    if (!u) u = S.newUser(f);
    u.source_user_id = f.source_user_id || u.source_user_id;
    return login(u, f);
  },
  'users/forgotpasswordNew'(f, c) {
    const u = db().users.find((x) => (f.type === '2' ? x.phone === f.user && (!f.country_code || x.country_code === f.country_code)
      : x.email.toLowerCase() === String(f.user || '').toLowerCase()));
    if (!u) return fail('No account was found.', 'No se encontró la cuenta.', c.lang);
    sendCode(u);
    return ok({ message: tr(c.lang, ['A code has been sent.', 'Se ha enviado un código.']), data: { user_id: u.id, oauth_token: u.oauth_token } });
  },
  'users/resendotpcodeNew'(f, c) {
    const u = user(f.user_id);
    if (!u) return fail('No account was found.', 'No se encontró la cuenta.', c.lang);
    sendCode(u);
    return ok({ message: tr(c.lang, ['A code has been sent.', 'Se ha enviado un código.']), data: { oauth_token: u.oauth_token } });
  },
  'users/verifyotpcodeNew'(f, c) {
    const u = user(f.user_id);
    if (!u || !u.otp || u.otp !== String(f.code || '').trim()) return fail('Invalid code.', 'Código no válido.', c.lang);
    u.otp_ok = true; u.otp = ''; S.save();
    return ok({ message: tr(c.lang, ['Code verified.', 'Código verificado.']) });
  },
  'users/resetpassword'(f, c) {
    const u = user(uid(f.user_id)) || c.me, p = f.password || f.new_password;
    if (!u || !p) return fail('Invalid request.', 'Solicitud no válida.', c.lang);
    u.password = S.hashPw(p); u.otp_ok = false; S.save();
    return ok({ message: tr(c.lang, ['Password changed.', 'Contraseña cambiada.']) });
  },
  'users/sendotponmobileNew'(f, c) {
    const u = meOf(f, c);
    if (!u || !f.phone) return fail('Phone number is required.', 'El número de teléfono es obligatorio.', c.lang);
    u.pending_phone = { phone: f.phone, country_code: f.country_code || '' };
    sendCode(u);
    return ok({ message: tr(c.lang, ['A code has been sent.', 'Se ha enviado un código.']), data: { user_id: u.id } });
  },
  'users/resendotpphonecodeNew'(f, c) { return A['users/sendotponmobileNew']({ ...f, phone: (meOf(f, c) || {}).pending_phone?.phone }, c); },
  'users/verifyotpphonecode'(f, c) {
    const u = meOf(f, c);
    if (!u || !u.otp || u.otp !== String(f.code || '').trim()) return fail('Invalid code.', 'Código no válido.', c.lang);
    Object.assign(u, u.pending_phone || {}, { otp: '', pending_phone: null }); S.save();
    return ok({ message: tr(c.lang, ['Phone number verified.', 'Número de teléfono verificado.']) });
  },
  'users/sendemailverificationmail'(f, c) {
    return ok({ message: tr(c.lang, ['A verification link has been sent to your email.', 'Se ha enviado un enlace de verificación a tu correo.']) });
  },
  'users/changepassword'(f, c) {
    const u = meOf(f, c);
    if (!u || u.password !== S.hashPw(f.password || '')) return fail('Current password is wrong.', 'La contraseña actual es incorrecta.', c.lang);
    if (!f.new_password || (f.conform_password != null && f.new_password !== f.conform_password)) {
      return fail('Passwords do not match.', 'Las contraseñas no coinciden.', c.lang);
    }
    u.password = S.hashPw(f.new_password); S.save();
    return ok({ message: tr(c.lang, ['Password changed.', 'Contraseña cambiada.']) });
  },
  'users/deactivateaccount'(f, c) { const u = meOf(f, c); if (u) { u.deactivated = true; S.save(); } return ok(); },
  'users/logout'(f, c) { const u = meOf(f, c); if (u) { u.device_token = ''; u.is_online = '0'; S.save(); } return ok(); },

  'masters/getuserfeatures'(f, c) {
    const data = {};
    for (const [list, [idk, namek]] of Object.entries(S.LIST_KEYS)) {
      data[list] = STATIC.lists[list].map((p, i) => ({ [idk]: String(i + 1), [namek]: tr(c.lang, p) }));
    }
    return ok({ data });
  },
  'masters/getgenders'(f, c) {
    return ok({ data: STATIC.lists.gender_types.map((p, i) => ({ gender_id: String(i + 1), gender_name: tr(c.lang, p) })) });
  },
  'users/editprofileNew'(f, c) {
    const u = meOf(f, c);
    if (!u) return fail('User not found.', 'Usuario no encontrado.', c.lang);
    for (const k of USER_FIELDS) if (f[k] != null && f[k] !== 'null') u[k] = f[k];
    if (f.group_id === '3' || f.group_id === '4') u.group_id = f.group_id; // sign-up step 2: "3" women, "4" men
    const pic = file(f, 'user_profile');
    if (pic) u.profile_img = pic.path; // the profile picture (slot 0); gallery photos come through saveUserGalleryNew
    S.save();
    const st = S.settingsOf(u);
    return ok({ message: tr(c.lang, ['Profile updated.', 'Perfil actualizado.']), data: { id: u.id, email: u.email, is_confirm: u.is_confirm,
      full_name: u.full_name, profile_img: abs(u.profile_img), profile_percentage: st.profile_percentage, is_verified: u.is_verified,
      activated: u.activated, availability_popup: st.availability_popup } });
  },
  'users/userdetailsNew'(f, c) {
    const me = user(f.login_user_id) || (f.login_user_id ? null : c.me), u = user(f.user_id);
    if (!u || u.deactivated || (me && !same(me.id, u.id) && S.blocked(me.id, u.id))) {
      return { status: '420', message: tr(c.lang, ['This profile is no longer available.', 'Este perfil ya no está disponible.']) };
    }
    if (me && !same(me.id, u.id)) {
      S.add('views', { user_id: u.id, viewed_by_user_id: me.id, created_at: fmt() });
    } else if (+f.latitude && +f.longitude) { u.latitude = S.coord(f.latitude); u.longitude = S.coord(f.longitude); S.save(); }
    return ok({ data: profile(u, me || u, f, f.login_selected_language || c.lang) });
  },
  'users/getuserlanguagecheck'(f) { const u = user(f.user_id); return ok({ language_id: u ? u.settings.language_id : '1' }); },
  'users/userrate'(f, c) {
    const me = meOf(f, c), r = parseFloat(f.rating) || 0;
    const row = db().ratings.find((x) => same(x.user_id, me.id) && same(x.friend_id, f.friend_id));
    if (row) row.rating = r; else S.add('ratings', { user_id: me.id, friend_id: f.friend_id, rating: r });
    S.save();
    return ok({ message: tr(c.lang, ['Thanks for rating.', 'Gracias por calificar.']), rating: S.rating(user(f.friend_id) || { id: f.friend_id }) });
  },

  // ---- device, location, version ----
  'users/updateuserdevice'(f, c) { const u = meOf(f, c); if (u) { u.device_token = f.device_token || ''; S.save(); } return ok(); },
  'users/updateDeviceToken'(f, c) {
    if (!f.device_token) return { status: 0, message: ' The Device token field is required. \n' };
    if (c.me) { c.me.device_token = f.device_token; S.save(); }
    return ok();
  },
  'users/updateuserlocation'(f, c) {
    const u = meOf(f, c);
    if (!u) return fail('User not found.', 'Usuario no encontrado.', c.lang);
    if (+f.latitude && +f.longitude) { u.latitude = S.coord(f.latitude); u.longitude = S.coord(f.longitude); }
    for (const k of ['city', 'state', 'country', 'city_spe', 'state_spe', 'country_spe']) if (f[k] != null) u[k] = f[k];
    u.last_login = fmt(); S.save();
    return ok({ notification_count: String(u.badge || 0), online_status: u.settings.online_status });
  },
  'users/updateuseronlinestatus'(f, c) { const u = meOf(f, c); if (u) { u.is_online = f.is_online === '1' ? '1' : '0'; S.save(); } return ok(); },
  'users/appVersionCheck'(f, c) {
    const cmp = (a, b) => { const x = String(a).split('.').map(Number), y = String(b).split('.').map(Number);
      for (let i = 0; i < 3; i++) if ((x[i] || 0) !== (y[i] || 0)) return (x[i] || 0) - (y[i] || 0); return 0; };
    const v = STATIC.appVersion, st = cmp(f.version_no, v.minimum) < 0 ? '2' : cmp(f.version_no, v.latest) < 0 ? '1' : '0';
    const msg = { 1: ['A new version of the app is available.', 'Hay una nueva versión de la app disponible.'],
      2: ['A new version of the app is required to continue.', 'Se necesita una nueva versión de la app para continuar.'] }[st];
    return ok({ ...(msg ? { message: tr(c.lang, msg) } : {}), data: { status: st } });
  },

  // ---- lists ----
  'users/getUserList': (f, c) => userList(f, c, { payment: f.is_vip === '1' }),
  'users/getHomeUserList': (f, c) => userList({ ...f, user_id: '' }, { ...c, me: null }),
  'users/myfriends'(f, c) {
    const me = meOf(f, c);
    const rows = db().relations.filter((r) => r.status === 'accepted' && (same(r.user_id, me.id) || same(r.friend_id, me.id)))
      .map((r) => ({ r, u: user(same(r.user_id, me.id) ? r.friend_id : r.user_id) })).filter((x) => S.visible(me, x.u));
    return ok({ data: page(rows, f).map(({ r, u }) => {
      const conv = S.conversationOf(me.id, u.id), ps = S.paymentStatus(me, u);
      return { ...listUser(u, me, f.latitude, f.longitude), id: r.id, friend_id: u.id, conversation_id: conv ? conv._id : r.conversation_id,
        is_paid: ps.user_match_status.status, is_payment_required: '0', payment_status: ps, other_user_payment_status: S.paymentStatus(u, me) };
    }) });
  },
  'users/userprofileviewer'(f, c) {
    const me = meOf(f, c), seen = new Set();
    const rows = db().views.filter((v) => same(v.user_id, me.id)).reverse()
      .filter((v) => !seen.has(String(v.viewed_by_user_id)) && seen.add(String(v.viewed_by_user_id)) && S.visible(me, user(v.viewed_by_user_id)));
    return ok({ data: page(rows, f).map((v) => ({ ...listUser(user(v.viewed_by_user_id), me, f.latitude, f.longitude),
      viewed_by_user_id: v.viewed_by_user_id, created_at: v.created_at })) });
  },
  'masters/getPopularAddress'(f, c) {
    return ok({ data: STATIC.places.filter((p) => p.popular).map((p) => ({ city: p.city, state: p.state, country: p.country,
      state_sort: p.state_sort, country_sort: p.country_sort, latitude: String(p.lat), longitude: String(p.lng) })) });
  },

  // ---- friends ----
  'users/friendrequest'(f, c) {
    const me = meOf(f, c);
    return ok({ data: page(db().relations.filter((r) => r.status === 'pending' && same(r.friend_id, me.id) && S.visible(me, user(r.user_id))), f)
      .map((r) => ({ ...listUser(user(r.user_id), me, f.latitude, f.longitude), id: r.id, friend_id: r.user_id, created_at: r.created_at })) });
  },
  'users/sendrequest'(f, c) {
    const me = meOf(f, c), o = user(f.friend_id);
    if (!o || S.blocked(me.id, o.id)) return fail('User not available.', 'Usuario no disponible.', c.lang);
    const r = S.relation(me.id, o.id);
    if (r && r.status === 'pending' && same(r.friend_id, me.id)) return accept(r, me, c); // both liked each other
    if (!r) { S.add('relations', { user_id: me.id, friend_id: o.id, status: 'pending', created_at: fmt() });
      notify(o, 1, me, { text: ['sent you a friend request', 'te envió una solicitud de amistad'] }); }
    return ok({ message: tr(c.lang, ['Request sent.', 'Solicitud enviada.']) });
  },
  'users/declinefriend'(f, c) {
    const me = meOf(f, c);
    S.add('declines', { user_id: me.id, friend_id: f.friend_id });
    const r = S.relation(me.id, f.friend_id);
    if (r && r.status === 'pending') db().relations.splice(db().relations.indexOf(r), 1);
    return ok();
  },
  'users/acceptrequest'(f, c) {
    const me = meOf(f, c), r = db().relations.find((x) => same(x.id, f.fid));
    if (!r || !same(r.friend_id, me.id)) return fail('Request not found.', 'Solicitud no encontrada.', c.lang);
    return accept(r, me, c);
  },
  'users/acceptfriendrequest'(f, c) {
    const me = meOf(f, c), r = me && S.relation(me.id, f.friend_id);
    if (r && r.status === 'pending' && same(r.friend_id, me.id)) accept(r, me, c);
    return ok({ data: { status: '0' } });
  },
  'users/deletefriendrequest'(f, c) {
    const me = meOf(f, c), r = db().relations.find((x) => same(x.id, f.id) && (same(x.user_id, me.id) || same(x.friend_id, me.id)));
    if (!r) return fail('Request not found.', 'Solicitud no encontrada.', c.lang);
    db().relations.splice(db().relations.indexOf(r), 1); S.save();
    return ok({ message: tr(c.lang, ['Request deleted.', 'Solicitud eliminada.']) });
  },

  // ---- feeds ----
  'feeds/postfeed'(f, c) {
    const me = meOf(f, c), g = (k) => f['feed_' + k] != null ? f['feed_' + k] : f[k] || '';
    const feed = S.add('feeds', { user_id: me.id, title: g('title'), description: g('description'), latitude: f.feed_location_latitude || f.latitude || '',
      longitude: f.feed_location_longitude || f.longitude || '', country: f.feed_location_country || f.country || '',
      state: f.feed_location_state || f.state || '', city: f.feed_location_city || f.city || '', address: f.feed_address || f.address || '',
      gallery: [], created_at: fmt() });
    const tagged = ids(f.tagged_user_ids || f.tag_friends || f.tagged_friends || f.friend_ids);
    for (const t of tagged) notify(user(t), 3, me, { text: ['tagged you in a feed', 'te etiquetó en una publicación'], entity_id: feed.id });
    return ok({ message: tr(c.lang, ['Feed posted.', 'Publicación creada.']), feed_id: feed.id, data: { id: feed.id, feed_id: feed.id } });
  },
  'feeds/savefeedgallery'(f, c) {
    const feed = db().feeds.find((x) => same(x.id, f.feed_id)), up = file(f, 'feed_gallery');
    if (!feed || !up) return { status: '0', message: 'Feed or file missing' };
    feed.gallery.push(up.path); S.save();
    return { status: '1', message: 'Success' };
  },
  'feeds/getfeedslist'(f, c) {
    const me = c.me || user(f.user_id), who = f.myfeeds === '1' ? user(f.user_id) || me : null;
    let rows = db().feeds.filter((x) => !x.deleted && (who ? same(x.user_id, who.id) : S.visible(me, user(x.user_id)) || (me && same(x.user_id, me.id))))
      .filter((x) => !me || !db().reports.some((r) => r.type === '2' && same(r.report_id, x.id) && same(r.report_by_id, me.id)));
    if (f.keyword) {
      const k = f.keyword.toLowerCase();
      rows = rows.filter((x) => (decodeURIComponent(safe(x.title)) + ' ' + decodeURIComponent(safe(x.description))).toLowerCase().includes(k));
    }
    rows = page(rows.slice().reverse(), f).map((x) => feedOut(x, me));
    if (f.is_show_ads === '1' && rows.length) {
      STATIC.ads.forEach((ad, i) => rows.splice(Math.min(rows.length, 4 * (i + 1)), 0, { is_feed: '0', ad_id: i + 1,
        image: abs('img/' + ad.color + '.png'), click_url: ad.click_url, ad_english_title: ad.title[0], ad_spanish_title: ad.title[1] }));
    }
    return ok({ data: rows });
  },
  'feeds/getfeedsdetails'(f, c) {
    const x = db().feeds.find((y) => same(y.id, f.feed_id) && !y.deleted);
    if (!x) return { status: '420', errorCode: 101, message: tr(c.lang, ['This feed is no longer active.', 'Esta publicación ya no está activa.']) };
    return ok({ data: feedOut(x, c.me || user(f.user_id)) });
  },
  'feeds/likeunlikefeed'(f, c) {
    const me = meOf(f, c), x = db().feeds.find((y) => same(y.id, f.feed_id) && !y.deleted);
    if (!x) return { status: 0, errorCode: 101, message: tr(c.lang, ['This feed is no longer active.', 'Esta publicación ya no está activa.']) };
    const i = db().feedLikes.findIndex((l) => same(l.feed_id, x.id) && same(l.user_id, me.id));
    if (f.type === '1' && i < 0) {
      S.add('feedLikes', { feed_id: x.id, user_id: me.id });
      notify(user(x.user_id), 6, me, { text: feedTexts[6], entity_id: x.id });
    } else if (f.type === '2' && i >= 0) { db().feedLikes.splice(i, 1); S.save(); }
    const out = feedOut(x, me);
    return ok({ is_like: out.is_like, like_count: out.like_count });
  },
  'feeds/getcommentsbyfeed'(f) {
    const top = db().comments.filter((x) => same(x.feed_id, f.feed_id) && !x.parent_id);
    return ok({ count: top.length, data: top.map((x) => ({ ...commentOut(x),
      replies: db().comments.filter((r) => same(r.parent_id, x.id)).map(commentOut) })) });
  },
  'feeds/addcomment'(f, c) {
    const me = meOf(f, c), x = db().feeds.find((y) => same(y.id, f.feed_id) && !y.deleted);
    if (!x || !f.comment) return { status: 0, errorCode: 101, message: tr(c.lang, ['This feed is no longer active.', 'Esta publicación ya no está activa.']) };
    const parent = f.parent_id && f.parent_id !== '0' ? db().comments.find((y) => same(y.id, f.parent_id)) : null;
    const row = S.add('comments', { feed_id: x.id, user_id: me.id, parent_id: parent ? parent.id : '', comment: f.comment, created_date: fmt() });
    const to = parent ? user(parent.user_id) : user(x.user_id), type = parent ? 5 : 4;
    notify(to, type, me, { text: feedTexts[type], entity_id: x.id });
    return ok({ data: commentOut(row) });
  },
  'masters/adclicked'(f, c) { S.add('adClicks', { user_id: f.user_id, ad_id: f.ad_id, created_at: fmt() }); return ok(); },

  // ---- notifications ----
  'notification/getnotification'(f, c) {
    const me = meOf(f, c), rows = db().notifications.filter((n) => same(n.user_id, me.id)).reverse();
    return ok({ data: page(rows, f).map((n) => {
      const s = user(n.sender_id);
      const feed = ['3', '4', '5', '6', '10'].includes(n.message_id) && db().feeds.find((x) => same(x.id, n.entity_id));
      const data = feed ? feedOut(feed, me) : s && ['1', '2', '7', '8', '11'].includes(n.message_id) ? listUser(s, me)
        : { ...n.data, sender_image: s ? abs(s.profile_img) : '', user_image: s ? abs(s.profile_img) : '' };
      return { ...n, id: n.id, url: '', full_name: s ? s.full_name : '', user_disp_pic: s ? abs(s.profile_img) : '', data,
        is_reprted: db().reports.some((r) => r.type === '2' && same(r.report_id, n.entity_id) && same(r.report_by_id, me.id)) ? '1' : '0',
        block_status: s && S.blocked(me.id, s.id) ? '1' : '0' };
    }) });
  },
  'users/notificationonclickviewd'(f) {
    const n = db().notifications.find((x) => same(x.id, f.notification_id));
    if (n) { n.is_read_on_click = '1'; S.save(); }
    return ok();
  },
  'users/updatenotificationviewd'(f, c) { return A['users/clearbedgecount'](f, c); },
  'notification/deleteNotification'(f, c) {
    const me = meOf(f, c), del = ids(f.notification_ids);
    S.db.notifications = db().notifications.filter((n) => !same(n.user_id, me.id) || (f.delete_type !== 'all' && !del.includes(String(n.id))));
    S.save();
    return ok();
  },
  'users/openViewNotification': () => ok(),
  'users/clearbedgecount'(f, c) { const u = meOf(f, c); if (u) { u.badge = 0; S.save(); } return ok(); },

  // ---- gifts ----
  'gifts/getgiftslistNew'(f) {
    return ok({ data: STATIC.gifts.map((g, i) => giftOut(i + 1, f.language_id)) });
  },
  'gifts/sendgiftNew'(f, c) {
    const me = user(uid(f.sent_by)) || c.me, to = user(uid(f.user_id));
    if (!me || !to || S.blocked(me.id, to.id)) return fail('User not available.', 'Usuario no disponible.', c.lang);
    const g = ids(f.gift_ids).filter((x) => STATIC.gifts[x - 1]);
    if (!g.length) return fail('Choose a gift.', 'Elige un regalo.', c.lang);
    for (const id of g) S.add('giftsSent', { sent_by: me.id, user_id: to.id, gift_id: id, created_date: fmt(), is_greeting_sent: '0' });
    notify(to, 7, me, { text: ['sent you a gift', 'te envió un regalo'] });
    return ok({ message: tr(c.lang, ['Gift sent.', 'Regalo enviado.']) });
  },
  'gifts/getusergiftlist': (f, c) => giftGroups(f, c, 'user_id'),
  'gifts/getusersentgiftlist': (f, c) => giftGroups(f, c, 'sent_by'),
  'gifts/getuserlistbygift'(f, c) {
    const me = meOf(f, c);
    return ok({ data: db().giftsSent.filter((g) => same(g.user_id, me.id) && same(g.gift_id, f.gift_id) && S.visible(me, user(g.sent_by)))
      .reverse().map((g) => ({ ...listUser(user(g.sent_by), me), id: g.id, sent_by_id: g.sent_by, created_date: g.created_date,
        is_greeting_sent: g.is_greeting_sent })) });
  },
  'gifts/getuserlistofsentgift'(f, c) {
    const me = meOf(f, c), by = new Map();
    for (const g of db().giftsSent) if (same(g.sent_by, me.id) && same(g.gift_id, f.gift_id)) by.set(String(g.user_id), (by.get(String(g.user_id)) || 0) + 1);
    return ok({ data: [...by].filter(([id]) => S.visible(me, user(id))).map(([id, n]) => ({ ...listUser(user(id), me), gift_sent_count: String(n) })) });
  },
  'gifts/sendgreetingsforgift'(f, c) {
    const me = meOf(f, c), g = db().giftsSent.find((x) => same(x.id, f.id) && same(x.user_id, me.id));
    if (!g) return fail('Gift not found.', 'Regalo no encontrado.', c.lang);
    g.is_greeting_sent = '1'; S.save();
    notify(user(g.sent_by), 8, me, { text: ['thanked you for your gift', 'te agradeció tu regalo'] });
    return ok({ message: tr(c.lang, ['Greeting sent.', 'Saludo enviado.']) });
  },

  // ---- settings, blocked countries ----
  'users/updateusersettingsNew'(f, c) {
    const u = meOf(f, c);
    if (!u) return fail('User not found.', 'Usuario no encontrado.', c.lang);
    for (const k of Object.keys(S.SETTINGS)) if (f[k] != null) u.settings[k] = String(f[k]);
    if (f.lang_id) u.settings.language_id = String(f.lang_id);
    S.save();
    return ok({ message: tr(u.settings.language_id, ['Settings updated.', 'Ajustes actualizados.']), data: S.settingsOf(u) });
  },
  'users/addblockcountrybyuser'(f, c) { const u = meOf(f, c); u.blocked_countries = ids(f.block_country_ids); S.save(); return ok(); },
  'users/blockedcountrybyuser'(f, c) {
    const u = meOf(f, c);
    return ok({ blockeddata: STATIC.lists.countries.map((p, i) => ({ id: String(i + 1), name: tr(c.lang, p),
      is_selected: (u.blocked_countries || []).includes(String(i + 1)) ? '1' : '0' })) });
  },

  // ---- reports and blocks ----
  'masters/addreport'(f, c) {
    const me = user(f.report_by_id) || c.me;
    const r = S.add('reports', { report_by_id: me.id, report_id: f.report_id, type: f.type || '1', reasons: f.reasons || '',
      description: f.description || '', should_block: f.should_block || '0', files: [], created_at: fmt() });
    if (f.should_block === '1' && r.type === '1' && !S.blocked(me.id, f.report_id)) S.add('blocks', { user_id: me.id, block_user_id: f.report_id, created_at: fmt() });
    return ok({ id: r.id, message: tr(c.lang, ['Thanks, your report has been sent.', 'Gracias, tu reporte ha sido enviado.']) });
  },
  'masters/addreportmoreimages'(f) {
    const r = db().reports.find((x) => same(x.id, f.id)), up = file(f, 'report_file');
    if (!r || !up) return { status: '0', message: 'Report or file missing' };
    r.files.push(up.path); S.save();
    return { status: '1', message: 'Success' };
  },
  'users/blockuser'(f, c) {
    const me = meOf(f, c), other = f.block_user_id || f.friend_id;
    if (!user(other)) return fail('User not found.', 'Usuario no encontrado.', c.lang);
    const row = db().blocks.find((b) => same(b.user_id, me.id) && same(b.block_user_id, other)) ||
      S.add('blocks', { user_id: me.id, block_user_id: other, created_at: fmt() });
    return ok({ id: row.id, message: tr(c.lang, ['User blocked.', 'Usuario bloqueado.']) });
  },
  'users/unblockuser'(f, c) {
    const i = db().blocks.findIndex((b) => same(b.id, f.id) || (f.block_user_id && c.me && same(b.user_id, c.me.id) && same(b.block_user_id, f.block_user_id)));
    if (i < 0) return fail('Not blocked.', 'No está bloqueado.', c.lang);
    db().blocks.splice(i, 1); S.save();
    return ok({ message: tr(c.lang, ['User unblocked.', 'Usuario desbloqueado.']) });
  },
  'users/getblockeduser'(f, c) {
    const me = meOf(f, c);
    return ok({ data: page(db().blocks.filter((b) => same(b.user_id, me.id) && user(b.block_user_id)), f)
      .map((b) => ({ ...listUser(user(b.block_user_id), me), id: b.id, block_user_id: b.block_user_id, created_at: b.created_at })) });
  },

  // ---- payments ----
  'payments/savepaymenttrasation': (f, c) => pay(f, c),
  'payments/savecallpaymenttrasation': (f, c) => pay({ ...f, transaction_type: f.transaction_type || '5' }, c),
  'users/getPaymentDetails'(f, c) {
    const me = meOf(f, c), last = db().payments.filter((p) => same(p.user_id, me.id)).pop();
    return ok({ payment_done_device: last ? String(last.device_type_id || '1') : '1', auto_reniew_status: '0', payment_status: S.paymentStatus(me) });
  },
  'users/paymentcheck'(f, c) {
    const me = meOf(f, c), o = user(f.friend_id || f.fid);
    return ok({ payment_status: S.paymentStatus(me, o), other_user_payment_status: o ? S.paymentStatus(o, me) : {} });
  },
  'users/trialpopupSave'(f, c) { const u = meOf(f, c); if (u) { u.trial_popups++; S.save(); } return ok(); },
  'users/totalTrialPopupCount'(f, c) { const u = meOf(f, c); return ok({ data: { count: String(u ? u.trial_popups : 0) } }); },

  // ---- cms, faq, contact ----
  'cms/getcmspage'(f, c) { const p = STATIC.cms[f.id] || STATIC.cms['2']; return { _raw: tr(f.lang_id || c.lang, p), _type: 'text/html; charset=utf-8' }; },
  'faqs/getfaqslist'(f, c) {
    return ok({ data: STATIC.faq.map((q, i) => ({ faq_id: String(i + 1), question: tr(f.language_id || c.lang, q.q), answer: tr(f.language_id || c.lang, q.a) })) });
  },
  'contactus/postcontactenquiry'(f, c) {
    S.add('enquiries', { user_id: f.user_id, name: f.name, email: f.email, phone: f.phone, subject: f.subject, message: f.message, created_at: fmt() });
    return ok({ message: tr(c.lang, ['Thanks, we will get back to you.', 'Gracias, te responderemos pronto.']) });
  },

  // ---- map users and flags ----
  'users/getMapUserList'(f, c) {
    const me = meOf(f, c), lat = f.latitude || me.latitude, lng = f.longitude || me.longitude, r = parseFloat(f.distance_radius) || 1000;
    const rows = db().users.filter((u) => S.visible(me, u) && u.settings.show_me_on_map !== '0' && S.dist(u, lat, lng) <= r);
    const flags = db().flags.filter((x) => S.miles(+lat, +lng, +x.latitude, +x.longitude) <= r);
    // flags are paged with the users: the app draws each page's flags, so each flag comes once
    return ok({ user_details: { show_me_on_map: me.settings.show_me_on_map }, TotalRecordCount: rows.length,
      data: page(rows, f).map((u) => ({ ...listUser(u, me, f.my_latitude, f.my_longitude) })),
      blocklocations: page(flags, f).map((x) => ({ ...x, gallery: x.gallery.map(abs), is_vote: db().votes.some((v) => same(v.block_id, x.id) &&
        same(v.user_id, me.id)) ? '1' : '0', is_delete: same(x.user_id, me.id) ? '1' : '0' })) });
  },
  'masters/blocklocation'(f, c) {
    const me = meOf(f, c), t = fmt();
    const x = S.add('flags', { user_id: me.id, title: f.title || '', description: f.description || '', address: f.address || '',
      latitude: S.coord(f.latitude, '0'), longitude: S.coord(f.longitude, '0'), country: f.country || '', state: f.state || '', city: f.city || '',
      categories: f.categories || '1', created_at: t, modified_at: t, start_time: t, gallery: [] });
    return ok({ id: x.id, start_time: t, message: tr(c.lang, ['Flag added.', 'Alerta añadida.']) });
  },
  'masters/saveblockgallery'(f) {
    const x = db().flags.find((y) => same(y.id, f.id)), up = file(f, 'location_gallery');
    if (!x || !up) return { status: 0, message: 'Flag or file missing' };
    x.gallery.push(up.path); S.save();
    return ok();
  },
  'users/deleteblocklocation'(f, c) {
    const me = meOf(f, c), i = db().flags.findIndex((x) => same(x.id, f.id) && same(x.user_id, me.id));
    if (i < 0) return fail('Flag not found.', 'Alerta no encontrada.', c.lang);
    db().flags.splice(i, 1); S.save();
    return ok({ message: tr(c.lang, ['Flag removed.', 'Alerta eliminada.']) });
  },
  'masters/blocklocationvoting'(f, c) {
    const me = meOf(f, c), x = db().flags.find((y) => same(y.id, f.block_id));
    if (!x) return { status: '0', message: tr(c.lang, ['Flag not found.', 'Alerta no encontrada.']), location_removed_status: '1' };
    if (db().votes.some((v) => same(v.block_id, x.id) && same(v.user_id, me.id))) {
      return { status: '0', message: tr(c.lang, ['You already voted.', 'Ya votaste.']), location_removed_status: '0' };
    }
    S.add('votes', { block_id: x.id, user_id: me.id, status: String(f.status) });
    const gone = db().votes.filter((v) => same(v.block_id, x.id) && v.status === '0').length >= 3;
    if (gone) { db().flags.splice(db().flags.indexOf(x), 1); S.save(); }
    return { status: '1', message: tr(c.lang, ['Thanks for voting.', 'Gracias por votar.']), location_removed_status: gone ? '1' : '0' };
  },

  // ---- gallery ----
  'users/saveUserGalleryNew'(f, c) {
    const me = meOf(f, c), up = file(f, 'user_gallery');
    if (!me || !up) return fail('File missing.', 'Falta el archivo.', c.lang);
    let g = f.id && db().gallery.find((x) => same(x.id, f.id) && same(x.user_id, me.id));
    if (g) g.file = up.path;
    else g = S.add('gallery', { user_id: me.id, file: up.path, type: f.type || '1', is_paid: f.is_paid || '0', steps: f.steps || '', created_at: fmt() });
    S.save();
    return ok({ message: tr(c.lang, ['Uploaded.', 'Subido.']), data: galleryOut(g, me) });
  },
  'users/getUserGallery'(f, c) {
    const viewer = user(f.own_user_id) || c.me || user(f.user_id);
    return ok({ data: db().gallery.filter((g) => same(g.user_id, f.user_id) && same(g.type, f.type || '1') && same(g.is_paid, f.is_paid || '0'))
      .map((g) => galleryOut(g, viewer)) });
  },
  'users/removeusergallery'(f, c) {
    const me = meOf(f, c), i = db().gallery.findIndex((g) => same(g.id, f.id) && same(g.user_id, me.id));
    if (i < 0) return fail('Not found.', 'No encontrado.', c.lang);
    db().gallery.splice(i, 1); S.save();
    return ok({ message: tr(c.lang, ['Removed.', 'Eliminado.']) });
  },
  'users/getUserphoto'(f, c) {
    const g = db().gallery.find((x) => same(x.id, f.file_id));
    if (!g) return { status: 2, message: tr(c.lang, ['This photo has been deleted.', 'Esta foto ha sido eliminada.']) };
    return ok({ data: [galleryOut(g, user(f.own_user_id) || c.me)] });
  },
  'users/photolike'(f, c) {
    const me = c.me || user(f.user_id), g = db().gallery.find((x) => same(x.id, f.media_id));
    if (g && me && !db().galleryLikes.some((l) => same(l.media_id, g.id) && same(l.user_id, me.id))) {
      S.add('galleryLikes', { media_id: g.id, user_id: me.id });
      notify(user(g.user_id), 13, me, { text: ['liked your photo', 'le gustó tu foto'], entity_id: g.id, data: { fid: g.id, id: me.id } });
    }
    return ok();
  },
  'users/photounlike'(f, c) {
    const me = c.me || user(f.user_id), i = db().galleryLikes.findIndex((l) => same(l.media_id, f.media_id) && me && same(l.user_id, me.id));
    if (i >= 0) { db().galleryLikes.splice(i, 1); S.save(); }
    return ok();
  }
};

function sendCode(u) {
  u.otp = String(Math.floor(100000 + Math.random() * 900000)); S.save();
  // No mail or SMS service stands behind this server: the code is written to its log.
  console.log(`[stand-in] one-time code for user ${u.id} (${u.email || u.phone}): ${u.otp}`);
}
function accept(r, me, c) {
  r.status = 'accepted';
  const o = user(same(r.user_id, me.id) ? r.friend_id : r.user_id);
  const conv = require('./chat').conversation(me.id, o.id);
  r.conversation_id = conv._id; S.save();
  notify(o, 2, me, { text: ['accepted your friend request', 'aceptó tu solicitud de amistad'] });
  return ok({ message: tr(c.lang, ['Request accepted.', 'Solicitud aceptada.']), data: { conversation_id: conv._id },
    payment_status: S.paymentStatus(me, o), other_user_payment_status: S.paymentStatus(o, me) });
}
function safe(s) { return String(s || '').replace(/%(?![0-9a-fA-F]{2})/g, '%25'); }
function feedOut(x, me) {
  const u = user(x.user_id) || {};
  const likes = db().feedLikes.filter((l) => same(l.feed_id, x.id));
  return { id: x.id, user_id: x.user_id, full_name: u.full_name || '', user_profile_image: abs(u.profile_img), feed_title: x.title,
    feed_description: x.description, feed_location_latitude: x.latitude, feed_location_longitude: x.longitude,
    feed_location_country: x.country, feed_location_state: x.state, feed_location_city: x.city, feed_address: x.address,
    gallery: x.gallery.map(abs), like_count: likes.length, comment_count: db().comments.filter((m) => same(m.feed_id, x.id) && !m.parent_id).length,
    created_at: x.created_at, is_like: me && likes.some((l) => same(l.user_id, me.id)) ? '1' : '2',
    is_my_feed: me && same(me.id, x.user_id) ? '1' : '0', is_feed: '1' };
}
function commentOut(x) {
  const u = user(x.user_id) || {};
  return { id: x.id, user_id: x.user_id, full_name: u.full_name || '', comment: x.comment, created_date: x.created_date,
    profile_image: abs(u.profile_img), reply_count: String(db().comments.filter((r) => same(r.parent_id, x.id)).length) };
}
function giftOut(id, lang) {
  const g = STATIC.gifts[id - 1];
  return { gift_id: String(id), name: tr(lang, g.name), gift_image: abs('img/' + g.color + '.png') };
}
function giftGroups(f, c, key) {
  const me = meOf(f, c), n = new Map();
  for (const g of db().giftsSent) if (same(g[key], me.id)) n.set(g.gift_id, (n.get(g.gift_id) || 0) + 1);
  return ok({ data: page([...n].map(([id, count]) => ({ ...giftOut(id, c.lang), count: String(count) })), f) });
}
function galleryOut(g, viewer) {
  const likes = db().galleryLikes.filter((l) => same(l.media_id, g.id));
  return { id: g.id, file: abs(g.file), file_id: g.id, type: g.type, steps: g.steps, total_liked: String(likes.length),
    is_liked: viewer && likes.some((l) => same(l.user_id, viewer.id)) ? '1' : '0' };
}
function pay(f, c) {
  const me = meOf(f, c);
  if (!me || !f.transaction_id) return { status: 0, message: tr(c.lang, ['Payment could not be saved.', 'No se pudo guardar el pago.']) };
  if (db().payments.some((p) => p.transaction_id === f.transaction_id)) {
    return { status: 403, message: tr(c.lang, ['This purchase was already registered.', 'Esta compra ya fue registrada.']) };
  }
  const p = { ...f, user_id: me.id, created_at: fmt() };
  delete p._files;
  if (p.transaction_type === '1') {
    const months = { 1: 1, 2: 3, 3: 6, 4: 12 }[p.subscription_plan_id] || 1, end = new Date();
    end.setUTCMonth(end.getUTCMonth() + months);
    p.end_date = end.toISOString().slice(0, 10);
  }
  try { if (JSON.parse(f.subscription_description).productId === 'android.purchase.vip') me.is_vip = '1'; } catch (e) { /* no purchase JSON */ }
  if (p.transaction_type === '5') me.purchased_minutes = (me.purchased_minutes || 0) + (parseInt(f.purchased_minutes, 10) || 0);
  if (p.transaction_type === '2' && f.fid) {
    const r = db().relations.find((x) => same(x.id, f.fid));
    if (r) p.friend_id = same(r.user_id, me.id) ? r.friend_id : r.user_id;
  }
  S.add('payments', p);
  return ok({ message: tr(c.lang, ['Payment saved.', 'Pago guardado.']) });
}

module.exports = { routes: A, uid, feedOut };
