package com.priterex.essentialkit.addressbook;

public final class R {
    private R() {
    }
}
