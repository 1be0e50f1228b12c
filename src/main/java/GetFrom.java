/**
 * Works backwards from a destination square pos to find which piece of one side can move onto it,
 * writing that piece's square and value into a two-element array. movefrom inspects one offset
 * square, and jumpfrom walks a straight line to the first occupied square. getFrom calls them in a
 * fixed sequence of piece kinds and Rule.PosDiff offsets and stops at the first exact match. Both
 * helpers write to out whenever they meet any piece, so out is scratch space shared between probes
 * and only its final value counts.
 */
class GetFrom {
  /**
   * Looks at the single square pos+dif. Any piece there is written to out and returned, whatever
   * its kind, and the caller compares the kind. Empty, negative or out-of-range squares return 0
   * and leave out untouched. Index 0 is never used because of from > 0.
   */
  static int movefrom(int[] ban, int pos, int dif, int[] out) {
    int from = pos + dif;
    // The bound checks come first so that && short-circuits before ban is indexed; with the order
    // reversed, a square outside the array would throw.
    if (from > 0 && from < Rule.BANSIZE && ban[from] > 0) { 
      out[0] = from; out[1] = ban[from]; return out[1]; 
    } else { return 0; }
  }

  /**
   * Steps from pos by dif repeatedly, passing over squares that hold 0, and returns the first
   * positive value with its square in out, so it finds a sliding piece next to pos as well as a
   * distant one. There is no bounds check, so every line walked must meet a non-zero square before
   * it leaves the array.
   */
  static int jumpfrom(int[] ban, int pos, int dif, int[] out) {
    do {
      pos += dif;
      if (ban[pos] > 0) {
        out[0] = pos; out[1] = ban[pos]; return out[1];
      }
      // A non-zero value that is not positive ends the line, returning 0 and leaving out as it
      // was.
      if (ban[pos] != 0) { return 0; } 
    } while (true);
  }   

