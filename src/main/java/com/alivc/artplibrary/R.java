package com.alivc.artplibrary;

public final class R {
    private R() {}
}
