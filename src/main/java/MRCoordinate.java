/**
 * 盤の座標とエレメント・項目の対応を管理するクラス
 * 上辺には要素1..elemNum-1を左から、左辺には要素0、続いて要素elemNum-1..2を上から並べる
 */
public class MRCoordinate {

	// 対応を求めるパズルのデータ
	MRData data;

	// 辺の文字領域の深さ(セル数)と、盤の一辺の長さ(セル数)
	int edgeHeight;
	int edgeWidth;

	// 最後にgetSubstanceで当たった辺 0:上辺 1:左辺
	int dragPos;

	// [要素][項目][0:上辺の列 1:左辺の行] 辺にない場合は-1
	int[][][] sbsToCrd;
	// [0:上辺 1:左辺][列または行] = {要素, 項目}
	int[][][] crdToSbsEdge;
	// [列][行] = {横の要素, 項目, 縦の要素, 項目} 盤の外はnull
	int[][][] crdToSbsCent;

	public MRCoordinate(MRData dat) {
		data = dat;
		edgeHeight = data.getEdgeHeight(MRPanel.DEF_CELL);
		edgeWidth = data.getEdgeWidth();
		dragPos = 0;
		setCoordinate();
	}

	// データに合わせて対応表を作りなおす
	public void setCoordinate() {
		int eNum = data.elemNum;
		int iNum = data.itemNum;
		sbsToCrd = new int[eNum][iNum][2];
		crdToSbsEdge = new int[2][edgeWidth][];
		crdToSbsCent = new int[edgeWidth][edgeWidth][];

		for(int e = 0; e < eNum; e++) {
			// 上辺の位置 要素0は上辺にない
			int x = (e == 0) ? -1 : (e - 1) * iNum;
			// 左辺の位置 要素1は左辺になく、要素0の下には大きい要素から並ぶ
			int y = (e == 0) ? 0 : (e == 1) ? -1 : (eNum - e) * iNum;
			for(int i = 0; i < iNum; i++) {
				sbsToCrd[e][i][0] = (x == -1) ? -1 : x + i;
				sbsToCrd[e][i][1] = (y == -1) ? -1 : y + i;
				if(x != -1) crdToSbsEdge[0][x + i] = new int[]{e, i};
				if(y != -1) crdToSbsEdge[1][y + i] = new int[]{e, i};
			}
		}
		// 縦の要素が0か、横の要素より大きいところだけが盤のセルになる
		for(int x = 0; x < edgeWidth; x++) {
			for(int y = 0; y < edgeWidth; y++) {
				int[] hor = crdToSbsEdge[0][x];
				int[] ver = crdToSbsEdge[1][y];
				if(ver[0] == 0 || ver[0] > hor[0]) {
					crdToSbsCent[x][y] = new int[]{hor[0], hor[1], ver[0], ver[1]};
				}
			}
		}
	}

	// セル座標に対応する要素を返す 辺の文字領域は負の座標
	// 盤のセルなら長さ4、辺の項目なら長さ2の配列、それ以外はnull
	public int[] getSubstance(int x, int y) {
		if(x >= 0 && x < edgeWidth && y >= 0 && y < edgeWidth) {
			return crdToSbsCent[x][y];
		}
		if(x >= 0 && x < edgeWidth && y < 0 && y >= -edgeHeight) {
			dragPos = 0;
			return crdToSbsEdge[0][x];
		}
		if(y >= 0 && y < edgeWidth && x < 0 && x >= -edgeHeight) {
			dragPos = 1;
			return crdToSbsEdge[1][y];
		}
		return null;
	}
}
