package com.dortevik.home;

/** Sticky event: the Me tab opens its VIP offer (admin "be VIP" push or tab switch). */
public class MeFragmentClickBeen {
}
