/*================================================
 *
 * Koma
 * 駒コード: 下位4ビットが駒の種類、成りは+8、先手は+16、後手は+32
 *
 *================================================
 */
class Koma {
    /**
     * PROMOTED is added to an unpromoted code, so SKA 22 + 8 gives SUM 30; kinds fill the low bits
     * (1–15), so the owner bits 16 and 32 never overlap them.
     */
    public static final int PROMOTED = 8;
    public static final int SENTE    = 16;
    public static final int GOTE     = 32;
    // 盤の外周。負の値で、先手・後手どちらのビットとも重なる
    public static final int WALL     = -1;

    public static final int SFU = SENTE+1, SKY = SENTE+2, SKE = SENTE+3, SGI = SENTE+4;
    public static final int SKI = SENTE+5, SKA = SENTE+6, SHI = SENTE+7, SOU = SENTE+8;
    public static final int STO = SFU+PROMOTED, SNY = SKY+PROMOTED, SNK = SKE+PROMOTED;
    public static final int SNG = SGI+PROMOTED, SUM = SKA+PROMOTED, SRY = SHI+PROMOTED;

    /**
     * Gote codes mirror sente's with 32 in place of 16: GFU is 33, GOU 40 and GRY 47, all above
     * every sente code (17–31).
     */
    public static final int GFU = GOTE+1, GKY = GOTE+2, GKE = GOTE+3, GGI = GOTE+4;
    public static final int GKI = GOTE+5, GKA = GOTE+6, GHI = GOTE+7, GOU = GOTE+8;
    public static final int GTO = GFU+PROMOTED, GNY = GKY+PROMOTED, GNK = GKE+PROMOTED;
    public static final int GNG = GGI+PROMOTED, GUM = GKA+PROMOTED, GRY = GHI+PROMOTED;
}
