/*
 * Holds the whole state of a grid-matching logic puzzle: a set of elements that all have the same
 * number of items, the ○/× marks between every pair of elements, an answer table that lines items
 * up row by row, and optional per-item type labels. It also draws the element headers around the
 * grid. Marks for a pair live in the MRElement with the larger index, so every pair access first
 * orders the two element indices. Edits to marks, answers or types drop the contradiction entries
 * from the shared errors list, while mark and answer-table errors are recomputed for the affected
 * part. Swapping elements takes two calls: checkAnswerTableReplace chooses how the answer table
 * will be remapped and stores that choice in tmpAnsReplace, and replaceElem then applies it. Save
 * and load use a line-based, comma-separated text layout, which setLoadString validates in full
 * before it replaces any state.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JComboBox;

public class MRData extends Component{
	/**
	 * Default element and item counts used by the no-argument constructor, giving 4 elements of 5
	 * items.
	 */
	final static int DEF_ELEM = 4;
	final static int DEF_ITEM = 5;

	/**
	 * Mark values returned by getMark; reflectMatrixToAnswer acts only on MK_CIRCLE.
	 */
	final static int MK_CROSS = 0;
	final static int MK_CIRCLE = 1;

	/**
	 * Codes that checkAnswerTableReplace stores in tmpAnsReplace. All of them are negative, so
	 * they cannot clash with a held item index, which is zero or more. NO_DATA also marks an empty
	 * cell in ansTable and ansTableType, and it is the lowest value accepted on load.
	 */
	final static int ANS_NONE = -4;
	final static int ANS_ELEM = -3;
	final static int ANS_FORMAT = -2;
	final static int NO_DATA = -1;

	//データ
	int elemNum;
	/**
	 * Every element has exactly itemNum items, and the answer rows and type arrays are sized from
	 * it.
	 */
	int itemNum;
	/**
	 * Indexed by position; each element's elemIndex must equal its slot, which replaceElem
	 * restores after a swap.
	 */
	MRElement[] elems;

	String typeExp;
	/**
	 * typeWords is null whenever typeExp is null; type IDs stored in ansTableType and in the
	 * element type arrays index into this array.
	 */
	String[] typeWords;

	//解答表
	int[][] ansTable;
	/**
	 * ansTable, declared above, has one row per item of element 0 and one column per other
	 * element, and column e-1 holds the item of element e placed in that row. For example, with 3
	 * elements, ansTable[2] = {1, NO_DATA} puts item 1 of element 1 beside item 2 of element 0 and
	 * leaves element 2 unplaced. ansTableType holds one type ID per row, or is null when no types
	 * exist.
	 */
	int[] ansTableType;

	//OX矛盾
	ArrayList<MRError> errors = new ArrayList<MRError>();

	//一時的に保持する項目交換状態(解答表との)
	int tmpAnsReplace;

	/**
	 * Builds a default-size puzzle with no types.
	 */
	public MRData(){
		formatPuzzle(DEF_ELEM, DEF_ITEM, null, null);
	}

	/**項目・要素数の設定(問題のみ初期化)*/
	public void formatPuzzle(int eNum, int iNum, String typeE, String[] typeWs){
		// The elements are replaced outright, so all marks and item data are lost.
		elemNum = eNum;
		itemNum = iNum;
		elems = new MRElement[elemNum];
		// Each new element receives typeE so that it can prepare its own type storage when types
		// are in use.
		for(int e = 0; e < elemNum; e++) elems[e] = new MRElement(e,iNum,typeE);
		if(typeE != null){
			typeExp = typeE;
			typeWords = typeWs;
		}else{
			typeExp = null;
			typeWords = null;
		}

		// formatAnswerTable touches every element and sizes ansTableType from typeExp, so it must
		// run after elems is filled and after the type fields are set.
		formatAnswerTable();	//解答表の設定(テーブル更新)
		tmpAnsReplace = NO_DATA;//項目並びの保持
		errors.clear();			//エラー配列初期化
	}

	/**項目・要素数の変更(追加/削除も)
	※引数をそのまま使うので注意*/
	public void changePuzzle(int eNum, int iNum, String typeE, String[] typeWs){
		//設定する種別設定
		//削除
		if(typeE == null){
			// Removing types clears every element's type array and the answer type column. The
			// resizing below then runs with typeExp null, so adjustItems skips type copying.
			typeExp = null;
			typeWords = null;
			for(int e = 0; e < elemNum; e++) elems[e].type = null;
			ansTableType = null;
		}
		//追加
		else if(typeExp == null){
			// Adding types for the first time rebuilds each element's type array for the current
			// itemNum and leaves every row type empty. adjustItems later grows or trims
			// ansTableType to the new count.
			typeExp = typeE;
			typeWords = typeWs;
			formatElemTypeAll(itemNum);
			ansTableType = new int[itemNum];
			for(int i = 0; i < itemNum; i++) ansTableType[i] = NO_DATA;	//解答表：種別：リセット
		}
		//変更
		else{
			//種別名削除→リセット
			if(checkTypeDelete(typeWs)){
				// Existing type data is kept only when the new list merely appends words. A
				// removed or renamed word would leave stored IDs pointing at the wrong word, so in
				// that case all type data is cleared.
				formatElemTypeAll(itemNum);
				for(int i = 0; i < itemNum; i++) ansTableType[i] = NO_DATA;	//解答表：種別：リセット
			}
			//新種別名保持(変化なければそのまま)
			typeExp = typeE;
			typeWords = typeWs;
		}
		//要素数が減ったら先に要素削除
		if(eNum < elemNum){
			// Elements are removed first, so adjustItems only trims the elements that survive.
			deleteElement(eNum);
			adjustItems(iNum);
		//要素数が減っていなければ項目調整後に要素追加
		}else{
			// Items are adjusted before elements are added, because addElement creates the new
			// elements and their answer columns with the current itemNum.
			adjustItems(iNum);
			//要素数が変わらなければそのまま
			if(eNum != elemNum) addElement(eNum);
		}

		//エラー検出
		detectErrorAll();
	}

	/**種別配列設定(一括)*/
	public void formatElemTypeAll(int iNum){
		for(int e = 0; e < elemNum; e++) elems[e].formatType(iNum);
	}

	/**削除時一部データ初期化が必要かチェック*/
	public boolean checkDataDelete(int eNum, int iNum, String typeE, String[] typeWs){
		// Returns true when the requested change would discard stored data: fewer elements or
		// items, removal of the types, or a type list that checkTypeDelete rejects. Adding types
		// or growing the counts loses nothing.
		if(eNum < elemNum || iNum < itemNum) return true;
		if(typeExp != null){
			if(typeE == null) return true;
			return checkTypeDelete(typeWs);
		}else{
			return false;
		}
	}

	/**種別名の削除変更があるか確認*/
	private boolean checkTypeDelete(String[] typeWs){
		// Compares the old and new words by position. For example, old {A, B} against new {A, B,
		// C} returns false, while new {B, A} or {A} returns true. Both callers reach this only
		// when typeExp, and therefore typeWords, is non-null.
		if(typeWords.length > typeWs.length) return true;
		for(int t = 0; t < typeWords.length; t++){
			if(!typeWords[t].equals(typeWs[t])) return true;
		}
		return false;
	}

	/**要素数変更:追加*/
	private void addElement(int eNum){
		//各種配列準備
		MRElement[] tmpElems = new MRElement[eNum];
		int[][] tmpAnsTable;
		//要素：コピー
		for(int e = 0; e < elemNum; e++) tmpElems[e] = elems[e];
		// Existing element objects are reused with their marks intact. They need no new mark
		// arrays, because marks against the added higher elements are held by those new elements.
		for(int e = elemNum; e < eNum; e++) tmpElems[e] = new MRElement(e,itemNum,typeExp);
		//解答表：コピー
		tmpAnsTable = new int[itemNum][eNum-1];
		// Old columns are copied at the same index and the new columns start empty. For example,
		// growing from 3 to 4 elements copies columns 0 and 1 and fills column 2 with NO_DATA.
		for(int i = 0; i < itemNum; i++){
			for(int e = 1; e < elemNum; e++){
				tmpAnsTable[i][e-1] = ansTable[i][e-1];
			}
			for(int e = elemNum; e < eNum; e++) tmpAnsTable[i][e-1] = NO_DATA;
		}
		//置き換え
		elems = tmpElems;
		elemNum = eNum;
		ansTable = tmpAnsTable;
	}

	/**要素数変更:削除*/
	private void deleteElement(int eNum){
		//各種配列準備
		MRElement[] tmpElems = new MRElement[eNum];
		// Keeps the first eNum elements and their answer columns. The survivors need no mark
		// changes because each holds marks only against lower-indexed elements, and all of those
		// remain. For example, going from 5 to 3 elements keeps columns 0 and 1 of the four.
		int[][] tmpAnsTable;
		//要素：コピー
		for(int e = 0; e < eNum; e++) tmpElems[e] = elems[e];
		//解答表：コピー
		tmpAnsTable = new int[itemNum][eNum-1];
		for(int i = 0; i < itemNum; i++){
			for(int e = 1; e < eNum; e++) tmpAnsTable[i][e-1] = ansTable[i][e-1];
		}
		//置き換え
		elems = tmpElems;
		elemNum = eNum;
		ansTable = tmpAnsTable;
	}

	/**項目増減の調整(保持データ含む)*/
	private void adjustItems(int iNum){
		// When shrinking, each element trims its items first, and then the answer table drops rows
		// iNum and above.
		if(iNum < itemNum){
			for(int e = 0; e < elemNum; e++) elems[e].deleteItem(iNum);
			//解答表：コピー
			int[][] tmpAnsTable = new int[iNum][elemNum-1];
			for(int i = 0; i < iNum; i++) for(int e = 1; e < elemNum; e++){
				// Cells that point at a removed item become empty. For example, shrinking from 5
				// to 3 items turns a stored 4 into NO_DATA, while values 0 to 2 stay.
				if(ansTable[i][e-1] >= iNum) tmpAnsTable[i][e-1] = NO_DATA;
				else tmpAnsTable[i][e-1] = ansTable[i][e-1];
			}
			// Type IDs index typeWords, not items, so the kept rows copy their types unchanged.
			if(typeExp != null){
				//解答表：種別：コピー
				int[] tmpAnsTableType = new int[iNum];
				for(int i = 0; i < iNum; i++) tmpAnsTableType[i] = ansTableType[i];
				ansTableType = tmpAnsTableType;
			}
			itemNum = iNum;
			ansTable = tmpAnsTable;
		}else if(iNum > itemNum){
			for(int e = 0; e < elemNum; e++) elems[e].addItem(iNum);
			//解答表：コピー
			int[][] tmpAnsTable = new int[iNum][elemNum-1];
			for(int i = 0; i < itemNum; i++) for(int e = 1; e < elemNum; e++){
				tmpAnsTable[i][e-1] = ansTable[i][e-1];
			}
			// Added rows start fully empty.
			for(int i = itemNum; i < iNum; i++) for(int e = 1; e < elemNum; e++) tmpAnsTable[i][e-1] = NO_DATA;	//解答表：テーブル：増加項目分
			if(typeExp != null){
				//解答表：種別：拡張
				int[] tmpAnsTableType = new int[iNum];
				for(int i = 0; i < itemNum; i++) tmpAnsTableType[i] = ansTableType[i];
				for(int i = itemNum; i < iNum; i++) tmpAnsTableType[i] = NO_DATA;
				ansTableType = tmpAnsTableType;
			}
			// itemNum is updated last because the copy loops above use its old value as the
			// boundary between copied rows and new rows.
			itemNum = iNum;
			ansTable = tmpAnsTable;
		}
	}

	/**画面描画上の表サイズ設定(縦軸)*/
	public int getEdgeHeight(int cell){
		// Starts at 4 rows, the minimum header depth, and takes the largest height any element
		// asks for, so that all headers line up.
		int eH = 4;	//ラベル＋ OX(最終セル分も）
		for(int e = 0; e < elemNum; e++){
			int h = elems[e].getEdgeHeight(cell);
			if(h > eH) eH = h;
		}
		return eH;
	}

	/**画面描画上の表サイズ設定(横軸)*/
	public int getEdgeWidth(){
		// One column per item of every element except element 0; for example, 4 elements of 5
		// items give 15.
		return (elemNum - 1) * itemNum;
	}

	/**要素表：xy両方または片方：解答有無確認*/
	public boolean checkElemAnswer(int eN){
		//種別表ありなら当然あり
		if(typeExp != null) return true;
		//追加項目表あるか
		if(elems[eN].itemNameEdit != null) return true;
		//なし
		return false;
	}

	/**マッチング表：マーク取得*/
	public int getMark(int[] sbs){
		// sbs holds {element, item, element, item}. The element with the larger index is called
		// with the smaller element's index, the larger element's item, and then the smaller
		// element's item, so the same cell is reached whichever order the pair is given in.
		if(sbs[0] > sbs[2]) return elems[sbs[0]].getMark(sbs[2], sbs[1], sbs[3]);
		return elems[sbs[2]].getMark(sbs[0], sbs[3], sbs[1]);
	}

	/**マッチング表：○マーク設定*/
	public void setCircle(int[] sbs, boolean autoXAdd, boolean autoXDel){
		// Uses the same ordering as getMark and passes both auto flags and the shared errors list
		// to the element that holds the pair. Contradiction entries are then dropped, since they
		// described the grid before this edit.
		if(sbs[0] > sbs[2]) elems[sbs[0]]
				.setCircle(sbs[2], sbs[1], sbs[3], autoXAdd, autoXDel, errors);
		else elems[sbs[2]]
				.setCircle(sbs[0], sbs[3], sbs[1], autoXAdd, autoXDel, errors);

		//矛盾判定：削除
		removeContradictionAll();
	}

	/**マッチング表：×マーク設定*/
	public void setCross(int[] sbs){
		// Same ordering as getMark; the errors list is passed through, but no auto flags are.
		if(sbs[0] > sbs[2]) elems[sbs[0]]
				.setCross(sbs[2], sbs[1], sbs[3], errors);
		else elems[sbs[2]]
				.setCross(sbs[0], sbs[3], sbs[1], errors);

		//矛盾判定：削除
		removeContradictionAll();
	}

	/**マッチング表：推測実行(×補完)*/
	public boolean fillCross(){
		boolean change = false;
		// Starts at element 1 because element 0 has no lower element to hold marks against. Every
		// element is asked, even after one reports a change, and the result is true if any of them
		// did.
		for(int e = 1; e < elemNum; e++){
			if(elems[e].fillCross()) change = true;
		}
		//エラー更新
		removeMarkErrorAll();
		// Mark errors are rebuilt from scratch because the filled marks may have created or
		// resolved conflicts anywhere in the grid.
		detectMarkErrorAll();

		//矛盾判定：削除
		removeContradictionAll();

		return change;
	}

	/**マッチング表：推測実行(○補完)*/
	public boolean fillCircle(){
		// Same flow as fillCross, using the elements' ○ completion.
		boolean change = false;
		for(int e = 1; e < elemNum; e++){
			if(elems[e].fillCircle()) change = true;
		}

		//エラー更新
		removeMarkErrorAll();
		detectMarkErrorAll();

		//矛盾判定：削除
		removeContradictionAll();

		return change;
	}

	/**マッチング表：全マーク消去*/
	public void deleteMatrixAnswer(){
		// Clears every mark, the element-side item names, and the element type arrays when types
		// exist. The answer table itself is left intact.
		for(int e = 1; e < elemNum; e++) elems[e].deleteAllMarks();
		//要素表：テーブル：追加項目は全要素消去
		for(int e = 0; e < elemNum; e++) elems[e].deleteItemNameEdit(MRElement.ITEM_EDIT_ELEM);

		if(typeExp != null) formatElemTypeAll(itemNum);
		//OX判定：マーク：要素部分の初期化
		removeMarkErrorAll();

		//矛盾判定：削除
		removeContradictionAll();
	}

	/**要素表：空白マスチェック*/
	public boolean checkBlank(MRFrame frame){
		// Returns true at the first element that reports a blank; frame is passed through to the
		// element.
		for(int e = 0; e < elemNum; e++){
			//要素表の空白チェック
			if(elems[e].checkBlank(frame)) return true;
		}
		return false;
	}

	/**解答表：項目番号取得*/
	public int getAns(int iN, int eN){
		// Uses column eN-1 because element 0 has no column, so eN must be 1 or more.
		return ansTable[iN][eN-1];
	}

	/**解答表：項目番号設定*/
	public void setAns(int iN, int eN, int dat){
		// After the write, the duplicate-item error for this column is removed and the column is
		// checked again. detectAnswerErrorPart adds at most one error per column, so removing one
		// matching entry is enough.
		ansTable[iN][eN-1] = dat;
		//解答表エラー：要素(配列)ごと解除
		for(int e = errors.size()-1; e >= 0; e--){
			if(errors.get(e).agreeAnswerErrorPart(eN)){
				errors.remove(e);
				break;
			}
		}
		//解答表エラー：要素部分検出
		detectAnswerErrorPart(eN);

		//矛盾判定：削除
		removeContradictionAll();
	}

	/**解答表：リセット(要素追加後など)*/
	public void formatAnswerTable(){
		// Every cell starts as NO_DATA, and the answer-side item names of all elements are cleared
		// along with it.
		ansTable = new int[itemNum][elemNum-1];
		for(int i = 0; i < itemNum; i++) for(int e = 1; e < elemNum; e++) ansTable[i][e-1] = NO_DATA;
		//要素表：テーブル：追加項目は全要素消去
		for(int e = 0; e < elemNum; e++) elems[e].deleteItemNameEdit(MRElement.ITEM_EDIT_ANS);

		// ansTableType exists exactly when typeExp does; other methods test either field to decide
		// whether types are in use.
		if(typeExp != null){
			ansTableType = new int[itemNum];
			for(int i = 0; i < itemNum; i++) ansTableType[i] = NO_DATA;
		}else{
			ansTableType = null;
		}

		//エラーデータ：解答表エラー全消去
		removeAnswerErrorAll();

		//矛盾判定：削除
		removeContradictionAll();
	}

	/**解答表：すべて埋まっているか*/
	public boolean checkAnswerTableCompleted(){
		//エラーがあるか
		for(int e = 0; e < errors.size(); e++){
			// Any remaining answer error or contradiction counts as incomplete, even when every
			// cell is filled.
			MRError er = errors.get(e);
			//解答表エラー
			if(er.agreeAnswerError()) return false;
			//矛盾チェック
			if(er.agreeContradiction()) return false;
		}

		//要素表
		for(int i = 0; i < itemNum; i++) for(int e = 1; e < elemNum; e++){
			if(ansTable[i][e-1] == NO_DATA) return false;
		}
		//種別表
		if(typeExp != null){
			for(int i = 0; i < itemNum; i++){
				// Type cells count only when types exist.
				if(ansTableType[i] == NO_DATA) return false;
			}
		}
		return true;
	}

	/**解答表：種別データ取得*/
	public int getAnsType(int iN){
		return ansTableType[iN];
	}

	/**解答表：種別データ設定*/
	public void setAnsType(int iN, int dat){
		// dat is stored as given, so it must be NO_DATA or an index into typeWords, since
		// getAnsTypeWord reads it back as one.
		ansTableType[iN] = dat;

		//矛盾判定：削除
		removeContradictionAll();
	}

	/**解答テーブル種別表：最大文字数(画面表示用)*/
	public int getLongestTypeWordSize(){
		// Returns 0 without types; otherwise it returns the longest word plus one for a prefix
		// character. For example, words {AB, CDE} give 4.
		if(typeExp == null) return 0;
		int ret = 0;
		for(int w = 0; w < typeWords.length; w++){
			ret = Math.max(ret, typeWords[w].length());
		}
		return ret+1;	//接頭辞の文字数分ずらす
	}

	/**解答表：種別データ描画用取得*/
	public String getAnsTypeWord(int iN){
		if(typeExp == null) return "";
		// Unset rows show "(-)", the same marker used by the first combo entry.
		if(ansTableType[iN] == NO_DATA) return "(-)";
		return "(" + typeWords[ansTableType[iN]] + ")";
	}

	/**解答表：種別設定用コンボのセット(インデックスは種別IDに対応)*/
	public boolean setAnsTypeComboItem(JComboBox<String> combo, int iN){
		// Combo entry 0 is the unset choice and entry w+1 names type w, so subtracting one from a
		// selected index gives the type ID, with index 0 giving NO_DATA (-1).
		if(typeExp == null) return false;
		combo.removeAllItems();
		// Each label is element 0's item name for row iN followed by the type.
		combo.addItem(elems[0].getItem(iN) + "(-)");	//先頭(0はNODATA)
		for(int w = 0; w < typeWords.length; w++){
			combo.addItem(elems[0].getItem(iN) + "(" + typeWords[w] + ")");
		}
		return true;
	}

	/**任意要素の表種別取得*/
	public int getTypeAnswer(int eN, int iN){
		// Element 0's items are the rows themselves. For other elements, the row holding item iN
		// is found first, and NO_DATA is returned if that item is not placed yet.
		if(eN == 0) return ansTableType[iN];
		//解答表上の位置から
		if(getItemPos(eN, iN) == NO_DATA) return NO_DATA;
		return ansTableType[getItemPos(eN, iN)];
	}

	/**マッチング表→解答表(リセットあり)
	 * @return:エラーメッセージ(問題ない場合はnullを返す)*/
	public String reflectMatrixToAnswer(){
		//OX判定エラー時はリターン
		for(int e = errors.size()-1; e >= 0; e--){
			// Refuses to run while a mark error or contradiction exists. The check comes before
			// formatAnswerTable, so a refusal leaves the current answer table untouched.
			MRError er = errors.get(e);
			if(er.agreeMarkError()){
				return "OX表にエラーがあるため、実行できません。";
			}
			//矛盾チェック
			if(er.agreeContradiction()){
				return "矛盾の判定が残っているため、実行できません。";
			}
		}

		// The table is rebuilt from nothing, so earlier manual entries are lost.
		formatAnswerTable();

		//通常マスのデータを解答テーブル(のテーブル名)にコピー
		for(int e = 0; e < elemNum; e++) elems[e].copyItemNameEdit(MRElement.ITEM_EDIT_ELEM,MRElement.ITEM_EDIT_ANS);

		//種別以外反映部分
		boolean change;
		// First pass: a ○ between element 0's item iV and element eL's item iH places that item
		// directly in row iV.
		for(int eL = 1; eL < elemNum; eL++){
			//ベースマッチング表からOX単純反映
			for(int iV = 0; iV < itemNum; iV++) for(int iH = 0; iH < itemNum; iH++){
				if(elems[eL].getMark(0, iH, iV) == MK_CIRCLE){
					ansTable[iV][eL-1] = iH;
				}
			}
		}
		//推論による反映
		do {
			// Second pass, repeated until no cell changes. A ○ between elements eS and eL puts one
			// item into the row already known for the other, and each placement can unlock another
			// pair. For example, if row 2 holds item 1 of element 1 and element 3's item 0 has a ○
			// with it, ansTable[2][2] becomes 0. Pairs with element 0 are skipped because the
			// first pass handled them.
			change = false;
			for(int eL = (elemNum-1); eL >= 2; eL--){
				for (int eS = 1; eS < eL; eS++) {
					for (int iV = 0; iV < itemNum; iV++) for (int iH = 0; iH < itemNum; iH++) {
						if (elems[eL].getMark(eS, iV, iH) == MK_CIRCLE) {
							int pVL = getItemPos(eL,iV), pHS = getItemPos(eS,iH);
							if(pVL == NO_DATA){
								if(pHS != NO_DATA){
									ansTable[pHS][eL-1] = iV;
									change = true;
								}
							}else if(pHS == NO_DATA){
								ansTable[pVL][eS-1] = iH;
								change = true;
							}else if(pVL != pHS){
								//矛盾発生(基底部分以外でOXエラーが出ない場合)
								errors.add(new MRError(MRError.CONTRA_ANS_MARK, eS, pHS, eL, pVL, NO_DATA));
								// Both items are already placed, but in different rows, which the
								// ○ rules out. A contradiction naming both cells is recorded and
								// the reflection stops with the table partly filled.
								return "解答表で矛盾が発生しました（項目の不一致）。"+
									System.getProperty("line.separator")+"反映を終了します。";
							}
						}
					}
				}
			}
		}while(change);

		//要素種別部分反映
		if(ansTableType != null){
			//本体部分(0)における種別データコピー
			for(int i = 0; i < itemNum; i++){
				// Types set on element 0 map straight to rows. Types on other elements go to the
				// row holding that item, and a row given two different types records a
				// contradiction and stops the reflection.
				if(elems[0].type[i] != NO_DATA) ansTableType[i] = elems[0].type[i];
			}
			//各要素ごとに参照して登録
			for(int e = 1; e < elemNum; e++) for(int i = 0; i < itemNum; i++){
				// Items not yet placed in any row have their types ignored.
				if(elems[e].type[i] != NO_DATA){
					int pos = getItemPos(e,i);
					if(pos != NO_DATA){
						if(ansTableType[pos] == NO_DATA) ansTableType[pos] = elems[e].type[i];
						else if(ansTableType[pos] != elems[e].type[i]){
							//矛盾発生
							errors.add(new MRError(MRError.CONTRA_ANS_TYPE, 0, pos, e, pos, NO_DATA));
							return "解答表で矛盾が発生しました（種別の不一致）。"+
								System.getProperty("line.separator")+"反映を終了します。";
						}
					}
				}
			}
		}

		// null signals success.
		return null;
	}

	/**項目が含まれる位置を検出*/
	private int getItemPos(int eN, int iN){
		// Returns the first row whose column for eN holds iN, or NO_DATA; eN must be 1 or more.
		for(int i = 0; i < itemNum; i++) if(ansTable[i][eN-1] == iN) return i;
		return NO_DATA;
	}

	/**解答表→マッチング表(リセット)*/
	public String reflectAnswerToMatrix(){
		//解答表エラー時はリターン
		for(int e = errors.size()-1; e >= 0; e--){
			// Mirrors the guards of reflectMatrixToAnswer, but checks answer errors instead of
			// mark errors.
			MRError er = errors.get(e);
			if(er.agreeAnswerError()){
				return "解答表にエラーがあるため、実行できません。";
			}
			//矛盾チェック
			if(er.agreeContradiction()){
				return "矛盾の判定が残っているため、実行できません。";
			}
		}

		//マッチング表OXリセット
		deleteMatrixAnswer();

		//OX判定：削除(マーク：要素の部分のみ)
		removeMarkErrorAll();

		//追加項目のデータを通常項目にコピー
		for(int e = 0; e < elemNum; e++) elems[e].copyItemNameEdit(MRElement.ITEM_EDIT_ANS,MRElement.ITEM_EDIT_ELEM);

		//各要素の順番(OX単純のみ)
		for(int e = 1; e < elemNum; e++) for(int i = 0; i < itemNum; i++){
			int iH = ansTable[i][e-1];
			// For each placed cell, sets the ○ between element e's item iH and element 0's item i,
			// with both auto flags on.
			if(iH != NO_DATA) setCircle(new int[]{e,iH,0,i}, true, true);
		}

		//推論
		for(int eL = (elemNum-1); eL >= 2; eL--) for(int eS = 1; eS < eL; eS++){
			// Every pair of non-zero elements whose items share a row also gets a ○; rows where
			// either cell is empty are skipped.
			for(int i = 0; i < itemNum; i++){
				int iH = ansTable[i][eS-1];
				int iV = ansTable[i][eL-1];
				if(iH != NO_DATA && iV != NO_DATA) setCircle(new int[]{eS,iH,eL,iV}, true, true);
			}
		}

		//種別：本体部分
		if(ansTableType != null){
			for(int i = 0; i < itemNum; i++){
				int tp = ansTableType[i];
				if(tp != NO_DATA){
					// Each row's type is written to element 0's item and to the matching item of
					// every element placed in that row.
					elems[0].type[i] = tp;
					//各要素に散布
					for(int e = 1; e < elemNum; e++){
						if(ansTable[i][e-1] != NO_DATA) elems[e].type[ansTable[i][e-1]] = tp;
					}
				}
			}
		}
		return null;
	}

	/**OX判定：整合性(自動更新による分はmark参照)*/
	private void detectErrorAll(){
		// Clears the whole list, contradictions included, and rebuilds the mark and answer errors;
		// used after changes that move or resize data.
		errors.clear();
		detectMarkErrorAll();
		detectAnswerErrorAll();
	}
	/**OX判定：マーク：エラー全初期化(要素部分のみ)*/
	private void removeMarkErrorAll(){
		// Walks backwards so that removing an entry does not skip the next one.
		for(int e = errors.size()-1; e >= 0; e--){
			if(errors.get(e).agreeMarkError()) errors.remove(e);
		}
	}
	/**OX判定：マーク：エラーチェック*/
	private void detectMarkErrorAll(){
		for(int e = 1; e < elemNum; e++){
			elems[e].detectMarkErrorAll(errors);
		}
	}

	/**OX判定：解答表：エラー全初期化*/
	private void removeAnswerErrorAll(){
		for(int e = errors.size()-1; e >= 0; e--){
			if(errors.get(e).agreeAnswerError()) errors.remove(e);
		}
	}
	/**OX判定：解答表：エラーチェック*/
	private void detectAnswerErrorAll(){
		for(int e = 1; e < elemNum; e++){
			detectAnswerErrorPart(e);
		}
	}
	/**OX判定：解答表：エラーチェック(1要素列)*/
	private void detectAnswerErrorPart(int eNum){
		//一要素…同じ項目は存在しない
		boolean erFlag = false;
		// iPos records, for each item, the first row that holds it (-1 while unseen), and erItm
		// flags the rows involved in duplicates.
		int[] iPos = new int[itemNum];
		boolean[] erItm = new boolean[itemNum];
		for(int i = 0; i < itemNum; i++){
			iPos[i] = -1;
			erItm[i] = false;
		}
		for(int i = 0; i < itemNum; i++){
			if(ansTable[i][eNum-1] != NO_DATA){
				//複数ある場合：登録データも含めてエラー発出
				if(iPos[ansTable[i][eNum-1]] == -1){
					iPos[ansTable[i][eNum-1]] = i;
				}
				else{
					erItm[iPos[ansTable[i][eNum-1]]] = true;
					erItm[i] = true;
					erFlag = true;
				}
			}
		}
		// At most one error entry per column, carrying all the flagged rows.
		if(erFlag) errors.add(new MRError(MRError.ER_ANSWER_OVERLAP, eNum, erItm));
	}

	/**矛盾発生の欄を消す(枝刈りで通った後や変更した後)*/
	public void removeContradictionAll(){
		for (int e = errors.size() - 1; e >= 0; e--) {
			if(errors.get(e).agreeContradiction()) errors.remove(e);
		}
	}

	/**要素入れ替え時の解答表の扱い確認(結果はtmpAnsReplaceに保持)*/
	public boolean checkAnswerTableReplace(int bfr, int aft){
		//解答表に情報があるか
		boolean inF = false;
		// Any filled answer cell or type cell means the table holds information to remap.
		for(int i = 0; i < itemNum; i++){
			for(int e = 1; e < elemNum; e++) if(ansTable[i][e-1] != NO_DATA){
				inF = true;
				break;
			}
			if(inF) break;
			//種別表確認
			if(ansTableType != null && ansTableType[i] != NO_DATA){
				inF = true;
				break;
			}
		}
		//情報なし＝OK
		if(!inF){
			// There is nothing to preserve, so the swap proceeds with no table change.
			tmpAnsReplace = ANS_NONE;
			return true;
		}
		//順番を小→大に
		int elemS, elemL;
		if(bfr < aft){
			elemS = bfr;
			elemL = aft;
		}else{
			elemS = aft;
			elemL = bfr;
		}
		//1要素目との入れ替え→放り込み
		if(elemS == 0){
			//空白の行があるか・あればどこか
			int nNum = 0;
			boolean[] be = new boolean[itemNum];
			for (int i = 0; i < itemNum; i++) be[i] = false;
			//同じ項目はないかチェック・空白が2つ以上ないかチェック
			for(int i = 0; i < itemNum; i++){
				// A swap with element 0 turns elemL's column into the new row index, so that
				// column must be a permutation of the items with at most one gap. A repeated item
				// or a second gap sets ANS_FORMAT and returns false, meaning the table will be
				// cleared.
				int sel = ansTable[i][elemL-1];
				if(sel == NO_DATA){
					if(nNum >= 1){
						tmpAnsReplace = ANS_FORMAT;
						return false;
					}
					nNum++;
				}else{
					if(be[sel]){
						tmpAnsReplace = ANS_FORMAT;
						return false;
					}
					be[sel] = true;
				}
			}
			//あればどこか保持
			if(nNum != 0){
				// With exactly one gap, the missing item is the only unused row index, so the
				// empty row will move there. For example, itemNum 3 and column {2, NO_DATA, 0}
				// store 1.
				for(int i = 0; i < itemNum; i++) if(!be[i]){
					tmpAnsReplace = i;
					return true;
				}
				return true;
			}
			//いなければおわり
			tmpAnsReplace = NO_DATA;
			return true;
		}
		//中間の要素入れ替え→列の入れ替え
		tmpAnsReplace = ANS_ELEM;
		return true;
	}

	/**
	 * Applies the choice stored in tmpAnsReplace, so checkAnswerTableReplace must first be called
	 * for the same pair.
	 */
	private void replaceAnsTable(int elemS, int elemL){
		int[][] tmpAnsTable = new int[itemNum][elemNum-1];
		int[] tmpAnsTableType = new int[itemNum];

		//未入力表の場合→なにもしない(リセットする意味がないため)
		if(tmpAnsReplace == ANS_NONE) return;
		//中間要素入れ替えの場合→fromとtoを入れ替え
		else if(tmpAnsReplace == ANS_ELEM){
			// Columns elemS and elemL trade places. Element 0 is unchanged, so the row types stay
			// put and ansTableType is kept.
			for(int e = 1; e < elemNum; e++){
				if(e == elemS){
					for(int i = 0 ; i < itemNum; i++) tmpAnsTable[i][elemS-1] = ansTable[i][elemL-1];
				}else if(e == elemL){
					for(int i = 0 ; i < itemNum; i++) tmpAnsTable[i][elemL-1] = ansTable[i][elemS-1];
				}else for(int i = 0 ; i < itemNum; i++) tmpAnsTable[i][e-1] = ansTable[i][e-1];
			}
		}
		//矛盾発生の場合→-1のリセット
		else if(tmpAnsReplace == ANS_FORMAT){
			// Every cell and type is cleared.
			for(int i = 0; i < itemNum; i++){
				for(int e = 1; e < elemNum; e++) tmpAnsTable[i][e-1] = NO_DATA;
				//種別表
				if(ansTableType != null) tmpAnsTableType[i] = NO_DATA;
			}
		}
		//放り込み
		else{
			//入れ替え
			for(int iF = 0; iF < itemNum; iF++){
				// Row iF of the old element 0 moves to row iT, the item that old elemL had in that
				// row, and elemL's column now records iF. For example, the column {2, 0, 1} sends
				// row 0 to row 2 with value 0, row 1 to row 0 and row 2 to row 1. The gap row goes
				// to the stored missing index, and types move with their rows.
				int iT = ansTable[iF][elemL-1];
				if(iT == NO_DATA) iT = tmpAnsReplace;
				for(int e = 1; e < elemNum; e++){
					if(e == elemL) tmpAnsTable[iT][elemL-1] = iF;
					else tmpAnsTable[iT][e-1] = ansTable[iF][e-1];
				}
				//種別表
				if(ansTableType != null) tmpAnsTableType[iT] = ansTableType[iF];
			}
		}
		//解答表上書き
		ansTable = tmpAnsTable;
		//種別表上書き
		if(ansTableType != null && tmpAnsReplace != ANS_ELEM) ansTableType = tmpAnsTableType;
	}

	/**
	 * Marks for a pair live on the higher element, so a pair whose order flips must be transposed
	 * by changeMarkDir, while a pair whose order holds is only moved. All new matrices are
	 * collected in tmpMks before any element is moved, because changeMarkDir reads elems at the
	 * old positions.
	 */
	public void replaceElem(int bfr, int aft){
		//順番を小→大に
		int elemS, elemL;
		if(bfr < aft){
			elemS = bfr;
			elemL = aft;
		}else{
			elemS = aft;
			elemL = bfr;
		}
		//要素確認用配列
		int[][][][] tmpMks = new int[elemL-elemS+1][][][];
		// tmpMks[k] holds the new marks array for slot elemS+k, with one entry per lower slot. For
		// example, elemS 1 and elemL 3 give sizes 1, 2 and 3.
		for(int m = elemS; m <= elemL; m++) tmpMks[m-elemS] = new int[m][][];

		//全階層の処理(配列に取り出し・向き変更)
		for(int m = 0; m < elemS; m++) tmpMks[0][m] = elems[elemL].marks[m];
		// Elements between the two keep their marks against lower slots. Their pair with the
		// element entering slot elemS flips from above to below, so that matrix comes transposed
		// from the old elemL.
		for(int e = elemS+1; e <= elemL-1; e++){
			for(int m = 0; m < elemS; m++) tmpMks[e-elemS][m] = elems[e].marks[m];
			tmpMks[e-elemS][elemS] = changeMarkDir(elemL,e);
			for(int m = elemS+1; m < e; m++) tmpMks[e-elemS][m] = elems[e].marks[m];
		}
		// The old elemS, moving to slot elemL, keeps its lower marks, takes a transposed matrix
		// from the old elemL, and gains transposed matrices that were previously held by each
		// middle element.
		for(int m = 0; m < elemS; m++) tmpMks[elemL-elemS][m] = elems[elemS].marks[m];
		tmpMks[elemL-elemS][elemS] = changeMarkDir(elemL,elemS);
		for(int m = elemS+1; m < elemL; m++) tmpMks[elemL-elemS][m] = changeMarkDir(m,elemS);

		//要素データ差し替え
		MRElement tmpElem = elems[elemS];
		elems[elemS] = elems[elemL];
		elems[elemL] = tmpElem;
		//要素インデックス変更
		elems[elemS].elemIndex = elemS;
		elems[elemL].elemIndex = elemL;
		//各要素配列上書き
		for(int e = elemS; e <= elemL; e++) elems[e].marks = tmpMks[e-elemS];

		//端だけの処理(+方向のみ)
		for(int e = (elemL+1); e < elemNum; e++){
			// Higher elements keep both matrices untransposed, since both partners stay below
			// them; only the two entries trade places.
			int[][] tmpMk = elems[e].marks[elemS];
			elems[e].marks[elemS] = elems[e].marks[elemL];
			elems[e].marks[elemL] = tmpMk;
		}

		// The answer table is remapped after the marks, and then all errors are rebuilt because
		// positions have changed.
		replaceAnsTable(elemS, elemL);

		//OX判定
		detectErrorAll();
	}
	/**要素の入れ替え：マトリクスの回転*/
	private int[][] changeMarkDir(int eN, int mN){
		// Returns a transposed copy, so tmpMk[s][l] equals the source's [l][s]; the source matrix
		// is not modified.
		int[][] tmpMk = new int[itemNum][itemNum];
		for(int l = 0; l < itemNum; l++) for(int s = 0; s < itemNum; s++) tmpMk[s][l] = elems[eN].marks[mN][l][s];
		return tmpMk;
	}

	/**要素描画しょり横*/
	public void paintElementHor(Graphics g, int bx, int by, int cell, int eN, int eH){
		// Draws element eN as a column header above the grid, with eH rows of height cell ending
		// at by. tab counts the rows used from the top: the name row, then the order row and each
		// category row if present. The remaining height is left for the item names.
		int fntS = cell-6, tab = 0;
		paintStringHor(g, bx, by-cell*(eH-1), cell, elems[eN].elemName, itemNum);
		g.drawLine(bx, by-cell*(eH-1), bx+cell*itemNum, by-cell*(eH-1));
		tab++;

		//順序
		if(elems[eN].order != null){
			// The order row shows the element's two order ends, with an arrow at each side.
			g.drawString("←",bx+2,by-cell*(eH-1-tab)-3);
			g.drawString(elems[eN].order[0],bx+fntS,by-cell*(eH-1-tab)-3);
			g.drawString(elems[eN].order[1],
					bx+cell*itemNum-fntS*(1+elems[eN].order[1].length()),
					by-cell*(eH-1-tab)-3);
			g.drawString("→",bx+cell*itemNum-fntS-2,by-cell*(eH-1-tab)-3);
			g.drawLine(bx, by-cell*(eH-1-tab), bx+cell*itemNum, by-cell*(eH-1-tab));
			tab++;
		}
		//第1カテゴリ
		if(elems[eN].cat1 != null){
			// st is the first column of the current category run, and cN counts runs so far,
			// indexing catLabels1. A value of -1 in cat1 means the item has no category.
			int st = -1, cN = -1;	//文字開始点・カテゴリ番号
			//最初
			if(elems[eN].cat1[0] != -1){
				g.drawLine(bx, by-cell*(eH-1-tab), bx+cell, by-cell*(eH-1-tab));
				st = 0;
				cN++;
			}
			//途中
			for(int i = 1; i < itemNum; i++){
				// A new run starts when the value changes, and the finished run's label is centred
				// over its width. For example, cat1 {0, 0, 1, -1} labels columns 0 to 1, then
				// column 2 when the gap is reached, and draws nothing for column 3.
				if(elems[eN].cat1[i] != -1){
					g.drawLine(bx+cell*i, by-cell*(eH-1-tab), bx+cell*(i+1), by-cell*(eH-1-tab));
					if(elems[eN].cat1[i] != elems[eN].cat1[i-1]){
						g.drawLine(bx+cell*i, by-cell*(eH-tab), bx+cell*i, by-cell*(eH-1-tab));
						if(st != -1) paintStringHor(
								g, bx+cell*st, by-cell*(eH-1-tab), cell, elems[eN].catLabels1[cN], i-st);
						st = i;
						cN++;
					}
				}else{
					g.drawLine(bx+cell*i, by-cell*(eH-tab), bx+cell*i, by-cell*(eH-1-tab));
					if(elems[eN].cat1[i-1] != -1){
						paintStringHor(
								g, bx+cell*st, by-cell*(eH-1-tab), cell, elems[eN].catLabels1[cN], i-st);
						st = -1;
					}
				}
			}
			//末端
			if(elems[eN].cat1[itemNum-1] != -1){
				// A run still open at the last column is labelled here.
				paintStringHor(
						g, bx+cell*st, by-cell*(eH-1-tab), cell, elems[eN].catLabels1[cN], itemNum-st);
			}
			tab++;
		}
		//第2カテゴリ
		if(elems[eN].cat2 != null){
			int st = -1, cN = -1;	//文字開始点・カテゴリ番号
			//最初
			if(elems[eN].cat2[0] != -1){
				// This branch reads cat1 at the same positions to draw the top border where there
				// is no first category, so cat1 must be non-null whenever cat2 is.
				if(elems[eN].cat1[0] == -1) g.drawLine(bx, by-cell*(eH-tab), bx+cell, by-cell*(eH-tab));
				g.drawLine(bx, by-cell*(eH-1-tab), bx+cell, by-cell*(eH-1-tab));
				st = 0;
				cN++;
			}
			//途中
			for(int i = 1; i < itemNum; i++){
				if(elems[eN].cat2[i] != -1){
					if(elems[eN].cat1[i] == -1) g.drawLine(bx+cell*i, by-cell*(eH-tab), bx+cell*(i+1), by-cell*(eH-tab));
					g.drawLine(bx+cell*i, by-cell*(eH-1-tab), bx+cell*(i+1), by-cell*(eH-1-tab));
					if(elems[eN].cat2[i] != elems[eN].cat2[i-1]){
						g.drawLine(bx+cell*i, by-cell*(eH-tab), bx+cell*i, by-cell*(eH-1-tab));
						if(st != -1) paintStringHor(
								g, bx+cell*st, by-cell*(eH-1-tab), cell, elems[eN].catLabels2[cN], i-st);
						st = i;
						cN++;
					}
				}else{
					g.drawLine(bx+cell*i, by-cell*(eH-tab), bx+cell*i, by-cell*(eH-1-tab));
					if(elems[eN].cat2[i-1] != -1){
						paintStringHor(
								g, bx+cell*st, by-cell*(eH-1-tab), cell, elems[eN].catLabels2[cN], i-st);
						st = -1;
					}
				}
			}
			//末端
			if(elems[eN].cat2[itemNum-1] != -1){
				paintStringHor(
						g, bx+cell*st, by-cell*(eH-1-tab), cell, elems[eN].catLabels2[cN], itemNum-st);
			}
			tab++;
		}

		// Item names are drawn one character per line and aligned to the bottom, after convStrVer
		// turns them into stackable forms.
		for(int i = 0; i < itemNum; i++){
			//通常表データ
			String str = convStrVer(elems[eN].getItem(i,MRElement.ITEM_EDIT_ELEM));
			// mrg starts at the full text height plus 2, plus one more cell when a type letter
			// fills the bottom cell, and each character lowers it by fntS. For example, fntS 14, a
			// 2-character name and no types give baselines 16 and 2 pixels above by.
			int mrg = fntS * str.length()+2;
			//種別があれば先頭文字のみ表示
			if(typeExp != null){
				mrg += cell;
				//データあれば
				if(elems[eN].type[i] != NO_DATA){
					// Only the first character of the type word is shown.
					g.drawString(typeWords[elems[eN].type[i]].substring(0,1),bx+cell*i+3,by-3);
				}
			}
			for(int s = 0; s < str.length(); s++){
				mrg -= fntS;
				//追加項目表あれば灰色で影つけ
				if(elems[eN].itemNameEdit != null){
					// A light grey copy drawn one pixel up and left acts as a shadow when the
					// element has an extra item list.
					g.setColor(Color.LIGHT_GRAY);
					g.drawString(str.substring(s,s+1),bx+cell*i+3-1,by-mrg-1);
					g.setColor(Color.BLACK);
				}
				g.drawString(str.substring(s,s+1),bx+cell*i+3,by-mrg);
			}
			g.drawLine(bx+cell*(1+i), by-cell*(eH-tab), bx+cell*(1+i), by);
		}
	}

	/**要素描画しょり縦*/
	public void paintElementVer(Graphics g, int bx, int by, int cell, int eN, int eH){
		// Vertical counterpart for a row header left of the grid: rows of height cell run down
		// from by, and header columns run left from bx.
		int fntS = cell-6, tab = 0;
		paintStringVer(g, bx-cell*eH, by, cell, elems[eN].elemName, itemNum);
		g.drawLine(bx-cell*(eH-1), by, bx-cell*(eH-1), by+cell*itemNum);
		tab++;

		//順序
		if(elems[eN].order != null){
			// The order ends are written one character per line, the first from the top and the
			// second ending at the bottom.
			g.drawString("↑", bx-cell*(eH-tab)+3, by+fntS+2);
			String str = elems[eN].order[0];
			for(int s = 0; s < str.length(); s++){
				g.drawString(str.substring(s,s+1),bx-cell*(eH-tab)+3,by+fntS*(2+s));
			}
			str = elems[eN].order[1];
			for(int s = 0; s < str.length(); s++){
				g.drawString(str.substring(s,s+1),bx-cell*(eH-tab)+3,
						by+cell*itemNum-fntS*(str.length()-s));
			}
			g.drawString("↓", bx-cell*(eH-tab)+3, by+cell*itemNum-2);
			g.drawLine(bx-cell*(eH-1-tab), by, bx-cell*(eH-1-tab), by+cell*itemNum);
			tab++;
		}
		//第1カテゴリ
		if(elems[eN].cat1 != null){
			int st = -1, cN = -1;	//文字開始点・カテゴリ番号
			//最初
			if(elems[eN].cat1[0] != -1){
				g.drawLine(bx-cell*(eH-1-tab), by, bx-cell*(eH-1-tab), by+cell);
				st = 0;
				cN++;
			}
			//途中
			for(int i = 1; i < itemNum; i++){
				if(elems[eN].cat1[i] != -1){
					g.drawLine(bx-cell*(eH-1-tab), by+cell*i, bx-cell*(eH-1-tab), by+cell*(i+1));
					if(elems[eN].cat1[i] != elems[eN].cat1[i-1]){
						g.drawLine(bx-cell*(eH-tab), by+cell*i, bx-cell*(eH-1-tab), by+cell*i);
						if(st != -1) paintStringVer(g, bx-cell*(eH-tab), by+cell*st, cell, elems[eN].catLabels1[cN], i-st);
						st = i;
						cN++;
					}
				}else{
					g.drawLine(bx-cell*(eH-tab), by+cell*i, bx-cell*(eH-1-tab), by+cell*i);
					if(elems[eN].cat1[i-1] != -1){
						paintStringVer(g, bx-cell*(eH-tab), by+cell*st, cell, elems[eN].catLabels1[cN], i-st);
						st = -1;
					}
				}
			}
			//末端
			if(elems[eN].cat1[itemNum-1] != -1){
				paintStringVer(g, bx-cell*(eH-tab), by+cell*st, cell, elems[eN].catLabels1[cN], itemNum-st);
			}
			tab++;
		}
		//第2カテゴリ
		if(elems[eN].cat2 != null){
			int st = -1, cN = -1;	//文字開始点・カテゴリ番号
			//最初
			if(elems[eN].cat2[0] != -1){
				if(elems[eN].cat1[0] == -1) g.drawLine(bx-cell*(eH-tab), by, bx-cell*(eH-tab), by+cell);
				g.drawLine(bx-cell*(eH-1-tab), by, bx-cell*(eH-1-tab), by+cell);
				st = 0;
				cN++;
			}
			//途中
			for(int i = 1; i < itemNum; i++){
				if(elems[eN].cat2[i] != -1){
					if(elems[eN].cat1[i] == -1) g.drawLine(bx-cell*(eH-tab), by+cell*i, bx-cell*(eH-tab), by+cell*(i+1));
					g.drawLine(bx-cell*(eH-1-tab), by+cell*i, bx-cell*(eH-1-tab), by+cell*(i+1));
					if(elems[eN].cat2[i] != elems[eN].cat2[i-1]){
						g.drawLine(bx-cell*(eH-tab), by+cell*i, bx-cell*(eH-1-tab), by+cell*i);
						if(st != -1) paintStringVer(g, bx-cell*(eH-tab), by+cell*st, cell, elems[eN].catLabels2[cN], i-st);
						st = i;
						cN++;
					}
				}else{
					g.drawLine(bx-cell*(eH-tab), by+cell*i, bx-cell*(eH-1-tab), by+cell*i);
					if(elems[eN].cat2[i-1] != -1){
						paintStringVer(g, bx-cell*(eH-tab), by+cell*st, cell, elems[eN].catLabels2[cN], i-st);
						st = -1;
					}
				}
			}
			//末端
			if(elems[eN].cat2[itemNum-1] != -1){
				paintStringVer(g, bx-cell*(eH-tab), by+cell*st, cell, elems[eN].catLabels2[cN], itemNum-st);
			}
			tab++;
		}

		for(int i = 0; i < itemNum; i++){
			//通常表データ
			String str = elems[eN].getItem(i,MRElement.ITEM_EDIT_ELEM);
			//種別・追加項目表
			if(typeExp != null){
				if(elems[eN].itemNameEdit != null){
					g.setColor(Color.LIGHT_GRAY);
					// Names are right-aligned one cell short of bx, leaving room for the type
					// letter, with the grey shadow offset by one pixel.
					g.drawString(str,bx-getStrSize(str,g)-1-cell-1,by+cell*(1+i)-3-1);
					g.setColor(Color.BLACK);
				}
				g.drawString(str,bx-getStrSize(str,g)-1-cell,by+cell*(1+i)-3);
				if(elems[eN].type[i] != NO_DATA) g.drawString(
						typeWords[elems[eN].type[i]].substring(0,1),bx-cell+3,by+cell*(1+i)-3);
			}else{
				if(elems[eN].itemNameEdit != null){
					g.setColor(Color.LIGHT_GRAY);
					g.drawString(str,bx-getStrSize(str,g)-1-1,by+cell*(1+i)-3-1);
					g.setColor(Color.BLACK);
				}
				g.drawString(str,bx-getStrSize(str,g)-1,by+cell*(1+i)-3);
			}
			g.drawLine(bx-cell*(eH-tab), by+cell*(1+i), bx, by+cell*(1+i));
		}
	}

	/**
	 * Fits str into wd cells. When it is too wide, the font size becomes wWd divided by the rough
	 * character count wStr/fS; for example, cell 20, wd 2 and a 70-pixel string give 40/(70/14) =
	 * 8. Afterwards the font is reset to a plain fS rather than to the previous font.
	 */
	private void paintStringHor(Graphics g, int bx, int by, int cell, String str, int wd){
		int fS = cell-6, wWd = cell*wd, wStr = getStrSize(str,g);
		//幅が足りない場合
		if(wWd < wStr){
			//フォントサイズの調整
			g.setFont(new Font(null,Font.PLAIN,wWd/(wStr/fS)));
			g.drawString(str,bx,by-3);
			g.setFont(new Font(null,Font.PLAIN,fS));
		}
		//足りる場合(中央寄せ)
		else{
			// When the string fits, it is centred in the space.
			int mrg = (wWd - wStr)/2;
			g.drawString(str,bx+mrg,by-3);
		}
	}

	private void paintStringVer(Graphics g, int bx, int by, int cell, String str, int wd){
		str = convStrVer(str);
		// Each character takes one cell-6 step down. When the space is too short, the size becomes
		// wWd divided by the character count; for example, 40 pixels for 5 characters gives 8.
		int wWd = cell*wd, wStr = (cell-6)*str.length(), fS;
		//幅が足りない場合
		if(wWd < wStr){
			//フォントサイズの調整
			fS = wWd/str.length();
			g.setFont(new Font(null,Font.PLAIN,fS));
			for(int s = 0; s < str.length(); s++){
				g.drawString(str.substring(s,s+1),bx+3,by+fS*(s+1));
			}
			g.setFont(new Font(null,Font.PLAIN,cell-6));
		}
		//足りる場合(中央寄せ)
		else{
			int mrg = (wWd - wStr)/2;
			for(int s = 0; s < str.length(); s++){
				g.drawString(str.substring(s,s+1),bx+3,by+mrg+(cell-6)*(s+1));
			}
		}
	}

	/**文字列の描画幅*/
	static public int getStrSize(String str, Graphics g){
		// Measured in pixels under g's current font, so the result changes after setFont.
		FontMetrics fm = g.getFontMetrics();
		return fm.stringWidth(str);
	}

	/**文字列縦変換*/
	private static String convStrVer(String str){
		// Maps characters to forms suited to stacking one per line: digits to kanji numerals,
		// dashes and tildes to vertical strokes, brackets to vertical presentation forms, and
		// ASCII letters to full-width. Characters not listed pass through unchanged.
		String ret = "";
		//数字
		ret = str.replace('0', '〇');
		ret = ret.replace('1', '一');
		ret = ret.replace('2', '二');
		ret = ret.replace('3', '三');
		ret = ret.replace('4', '四');
		ret = ret.replace('5', '五');
		ret = ret.replace('6', '六');
		ret = ret.replace('7', '七');
		ret = ret.replace('8', '八');
		ret = ret.replace('9', '九');
		//記号
		ret = ret.replace('～', '≀');
		ret = ret.replace('~', '≀');
		ret = ret.replace('ー', '︱');
		ret = ret.replace('－', '︱');
		ret = ret.replace('―', '︱');
		ret = ret.replace('-', '︲');
		//括弧
		ret = ret.replace('（', '︵');
		ret = ret.replace('(', '︵');
		ret = ret.replace('）', '︶');
		ret = ret.replace(')', '︶');
		ret = ret.replace('{', '︷');
		ret = ret.replace('｛', '︷');
		ret = ret.replace('}', '︸');
		ret = ret.replace('｝', '︸');
		ret = ret.replace('【','︻');
		ret = ret.replace('】','︼');
		ret = ret.replace('《','︽');
		ret = ret.replace('》','︾');
		ret = ret.replace('〈','︿');
		ret = ret.replace('〉','﹀');
		ret = ret.replace('「','﹁');
		ret = ret.replace('」','﹂');
		ret = ret.replace('『','﹃');
		ret = ret.replace('』','﹄');
		//ローマ字
		ret = ret.replace('A', 'Ａ');
		ret = ret.replace('B', 'Ｂ');
		ret = ret.replace('C', 'Ｃ');
		ret = ret.replace('D', 'Ｄ');
		ret = ret.replace('E', 'Ｅ');
		ret = ret.replace('F', 'Ｆ');
		ret = ret.replace('G', 'Ｇ');
		ret = ret.replace('H', 'Ｈ');
		ret = ret.replace('I', 'I');
		ret = ret.replace('J', 'Ｊ');
		ret = ret.replace('K', 'Ｋ');
		ret = ret.replace('L', 'Ｌ');
		ret = ret.replace('M', 'Ｍ');
		ret = ret.replace('N', 'Ｎ');
		ret = ret.replace('O', 'Ｏ');
		ret = ret.replace('P', 'Ｐ');
		ret = ret.replace('Q', 'Ｑ');
		ret = ret.replace('R', 'Ｒ');
		ret = ret.replace('S', 'Ｓ');
		ret = ret.replace('T', 'Ｔ');
		ret = ret.replace('U', 'Ｕ');
		ret = ret.replace('V', 'Ｖ');
		ret = ret.replace('W', 'Ｗ');
		ret = ret.replace('X', 'Ｘ');
		ret = ret.replace('Y', 'Ｙ');
		ret = ret.replace('Z', 'Ｚ');
		ret = ret.replace('a', 'ａ');
		ret = ret.replace('b', 'ｂ');
		ret = ret.replace('c', 'ｃ');
		ret = ret.replace('d', 'ｄ');
		ret = ret.replace('e', 'ｅ');
		ret = ret.replace('f', 'f');
		ret = ret.replace('g', 'ｇ');
		ret = ret.replace('h', 'ｈ');
		ret = ret.replace('i', 'ｉ');
		ret = ret.replace('j', 'ｊ');
		ret = ret.replace('k', 'ｋ');
		ret = ret.replace('l', 'ｌ');
		ret = ret.replace('m', 'ｍ');
		ret = ret.replace('n', 'ｎ');
		ret = ret.replace('o', 'ｏ');
		ret = ret.replace('p', 'ｐ');
		ret = ret.replace('q', 'ｑ');
		ret = ret.replace('r', 'ｒ');
		ret = ret.replace('s', 'ｓ');
		ret = ret.replace('t', 'ｔ');
		ret = ret.replace('u', 'ｕ');
		ret = ret.replace('v', 'ｖ');
		ret = ret.replace('w', 'ｗ');
		ret = ret.replace('x', 'ｘ');
		ret = ret.replace('y', 'ｙ');
		ret = ret.replace('z', 'ｚ');

		return ret;
	}

	/**要素表回答表：描画しょり横*/
	public void paintElemAnsHor(Graphics g, int bx, int by, int cell, int eN){
		//上に何も出ない
		if(typeExp == null && elems[eN].itemNameEdit == null) return;

		// Draws the answer-side item names in the same layout as paintElementHor. Type letters
		// come from the answer table through getTypeAnswer rather than from the element's own type
		// array. Nothing is drawn when there are neither types nor an extra item list.
		int fntS = cell-6;
		for(int i = 0; i < itemNum; i++){
			String str = convStrVer(elems[eN].getItem(i,MRElement.ITEM_EDIT_ANS));
			int mrg = fntS * str.length()+2;
			//種別があれば先頭文字のみ表示(解答)
			if(typeExp != null){
				mrg += cell;
				//データあれば
				if(getTypeAnswer(eN, i) != NO_DATA){
					g.drawString(typeWords[getTypeAnswer(eN, i)].substring(0,1),bx+cell*i+3,by-3);
				}
			}
			// Names appear only when there is an extra item list; otherwise only type letters are
			// drawn.
			if(elems[eN].itemNameEdit != null) for(int s = 0; s < str.length(); s++){
				mrg -= fntS;
				g.drawString(str.substring(s,s+1),bx+cell*i+3,by-mrg);
			}
		}
	}

	/**要素表回答表：描画しょり縦*/
	public void paintElemAnsVer(Graphics g, int bx, int by, int cell, int eN){
		// Vertical counterpart, returning early under the same condition.
		if(typeExp == null && elems[eN].itemNameEdit == null) return;

		for(int i = 0; i < itemNum; i++){
			//種別・追加項目表
			if(typeExp != null){
				String str;
				if(elems[eN].itemNameEdit != null){
					str = elems[eN].getItem(i,MRElement.ITEM_EDIT_ANS);
					g.drawString(str,bx-getStrSize(str,g)-1-cell,by+cell*(1+i)-3);
				}
				if(getTypeAnswer(eN, i) != NO_DATA) g.drawString(
						typeWords[getTypeAnswer(eN, i)].substring(0,1),
						bx-cell+3, by+cell*(1+i)-3);
			}else{
				if(elems[eN].itemNameEdit != null){
					String str = elems[eN].getItem(i,MRElement.ITEM_EDIT_ANS);
					g.drawString(str,bx-getStrSize(str,g)-1,by+cell*(1+i)-3);
				}
			}
		}

	}

	/**データ読み込み*/
	public String setLoadString(String[] ld){
		// Returns null on success or a short code naming the failed check. Fields are assigned
		// only after every check passes, so a failed load leaves the current puzzle unchanged.
		if(ld == null || ld.length <= 0) return "(line 0)";

		//要素・項目数確認
		String[] sp = ld[0].split(",");
		if(sp.length != 2) return "(element item num)";
		int tmpElemNum,tmpItemNum;
		try{
			tmpElemNum = Integer.parseInt(sp[0]);
			tmpItemNum = Integer.parseInt(sp[1]);
		}catch(NumberFormatException nfe){
			return "(element item convert)";
		}
		// The layout is 3 header lines, 10 lines per element, itemNum mark lines per element after
		// the first, then itemNum answer lines: 3 + (10 + itemNum) × elements in all. For example,
		// 4 elements of 5 items need 63 lines.
		if(ld.length != 3 + (10 + tmpItemNum)*tmpElemNum) return "(line all)";

		//種別名呼び出し
		String tmpTypeExp;
		String[] tmpTypeWords;
		sp = ld[2].split(",");
		if(sp.length <= 0) return "(type)";
		if(sp.length != 1){
			tmpTypeWords = new String[sp.length];
			for(int w = 0; w < sp.length; w++){
				tmpTypeWords[w] = sp[w];
			}
			sp = ld[1].split(",");
			if(sp.length != 1) return "(type exp)";
			tmpTypeExp = sp[0];
		}else{
			tmpTypeExp = null;
			tmpTypeWords = null;
		}

		//要素データ読み込み
		MRElement[] tmpElems = new MRElement[tmpElemNum];
		String erMsg;
		for(int e = 0; e < tmpElemNum; e++){
			tmpElems[e] = new MRElement(e,tmpItemNum,tmpTypeExp);
			erMsg = tmpElems[e].setConstAndInconstLoadString(ld,3+10*e);
			if(erMsg != null) return erMsg;
		}

		//マッチング表データ読み込み
		for(int e = 1; e < tmpElemNum; e++){
			// Marks for element e follow all the element blocks, itemNum lines each, starting with
			// element 1.
			erMsg = tmpElems[e].setMarkLoadString(ld,3+10*tmpElemNum+tmpItemNum*(e-1));
			if(erMsg != null) return erMsg;
		}

		//解答表データ
		int[][] tmpAnsTable = new int[tmpItemNum][tmpElemNum-1];
		int[] tmpAnsTableType;
		if(tmpTypeExp == null) tmpAnsTableType = null;
		else tmpAnsTableType = new int[tmpItemNum];
		for(int i = 0; i < tmpItemNum; i++){
			// Each answer line has elemNum fields: one per non-zero element, then the type or a
			// placeholder.
			sp = ld[3+10*tmpElemNum+tmpItemNum*(tmpElemNum-1)+i].split(",");
			if(sp.length != tmpElemNum) return "(line ans)";
			for(int e = 1; e < tmpElemNum; e++){
				try{
					int a = Integer.parseInt(sp[e-1]);
					// Accepts values from NO_DATA through itemNum-1.
					if(a < NO_DATA || a >= tmpItemNum) return "(ans)";
					tmpAnsTable[i][e-1] = a;
				}catch(NumberFormatException nfe){
					return "(ans convert)";
				}
			}
			// The last field is parsed only when types exist; otherwise its content is ignored.
			if(tmpTypeExp != null){
				try{
					int a = Integer.parseInt(sp[tmpElemNum-1]);
					if(a < NO_DATA || a >= tmpTypeWords.length) return "(ans type)";
					tmpAnsTableType[i] = a;
				}catch(NumberFormatException nfe){
					return "(ans type convert)";
				}
			}
		}

		//代入
		elemNum = tmpElemNum;
		itemNum = tmpItemNum;
		typeExp = tmpTypeExp;
		typeWords = tmpTypeWords;
		elems = tmpElems;
		ansTable = tmpAnsTable;
		ansTableType = tmpAnsTableType;

		//-----エラーチェック-----
		detectErrorAll();

		return null;
	}

	/**解答・保存データ作成
	 * @param solFlag:solution(TRUE)/data(FALSE)の切り替え
	 * @return 文字列全体*/
	public String getSaveString(boolean solFlag){
		// Writes the layout that setLoadString reads, with "n" for the missing type lines and type
		// fields. solFlag is passed on to each element's variable and mark data.
		String BR = System.getProperty("line.separator"), CM = ",", ND = "n";
		StringBuilder ret = new StringBuilder();
		ret.append(elemNum).append(CM).append(itemNum).append(BR);
		if(typeExp != null){
			ret.append(typeExp).append(BR);
			ret.append(typeWords[0]);
			for(int w = 1; w < typeWords.length; w++) ret.append(CM).append(typeWords[w]);
			ret.append(BR);
		}else{
			ret.append(ND).append(BR);
			ret.append(ND).append(BR);
		}

		//「要素データ」
		for(int e = 0; e < elemNum; e++){
			ret.append(elems[e].getConstantSaveString());
			ret.append(elems[e].getInconstantSaveString(solFlag));
		}

		//「マッチング表データ」
		for(int e = 1; e < elemNum; e++){
			ret.append(elems[e].getMarkSaveString(solFlag));
		}

		//「解答表データ」
		for(int i = 0; i < itemNum; i++){
			// ansTable[i][0] is element 1's column, so at least two elements are assumed.
			ret.append(ansTable[i][0]);
			for(int e = 2; e < elemNum; e++){
				ret.append(CM).append(ansTable[i][e-1]);
			}
			if(typeExp == null) ret.append(CM).append(ND);
			else ret.append(CM).append(ansTableType[i]);
			ret.append(BR);
		}

		return ret.toString();
	}

	/**問題(解答)システムにおいて保持項目を解答部分に再設定*/
	public String setSolutionString(String[] solStr){
		// Expects two variable-data lines per element plus itemNum mark lines per element after
		// the first: 2 × 4 + 5 × 3 = 23 for 4 elements of 5 items. Elements are written in place,
		// so a failure part way leaves the earlier elements already updated. This method itself
		// leaves ansTable and errors untouched.
		if(solStr.length != 2 * elemNum + itemNum * (elemNum - 1)) return "(line solution)";

		//通常・追加項目データ読み込み
		String erMsg;
		for(int e = 0; e < elemNum; e++){
			erMsg = elems[e].setInconstantLoadString(solStr,2*e);
			if(erMsg != null) return erMsg;
		}

		//マッチング表データ読み込み
		for(int e = 1; e < elemNum; e++){
			erMsg = elems[e].setMarkLoadString(solStr,2*elemNum+itemNum*(e-1));
			if(erMsg != null) return erMsg;
		}

		return null;
	}
	/**問題(解答)システムにおいて保持項目を解答データ文字列として取得*/
	public String getSolutionString(){
		// Produces the layout that setSolutionString reads, always with the solution flag set.
		StringBuilder ret = new StringBuilder();

		//通常・追加項目データ書き出し
		for(int e = 0; e < elemNum; e++){
			ret.append(elems[e].getInconstantSaveString(true));
		}

		//マッチング表データ書き出し
		for(int e = 1; e < elemNum; e++){
			ret.append(elems[e].getMarkSaveString(true));
		}

		return ret.toString();
	}

}
