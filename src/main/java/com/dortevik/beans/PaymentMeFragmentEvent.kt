package com.dortevik.beans

import com.anjlab.android.iab.v3.TransactionDetails

/**
 * Sticky EventBus event: a subscription bought from the Me tab, to be registered on the server.
 */
class PaymentMeFragmentEvent(val productId: String, val details: TransactionDetails?)
