/*
 * Exposes one shared instance whose native methods each take a millisecond time, a random number,
 * a salt and a message. The static block loads their library when the class initializes.
 */
package com.torsavio.united.netdisk.middle.platform.encrypt;

import org.jetbrains.annotations.NotNull;

/**
 * Derives SHA1 and RC4 keys through the native BDPrecreate library.
 */
public final class KeyMaker {

    public static final KeyMaker INSTANCE = new KeyMaker();

    @NotNull
    public final native String converToSha1Key(long milliTime, int randomNo, @NotNull String salt, @NotNull String sha1MessageStr);

    @NotNull
    public final native String convertToRC4Key(long milliTime, int randomNo, @NotNull String salt, @NotNull String rc4MessageStr);

    static {
        System.loadLibrary("BDPrecreate");
    }
}
