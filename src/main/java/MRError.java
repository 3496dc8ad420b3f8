/**
 * Holds one mistake or contradiction found in a puzzle, tagged by type; which fields are
 * meaningful depends on the constructor used. The four-int constructor records mark errors between
 * two elements, the boolean[] constructor records answer errors, and the six-int constructor
 * records chain contradictions of types 3 to 6. checkVer decides which element of a pair is
 * treated as vertical. The agree methods let callers test whether an error matches a part, cell or
 * element, or belongs to a category. CONTRADICTION and CONTRA_ANS_MARK share the value 3, so
 * agreeContradiction matches every chain type.
 */
public class MRError {

	//type番号
	final static int ER_CIRCLE_OVERLAP = 0;	//印間違い（◯重複）
	final static int ER_CIRCLE_NONE = 1;	//印間違い（未設定）
	final static int ER_ANSWER_OVERLAP = 2;	//答え間違い

	//type番号（連鎖専用）
	final static int CONTRADICTION = 3;		//矛盾
	final static int CONTRA_ANS_MARK = 3;	//（) 答え矛盾(印変更による）
	final static int CONTRA_ANS_TYPE = 4;	//（^）答え矛盾（答え変更による）
	final static int CONTRA_MTR_MARK = 5;	//（＃）マトリクス矛盾（印変更による）
	final static int CONTRA_MTR_TYPE = 6;	//（＊）マトリクス矛盾（答え変更による）

	int type;
	//間違い情報
	int elemVer;	//(type 0,1) 縦要素
	int itemVer;	//(type 0,1) 縦項目
	int elemHor;	//(type 0,1) 横要素
	int itemHor;	//(type 0,1) 横項目
	//間違い情報2
	int ansElem;	//(type 2) 要素
	boolean[] ansItems;	//(type 2) 項目
	//発端情報
	int elemSV;		//(type 3,4,5,6) 縦要素・答え（要素）
	int itemSV;		//(type 3,4,5,6) 縦項目・答え（項目）
	int elemLH;		//(type 3,4,5,6) 横要素・答え（項目）
	int itemLH;		//(type 3,4,5,6) 横項目（type 3,4）　値0or1（type 5,6、上下関係のみのとき）　横上下指定（1なら上に0なら下）（type 5,6、項目指定があるとき）
	int elemT;		//(type 3,4,5,6) Tree要素（横を固定したときの縦要素）


	//マークエラー用コンストラクタ
	public MRError(int t, int v1, int v2, int v3) {
		type = t;
		// For example, v1=0 and v2=2 give elemVer 0, elemHor 2 and itemHor v3. v1=1 and v2=3 give
		// elemVer 3, itemVer v3 and elemHor 1. A -1 in itemVer or itemHor shows which side the
		// item belongs to.
		if (checkVer(v1, v2)) {
			elemVer = v1;
			itemVer = -1;
			elemHor = v2;
			itemHor = v3;
		}
		else {
			elemVer = v2;
			itemVer = v3;
			elemHor = v1;
			itemHor = -1;
		}
	}

	//答えエラー用コンストラクタ
	public MRError(int t, int e, boolean[] f) {
		type = t;
		ansElem = e;
		ansItems = f;
	}

	//連鎖エラー用コンストラクタ	t:(3,4,5,6)
	//		(3,4)発端要素,発端項目,発端Tree,発端行,Tree要素
	//		(5,6)発端要素,発端項目,発端Tree,現要素,項目またはTree
	//		型内情報(elemSV, itemSV, elemLH, itemLH, elemT)
	public MRError(int t, int element1, int item1, int element2, int item2, int eT) {

		type = t;

		// For any other type, every field except type keeps its default of 0.
		switch (type) {
		case MRError.CONTRA_ANS_MARK :
		case MRError.CONTRA_ANS_TYPE :
			elemSV = element1;
			itemSV = item1;
			elemLH = element2;
			itemLH = item2;
			elemT = eT;
			break;
		case MRError.CONTRA_MTR_MARK :
			// Each element is compared with eT. When both fall on the same side, elemLH or elemSV
			// is set to -1 and the second pair is stored in elemVer/itemVer or elemHor/itemHor
			// instead.
			if (checkVer(element1, eT)) {
				elemSV = element1;
				itemSV = item1;
				if (checkVer(element2, eT)) {
					elemLH = -1;
					elemVer = element2;
					itemVer = item2;
				}
				else {
					elemLH = element2;
					itemLH = item2;
				}
			}
			else {
				elemLH = element1;
				itemLH = item1;
				if (checkVer(element2, eT)) {
					elemSV = element2;
					itemSV = item2;
				}
				else {
					elemSV = -1;
					elemHor = element2;
					itemHor = item2;
				}
			}
			elemT = eT;
			break;
		case MRError.CONTRA_MTR_TYPE :
			if (checkVer(element1, element2)) {
				elemSV = element1;
				itemSV = item1;
				elemLH = element2;
				itemLH = item2;
			}
			else {
				elemSV = element2;
				itemSV = item2;
				elemLH = element1;
				itemLH = item1;
			}
			elemT = eT;
			break;
		}
	}

	/**
	 * Returns true when eB is 0, false when only eT is 0, and otherwise whether eB > eT. For
	 * example, (0,0) gives true, (2,0) false, (3,1) true and (1,3) false.
	 */
	private static boolean checkVer(int eB, int eT) {
		if (eB == 0) return true;
		if (eT == 0) return false;

		if (eB > eT) return true;
		return false;
	}

	/*---ここから間違い一致判定用メソッド---*/

	public boolean agreeMarkErrorPart(int ver, int hor) {
		if (type != ER_CIRCLE_OVERLAP && type != ER_CIRCLE_NONE) return false;
		// A hor of 0 is matched against elemVer 0 with elemHor ver, because the constructor always
		// puts element 0 on the vertical side.
		if (hor == 0) {
			if (elemVer == 0 && elemHor == ver) return true;
			return false;
		}
		else if (elemVer == ver && elemHor == hor) return true;
		return false;
	}

	public boolean agreeMarkErrorCell(int ver, int veI, int hor, int horI) {
		if (type != ER_CIRCLE_OVERLAP && type != ER_CIRCLE_NONE) return false;
		if (hor == 0) {
			if (elemVer == 0 && elemHor == ver) {
				// An itemVer of -1 means the item was stored in itemHor.
				if (itemVer == -1) {
					if (veI == itemHor) return true;
				}
				else {
					if (horI == itemVer) return true;
				}
			}
		}
		else {
			if (elemVer == ver && elemHor == hor) {
				if (itemVer == -1) {
					if (horI == itemHor) return true;
				}
				else {
					if (veI == itemVer) return true;
				}
			}
		}
		return false;
	}

	public boolean agreeAnswerErrorPart(int elem) {	//要素指定
		if (type == ER_ANSWER_OVERLAP
				&& ansElem == elem	) return true;
		return false;
	}

	public boolean agreeMarkError() {
		if (type != ER_CIRCLE_OVERLAP && type != ER_CIRCLE_NONE) return false;
		return true;
	}

	public boolean agreeAnswerError() {
		if (type == ER_ANSWER_OVERLAP) return true;
		return false;
	}

	public boolean agreeMatrixContradiction() {
		if (type != CONTRA_MTR_MARK && type != CONTRA_MTR_TYPE) return false;
		return true;
	}

	public boolean agreeAnswerContradiction() {
		if (type != CONTRA_ANS_MARK && type != CONTRA_ANS_TYPE) return false;
		return true;
	}

	public boolean agreeContradiction() {
		if (type >= CONTRADICTION) return true;
		return false;
	}
}
