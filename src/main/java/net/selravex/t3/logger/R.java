package net.selravex.t3.logger;

public final class R {
    private R() {}
}
