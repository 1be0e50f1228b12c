/*================================================
 *
 * ShogiTools (Bonanza JAVA)
 * 将棋グローバル関数
 *
 *================================================
 */
class ShogiTools {
    /**
     * Each array is indexed by its own value from 0 to 18: num_en holds ASCII digits, num_jp
     * full-width digits and num_cn kanji numerals.
     */
    private static String[] num_en={"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18"};
    private static String[] num_jp={"０","１","２","３","４","５","６","７","８","９","１０","１１","１２","１３","１４","１５","１６","１７","１８"};
    private static String[] num_cn={"〇","一","二","三","四","五","六","七","八","九","十","十一","十二","十三","十四","十五","十六","十七","十八"};
    /**
     * Indexed by the low four bits of a piece code. Indices 0 and 13 are empty strings. koma_kif1
     * uses one character for promoted pieces and koma_kif2 uses two.
     */
    private static String[] koma_csa={"","FU","KY","KE","GI","KI","KA","HI","OU","TO","NY","NK","NG","","UM","RY"};
    private static String[] koma_kif1={"","歩","香","桂","銀","金","角","飛","玉","と","杏","圭","全","","馬","龍"};
    private static String[] koma_kif2={"","歩","香","桂","銀","金","角","飛","玉","と","成香","成桂","成銀","","馬","龍"};
    /**
     * Lines up index by index with teai_kif, eleven entries each. Each entry joins four-character
     * square-and-piece tokens, and index 0 is empty.
     */
    private static String[] teai_csa={"",            "11KY",            "22KA",
                                       "82HI",       "82HI11KY",        "82HI22KA",
                                       "82HI22KA91KY",        "82HI22KA11KY91KY",
                                       "82HI22KA81KE11KY91KY","82HI22KA81KE21KE11KY91KY",
                                       "82HI22KA71GI31GI81KE21KE11KY91KY"};
    private static String[] teai_kif={ "平手", "香落ち", "角落ち", "飛車落ち", "飛香落ち", "二枚落ち", "三枚落ち", "四枚落ち", "五枚落ち", "六枚落ち", "八枚落ち"};

    // 筋・段と盤上の位置(11*筋+段)を相互に変換する
    public static int SD2P(int suji,int dan) { return 11*suji+dan; }
    public static int P2S(int pos)           { return pos/11; }
    public static int P2D(int pos)           { return pos%11; }
    public static String num2jp(int num,boolean kanji) {
      // Any number outside 0 to 18 returns an empty string.
      if ((0<=num)&&(num<num_jp.length)) {
          if(kanji) return num_cn[num];
          else      return num_jp[num];
      }
      return "";
    }
    /**
     * Tries the full-width or kanji form first and then plain ASCII digits. Unknown text returns
     * 0, the same as a real zero.
     */
    public static int jp2num(String str,boolean kanji)  {
      int i;
      for(i=0; i<num_jp.length; i++) {
          if      (str.equals(kanji?num_cn[i]:(num_jp[i]))) return i;
      }
      for(i=0; i<num_en.length; i++) {
          if(str.equals(num_en[i])) return i;
      }
      return 0;
    }
    /**
     * The mask drops every bit above the low four, so pieces of both sides map to the same name.
     */
    public static String koma2CSA(int koma)        { return koma_csa[koma&15]; }
    public static int CSA2koma(String str)         {
      int i;
      for(i=1; i<koma_csa.length; i++) {
          if(str.equals(koma_csa[i])) return i;
      }
      return 0;
    }
    public static String koma2KIF(int koma,boolean kif1) {
      return kif1?koma_kif1[koma&15]:koma_kif2[koma&15];
    }
    /**
     * Searches from index 1 and returns 0 when nothing matches.
     */
    public static int KIF2koma(String str,boolean kif1)  {
      int i;
      for(i=1; i<koma_kif1.length; i++) {
          if(str.equals(kif1?koma_kif1[i]:koma_kif2[i])) return i;
      }
      return 0;
    }
    public static String Teai2KIF(int teai) {
      if ((0<=teai)&&(teai<teai_kif.length)) return teai_kif[teai];
      return "";
    }
    public static int KIF2Teai(String str) {
      int i;
      for(i=0; i<teai_kif.length; i++) {
          // Uses a prefix match, so text after the handicap name is allowed, and the first match
          // in table order wins.
          if     (str.startsWith(teai_kif[i])) return i;
      }
      return 0;
    }
    public static String Teai2CSA(int teai) {
      if ((0<=teai)&&(teai<teai_csa.length)) return teai_csa[teai];
      return "";
    }
    public static int CSA2Teai(String str) {
      int i;
      // Needs an exact match; an empty string matches the even game at index 0.
      for(i=0; i<teai_csa.length; i++) {
          if(str.equals(teai_csa[i])) return i;
      }
      return 0;
    }

    /**
     * Scans the whole board and stores the square of Koma.SOU in pou[0] and Koma.GOU in pou[1]. A
     * missing piece leaves 0 and a repeated one keeps its last square; pou needs at least two
     * slots.
     */
    public static void getOuPos(int[] ban,int[] pou) {
        int i;
        pou[1]=0;
        pou[0]=0;
        for(i=0; i<ban.length; i++) {
            if      (ban[i]==Koma.SOU) pou[0]=i;
            else if (ban[i]==Koma.GOU) pou[1]=i;
        }
    }
}