  // out[0]に移動元の位置、out[1]にそこにある駒を返す（該当なしなら両方0）
public static void getFrom (int[] ban, int pos, boolean sente, int[] out) {

      // Probes run in a fixed order: pawn, lance, knight, silver, gold, the three promoted pieces
      // listed after it, bishop, rook, horse, dragon and king. Within a kind, offsets are tried in
      // the listed order, so when two pieces of one kind can reach pos, the first listed offset
      // wins. Matches compare the full piece value, so a piece of the other side never matches.
      if  (sente) {
        // Example: if pos+PosDiff[2] holds Koma.SGI and pos+PosDiff[1] is empty, this probe writes
        // that square and SGI to out but fails. The lance probe meets the same silver and fails
        // too. The search ends at the second silver probe, with out holding that square and SGI.
        if (movefrom(ban, pos, Rule.PosDiff[2], out) == Koma.SFU) return; // 歩
        // jumpfrom looks in the pawn's direction and sees the adjacent square first, so a lance
        // right next to pos is still found here once the pawn test has failed.
        if (jumpfrom(ban, pos, Rule.PosDiff[2], out) == Koma.SKY) return; // 香
        // Knights sit at a single fixed offset, 11 or 12, so only that square is read and the
        // squares between are not examined.
        if (movefrom(ban, pos, Rule.PosDiff[11], out) == Koma.SKE) return; // 桂
        if (movefrom(ban, pos,  Rule.PosDiff[12], out) == Koma.SKE) return;
      
        // Silver is probed at offsets 1, 2, 3, 6 and 8, while gold and the promoted pieces after
        // it use 1, 2, 3, 4, 5 and 7, each as a single-square probe.
        if (movefrom(ban, pos, Rule.PosDiff[1], out) == Koma.SGI) return; // 銀
        if (movefrom(ban, pos, Rule.PosDiff[2], out) == Koma.SGI) return; 
        if (movefrom(ban, pos, Rule.PosDiff[3], out) == Koma.SGI) return;
        if (movefrom(ban, pos, Rule.PosDiff[6], out) == Koma.SGI) return; 
        if (movefrom(ban, pos, Rule.PosDiff[8], out) == Koma.SGI) return;
      
        if (movefrom(ban, pos, Rule.PosDiff[1], out) == Koma.SKI) return; // 金
        if (movefrom(ban, pos, Rule.PosDiff[2], out) == Koma.SKI) return;
        if (movefrom(ban, pos, Rule.PosDiff[3], out) == Koma.SKI) return;
        if (movefrom(ban, pos, Rule.PosDiff[4], out) == Koma.SKI) return;
        if (movefrom(ban, pos, Rule.PosDiff[5], out) == Koma.SKI) return;
        if (movefrom(ban, pos, Rule.PosDiff[7], out) == Koma.SKI) return;

        if (movefrom(ban, pos, Rule.PosDiff[1], out) == Koma.STO) return; // と
        if (movefrom(ban, pos, Rule.PosDiff[2], out) == Koma.STO) return;
        if (movefrom(ban, pos, Rule.PosDiff[3], out) == Koma.STO) return;
        if (movefrom(ban, pos, Rule.PosDiff[4], out) == Koma.STO) return; 
        if (movefrom(ban, pos, Rule.PosDiff[5], out) == Koma.STO) return; 
        if (movefrom(ban, pos, Rule.PosDiff[7], out) == Koma.STO) return; 

        if (movefrom(ban, pos, Rule.PosDiff[1], out) == Koma.SNY) return; // 成香
        if (movefrom(ban, pos, Rule.PosDiff[2], out) == Koma.SNY) return; 
        if (movefrom(ban, pos, Rule.PosDiff[3], out) == Koma.SNY) return;
        if (movefrom(ban, pos, Rule.PosDiff[4], out) == Koma.SNY) return; 
        if (movefrom(ban, pos, Rule.PosDiff[5], out) == Koma.SNY) return; 
        if (movefrom(ban, pos, Rule.PosDiff[7], out) == Koma.SNY) return; 

        if (movefrom(ban, pos, Rule.PosDiff[1], out) == Koma.SNK) return; // 成桂
        if (movefrom(ban, pos, Rule.PosDiff[2], out) == Koma.SNK) return;
        if (movefrom(ban, pos, Rule.PosDiff[3], out) == Koma.SNK) return; 
        if (movefrom(ban, pos, Rule.PosDiff[4], out) == Koma.SNK) return; 
        if (movefrom(ban, pos, Rule.PosDiff[5], out) == Koma.SNK) return; 
        if (movefrom(ban, pos, Rule.PosDiff[7], out) == Koma.SNK) return; 

        if (movefrom(ban, pos, Rule.PosDiff[1], out) == Koma.SNG) return; // 成銀
        if (movefrom(ban, pos, Rule.PosDiff[2], out) == Koma.SNG) return;
        if (movefrom(ban, pos, Rule.PosDiff[3], out) == Koma.SNG) return; 
        if (movefrom(ban, pos, Rule.PosDiff[4], out) == Koma.SNG) return; 
        if (movefrom(ban, pos, Rule.PosDiff[5], out) == Koma.SNG) return; 
        if (movefrom(ban, pos, Rule.PosDiff[7], out) == Koma.SNG) return;
      
        // Bishop lines use offsets 1, 3, 6 and 8, and rook lines use 2, 4, 5 and 7.
        if (jumpfrom(ban, pos, Rule.PosDiff[1], out) == Koma.SKA) return; // 角
        if (jumpfrom(ban, pos, Rule.PosDiff[3], out) == Koma.SKA) return;
        if (jumpfrom(ban, pos, Rule.PosDiff[6], out) == Koma.SKA) return;
        if (jumpfrom(ban, pos, Rule.PosDiff[8], out) == Koma.SKA) return;
      
        if (jumpfrom(ban, pos, Rule.PosDiff[2], out) == Koma.SHI) return; // 飛
        if (jumpfrom(ban, pos, Rule.PosDiff[4], out) == Koma.SHI) return;
        if (jumpfrom(ban, pos, Rule.PosDiff[5], out) == Koma.SHI) return;
        if (jumpfrom(ban, pos, Rule.PosDiff[7], out) == Koma.SHI) return;
      
        // The horse takes single steps on the rook offsets and full lines on the bishop offsets;
        // jumpfrom also stops at an adjacent piece, so the diagonal neighbours need no separate
        // single-step probe. The dragon below does the reverse.
        if (movefrom(ban, pos, Rule.PosDiff[2], out) == Koma.SUM) return; // 馬
        if (movefrom(ban, pos, Rule.PosDiff[4], out) == Koma.SUM) return;
        if (movefrom(ban, pos, Rule.PosDiff[5], out) == Koma.SUM) return;
        if (movefrom(ban, pos, Rule.PosDiff[7], out) == Koma.SUM) return;  
        if (jumpfrom(ban, pos, Rule.PosDiff[1], out) == Koma.SUM) return;
        if (jumpfrom(ban, pos, Rule.PosDiff[3], out) == Koma.SUM) return;
        if (jumpfrom(ban, pos, Rule.PosDiff[6], out) == Koma.SUM) return;
        if (jumpfrom(ban, pos, Rule.PosDiff[8], out) == Koma.SUM) return;
      
        if (movefrom(ban, pos, Rule.PosDiff[1], out) == Koma.SRY) return; // 龍
        if (movefrom(ban, pos, Rule.PosDiff[3], out) == Koma.SRY) return;
        if (movefrom(ban, pos, Rule.PosDiff[6], out) == Koma.SRY) return;
        if (movefrom(ban, pos, Rule.PosDiff[8], out) == Koma.SRY) return;
        if (jumpfrom(ban, pos, Rule.PosDiff[2], out) == Koma.SRY) return;
        if (jumpfrom(ban, pos, Rule.PosDiff[4], out) == Koma.SRY) return;  
        if (jumpfrom(ban, pos, Rule.PosDiff[5], out) == Koma.SRY) return;
        if (jumpfrom(ban, pos, Rule.PosDiff[7], out) == Koma.SRY) return;

        // The king is probed last, on all eight single-step offsets, so any other piece that can
        // reach pos is reported ahead of it.
        if (movefrom(ban, pos, Rule.PosDiff[1], out) == Koma.SOU) return; // 王
        if (movefrom(ban, pos, Rule.PosDiff[2], out) == Koma.SOU) return;
        if (movefrom(ban, pos, Rule.PosDiff[3], out) == Koma.SOU) return;
        if (movefrom(ban, pos, Rule.PosDiff[4], out) == Koma.SOU) return;
        if (movefrom(ban, pos, Rule.PosDiff[5], out) == Koma.SOU) return;
        if (movefrom(ban, pos, Rule.PosDiff[6], out) == Koma.SOU) return;
        if (movefrom(ban, pos, Rule.PosDiff[7], out) == Koma.SOU) return;
        if (movefrom(ban, pos, Rule.PosDiff[8], out) == Koma.SOU) return;
        
        // Failed probes above may have left the last piece they met in out; without this reset a
        // caller would see a square and piece that cannot reach pos.
        out[1] = 0; out[0] = 0; // 該当なし  
      } else {
        // The gote branch mirrors the sente one: offset 2 swaps with 7, the pair 1, 3 swaps with
        // the pair 6, 8, and the knight offsets 11, 12 become 9, 10. Offsets 4 and 5 stay, as do
        // the lists for the bishop, rook, horse, dragon and king.
        if (movefrom(ban, pos, Rule.PosDiff[7], out) == Koma.GFU) return; // 歩 
        if (jumpfrom(ban, pos,  Rule.PosDiff[7], out) == Koma.GKY) return; // 香
        if (movefrom(ban, pos, Rule.PosDiff[9], out) == Koma.GKE) return; // 桂 
        if (movefrom(ban, pos,  Rule.PosDiff[10], out) == Koma.GKE) return;
        
        if (movefrom(ban, pos, Rule.PosDiff[1], out) == Koma.GGI) return; // 銀
        if (movefrom(ban, pos, Rule.PosDiff[3], out) == Koma.GGI) return;
        if (movefrom(ban, pos, Rule.PosDiff[6], out) == Koma.GGI) return;
        if (movefrom(ban, pos,  Rule.PosDiff[7], out) == Koma.GGI) return; 
        if (movefrom(ban, pos,  Rule.PosDiff[8], out) == Koma.GGI) return;
      
        // Gote gold and the promoted pieces after it use offsets 2, 4, 5, 6, 7 and 8, the mirror
        // of the sente list 1, 2, 3, 4, 5, 7.
        if (movefrom(ban, pos, Rule.PosDiff[2], out) == Koma.GKI) return; // 金
        if (movefrom(ban, pos, Rule.PosDiff[4], out) == Koma.GKI) return;
        if (movefrom(ban, pos, Rule.PosDiff[5], out) == Koma.GKI) return;
        if (movefrom(ban, pos, Rule.PosDiff[6], out) == Koma.GKI) return;
        if (movefrom(ban, pos,  Rule.PosDiff[7], out) == Koma.GKI) return;
        if (movefrom(ban, pos,  Rule.PosDiff[8], out) == Koma.GKI) return; 

        if (movefrom(ban, pos, Rule.PosDiff[2], out) == Koma.GTO) return; // と 
        if (movefrom(ban, pos, Rule.PosDiff[4], out) == Koma.GTO) return;
        if (movefrom(ban, pos, Rule.PosDiff[5], out) == Koma.GTO) return;
        if (movefrom(ban, pos, Rule.PosDiff[6], out) == Koma.GTO) return;
        if (movefrom(ban, pos, Rule.PosDiff[7], out) == Koma.GTO) return;
        if (movefrom(ban, pos, Rule.PosDiff[8], out) == Koma.GTO) return; 

        if (movefrom(ban, pos, Rule.PosDiff[2], out) == Koma.GNY) return; // 成香
        if (movefrom(ban, pos, Rule.PosDiff[4], out) == Koma.GNY) return; 
        if (movefrom(ban, pos, Rule.PosDiff[5], out) == Koma.GNY) return; 
        if (movefrom(ban, pos, Rule.PosDiff[6], out) == Koma.GNY) return;
        if (movefrom(ban, pos, Rule.PosDiff[7], out) == Koma.GNY) return;  
        if (movefrom(ban, pos, Rule.PosDiff[8], out) == Koma.GNY) return; 

        if (movefrom(ban, pos, Rule.PosDiff[2], out) == Koma.GNK) return; // 成桂
        if (movefrom(ban, pos, Rule.PosDiff[4], out) == Koma.GNK) return; 
        if (movefrom(ban, pos, Rule.PosDiff[5], out) == Koma.GNK) return; 
        if (movefrom(ban, pos,  Rule.PosDiff[6], out) == Koma.GNK) return;
        if (movefrom(ban, pos, Rule.PosDiff[7], out) == Koma.GNK) return; 
        if (movefrom(ban, pos, Rule.PosDiff[8], out) == Koma.GNK) return;

        if (movefrom(ban, pos, Rule.PosDiff[2], out) == Koma.GNG) return; // 成銀
        if (movefrom(ban, pos, Rule.PosDiff[4], out) == Koma.GNG) return; 
        if (movefrom(ban, pos, Rule.PosDiff[5], out) == Koma.GNG) return; 
        if (movefrom(ban, pos,  Rule.PosDiff[6], out) == Koma.GNG) return;
        if (movefrom(ban, pos, Rule.PosDiff[7], out) == Koma.GNG) return;
        if (movefrom(ban, pos, Rule.PosDiff[8], out) == Koma.GNG) return;
      
        if (jumpfrom(ban, pos, Rule.PosDiff[1], out) == Koma.GKA) return; // 角
        if (jumpfrom(ban, pos, Rule.PosDiff[3], out) == Koma.GKA) return;
        if (jumpfrom(ban, pos, Rule.PosDiff[6], out) == Koma.GKA) return;
        if (jumpfrom(ban, pos, Rule.PosDiff[8], out) == Koma.GKA) return;
      
        if (jumpfrom(ban, pos, Rule.PosDiff[2], out) == Koma.GHI) return; // 飛
        if (jumpfrom(ban, pos, Rule.PosDiff[4], out) == Koma.GHI) return; 
        if (jumpfrom(ban, pos,  Rule.PosDiff[5], out) == Koma.GHI) return; 
        if (jumpfrom(ban, pos,  Rule.PosDiff[7], out) == Koma.GHI) return;

        if (movefrom(ban, pos, Rule.PosDiff[2], out) == Koma.GUM) return; // 馬
        if (movefrom(ban, pos, Rule.PosDiff[4], out) == Koma.GUM) return;
        if (movefrom(ban, pos, Rule.PosDiff[5], out) == Koma.GUM) return;
        if (movefrom(ban, pos, Rule.PosDiff[7], out) == Koma.GUM) return; 
        if (jumpfrom(ban, pos, Rule.PosDiff[1], out) == Koma.GUM) return;
        if (jumpfrom(ban, pos, Rule.PosDiff[3], out) == Koma.GUM) return;
        if (jumpfrom(ban, pos, Rule.PosDiff[6], out) == Koma.GUM) return;
        if (jumpfrom(ban, pos, Rule.PosDiff[8], out) == Koma.GUM) return;
      
        if (movefrom(ban, pos, Rule.PosDiff[1], out) == Koma.GRY) return; // 龍
        if (movefrom(ban, pos, Rule.PosDiff[3], out) == Koma.GRY) return;
        if (movefrom(ban, pos, Rule.PosDiff[6], out) == Koma.GRY) return;
        if (movefrom(ban, pos, Rule.PosDiff[8], out) == Koma.GRY) return;
        if (jumpfrom(ban, pos, Rule.PosDiff[2], out) == Koma.GRY) return;
        if (jumpfrom(ban, pos, Rule.PosDiff[4], out) == Koma.GRY) return;  
        if (jumpfrom(ban, pos, Rule.PosDiff[5], out) == Koma.GRY) return;
        if (jumpfrom(ban, pos, Rule.PosDiff[7], out) == Koma.GRY) return;
      
        if (movefrom(ban, pos, Rule.PosDiff[1], out) == Koma.GOU) return; // 王
        if (movefrom(ban, pos, Rule.PosDiff[2], out) == Koma.GOU) return;
        if (movefrom(ban, pos, Rule.PosDiff[3], out) == Koma.GOU) return;
        if (movefrom(ban, pos, Rule.PosDiff[4], out) == Koma.GOU) return;
        if (movefrom(ban, pos, Rule.PosDiff[5], out) == Koma.GOU) return;
        if (movefrom(ban, pos, Rule.PosDiff[6], out) == Koma.GOU) return;
        if (movefrom(ban, pos, Rule.PosDiff[7], out) == Koma.GOU) return;
        if (movefrom(ban, pos, Rule.PosDiff[8], out) == Koma.GOU) return;
      
        // Clears any piece that the failed gote probes left in out, as the sente branch does.
        out[1] = 0; out[0] = 0; // 該当なし
    }
  }
}
