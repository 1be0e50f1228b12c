class MakeMove {
  /**
   * te holds from, to, the piece before the move, the captured piece (0 if none) and a promotion
   * flag. from <= 0 means a drop. unMakeMove must get the same te.
   */
  public static void makeMove(int[] ban, int[] dai, int[] pou, int[] te) {
    int from= te[0]; int to= te[1]; int koma= te[2]; int capture= te[3];
    int promote= te[4];
    if (from > 0 ) {
      ban[from] = 0;
      ban[to] = (promote==0) ? koma : koma|Koma.PROMOTED; // 成りフラグを立てる
      // SOU and GOU keep the PROMOTED bit. The general formula would turn SOU into GOTE, not GOU.
      if (capture == Koma.SOU)
        dai[Koma.GOU]++;
      else if (capture == Koma.GOU)
        dai[Koma.SOU]++;
      else if (capture > 0) 
        dai[(capture&~Koma.PROMOTED)^(Koma.SENTE|Koma.GOTE)]++;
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
      // koma is the piece before the move, so putting it back also undoes a promotion.
      ban[from] = koma; ban[to] = capture; // 動かす前の駒と取った駒を戻す
      if (capture == Koma.SOU) dai[Koma.GOU]--;
      else if (capture == Koma.GOU) dai[Koma.SOU]--;
      else if (capture > 0) 
        dai[(capture&~Koma.PROMOTED)^(Koma.SENTE|Koma.GOTE)]--;
    } else { // 打 
      ban[to]= 0;
      dai[koma]++;
    }
    if (koma ==  Koma.SOU) pou[0] = from; // 王位置を戻す
    else if (koma == Koma.GOU) pou[1] = from;
  }
  
  /**
   * This does not update pou, and it places koma as given. The captured piece is read from the
   * board instead of from te.
   */
  public static void makeMove(int[] ban,int[] dai,int from,int to,int koma) {    
    if (from>0) { // 移動
      if (ban[to] == Koma.SOU) dai[Koma.GOU]++; // 玉は上の makeMove と同じく SOU と GOU を入れ替える
      else if (ban[to] == Koma.GOU) dai[Koma.SOU]++;
      else if (ban[to]>0) { // 取った駒を持ち駒に加える
        dai[(ban[to] & ~Koma.PROMOTED) ^ (Koma.SENTE | Koma.GOTE)]++;
      }
      ban[from]= 0; ban[to]= koma; 
    } else { // 打
      ban[to]= koma; dai[koma]--;  
    }
  }
  
}
