package com.dortevik.beans

import com.anjlab.android.iab.v3.TransactionDetails

/**
 * Sticky EventBus event: a purchase made from the My Matches tab, to be registered on the server.
 */
class PaymentMyMatchesFragmentEvent(val productId: String, val details: TransactionDetails?)
