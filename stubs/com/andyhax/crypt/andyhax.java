// Stand-in for com.andyhax.crypt's andyhax: its decoder reads back the activation reply's data, encoded as handy encodes.
package com.andyhax.crypt;

public final class andyhax {
    public static final andyhax decoder = new andyhax();

    private andyhax() {
    }

    public String decode(String encoded) {
        return handy.open(encoded);
    }
}
