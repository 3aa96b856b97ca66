package com.dortevik.beans

/**
 * Sticky EventBus event: a VIP payment went through; My Account reloads its payment details.
 */
class VipPaymentBean
