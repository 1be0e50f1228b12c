/**
 * Applies and reverts moves on the board ban, the hand counts dai and the king squares pou. te
 * holds from, to, piece, captured piece and a promote flag, and a from of 0 or less means a drop.
 * A capture adds one to the hand slot chosen by daiIndex, and undoing it subtracts one, so
 * unMakeMove must get the same te right after makeMove. The five-int overload reads the capture
 * from ban[to] and leaves pou untouched.
 */
class MakeMove {
  // 取った駒が入る持ち駒の位置: 成りを戻して先後を入れ替える (玉は PROMOTED のビットを持つので先後だけ入れ替える)
  private static int daiIndex(int capture) {
    if (capture == Koma.SOU) return Koma.GOU;
    if (capture == Koma.GOU) return Koma.SOU;
    return (capture & ~Koma.PROMOTED) ^ (Koma.SENTE | Koma.GOTE);
  }

  public static void makeMove(int[] ban, int[] dai, int[] pou, int[] te) {
    int from= te[0]; int to= te[1]; int koma= te[2]; int capture= te[3];
    int promote= te[4];
    if (from > 0 ) {
      ban[from] = 0;
      ban[to] = (promote==0) ? koma : koma|Koma.PROMOTED; // 成りフラグを立てる
      if (capture > 0) dai[daiIndex(capture)]++;
    } else { //打 
      ban[to] = koma;
      dai[koma]--;
    }
    if (koma ==  Koma.SOU) pou[0] = to; // 王位置の更新
    else if (koma == Koma.GOU) pou[1] = to;
  }
   
  public static void unMakeMove(int[] ban, int[] dai, int[] pou, int[] te) { 
    int from= te[0]; int to= te[1]; int koma= te[2]; int capture= te[3];
    if (from > 0) {
      ban[from] = koma; ban[to] = capture; // 動かす前の駒と取った駒を戻す
      if (capture > 0) dai[daiIndex(capture)]--;
    } else { // 打 
      ban[to]= 0;
      dai[koma]++;
    }
    if (koma ==  Koma.SOU) pou[0] = from; // 王位置を戻す
    else if (koma == Koma.GOU) pou[1] = from;
  }
  
  public static void makeMove(int[] ban,int[] dai,int from,int to,int koma) {    
    if (from>0) { // 移動
      if (ban[to]>0) dai[daiIndex(ban[to])]++; // 取った駒を持ち駒に加える
      ban[from]= 0; ban[to]= koma; 
    } else { // 打
      ban[to]= koma; dai[koma]--;  
    }
  }
  
}
