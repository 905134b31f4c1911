/*
 * Lays out a packet as one type byte, then 16 bytes from iv, then the data bytes; toBytes builds
 * the array and caches its total length.
 */
package com.bmob.btp.e.b;

public final class SecurePacket {
    private byte[] data;//加密数据

    private byte[] iv;//密钥

    private byte type;//类型

    /**
     * Computed once on the first toBytes: 32 data bytes give 1 + 16 + 32 = 49. Past 32767 total
     * bytes the short turns negative and the array allocation throws.
     */
    private short length;//整个数据包的长度

    public final byte[] getData() {
        return data;
    }

    public SecurePacket(byte[] data, byte[] iv, byte type) {
        super();
        this.data = data;
        this.iv = iv;
        this.type = type;
    }

    public final byte[] toBytes() {
        if (this.length == 0)
            this.length = (short) (1 + 16 + (this.data == null ? 0 : this.data.length));
        byte[] dest = new byte[this.length];
        dest[0] = this.type;
        // Copies exactly 16 bytes, so iv must hold at least that many; any extra bytes are left
        // out.
        for (int i = 0; i < 16; i++)
            dest[i + 1] = this.iv[i];
        for (int i = 0, cnt = this.data.length; i < cnt; i++)
            dest[i + 1 + 16] = this.data[i];
        return dest;
    }
}
