package net.selravex.toasts;

public final class R {

    private R() {
    }
}
