/*
 * Models one element of a circle-and-cross (OX) table: its item names, optional order pair, two
 * optional category groupings with labels, optional per-item types, item titles edited separately
 * for the answer and input screens, and a marks grid against each element with a lower index.
 * addItem and deleteItem resize every per-item array and each marks grid together, then rerun
 * checkSameItem, whose flag decides whether getItem puts category labels before names. setCircle
 * and setCross change one cell and then refresh a caller-owned list of MRError entries through the
 * private detectMarkError methods. The get…SaveString methods write comma-separated lines that the
 * set…LoadString methods parse back. The loaders check every field into temporaries first, so a
 * rejected line leaves the object unchanged.
 */
import java.awt.Component;
import java.util.ArrayList;

/**
 * itemName, itemNameEdit, cat1, cat2, type and both inner dimensions of marks share one item
 * count; the resize methods keep them in step, and the loaders accept only lines with exactly that
 * count. marks[e][iL][iS] holds -1 for an unmarked cell or MRData.MK_CIRCLE / MRData.MK_CROSS; the
 * mark loader accepts only -1 to 1.
 */
public class MRElement extends Component {
  /** 識別用定数 */
  static final int ITEM_EDIT_ANS  = 0;
  /**
   * ITEM_EDIT_ANS (0) and ITEM_EDIT_ELEM (1) are the column indexes into each itemNameEdit row:
   * the answer-screen title and the input-screen title.
   */
  static final int ITEM_EDIT_ELEM = 1;
  static final int ITEM_EDIT_ALL  = 2;

  /** MRPanelインデックス変数値 */
  int elemIndex;

  /** この要素の名前 */
  String  elemName;

  /** 各項目の項目名配列 */
  String[]  itemName;

  /** 各項目のソート順設定 */
  String[]  order;

  /** 各項目のカテゴリ設定1 */
  int[]     cat1;
  /**
   * catLabels1[k] is the text for category number k in cat1, where -1 means the item has no
   * category.
   */
  String[]  catLabels1;

  /** 各項目のカテゴリ設定2 */
  int[]     cat2;
  /**
   * Same pairing as cat1/catLabels1; cat2 values index catLabels2 and -1 means no category.
   */
  String[]  catLabels2;

  /** 各項目のタイトル表示テキスト編集 */
  String[][]  itemNameEdit;

  /** 各項目の種別情報 */
  int[]     type;

  /** マーク情報 */
  int[][][] marks;

  /** 各項目の項目名内容が同一かどうかを示すフラグ */
  boolean   sameItem;

  /**
   * コンストラクタ
   * @param elemIdx 要素オブジェクトインデックス
   * @param iNum 項目数
   * @param typeE 種別表示用要素
   */
  public MRElement( int elemIdx, int iNum,
                    String typeE ) {
    //インデックス値の設定
    elemIndex = elemIdx;

    //要素名の生成・設定
    elemName = "要素" + ( elemIdx + 1 );

    //各項目の項目名のセット
    itemName = new String[ iNum ];
    // Default names are numbered from 1, so iNum 3 gives "項目1", "項目2", "項目3"; addItem uses the
    // same rule for new items.
    for ( int i = 0; i < iNum; i++ )
      itemName[ i ] = "項目" + ( i + 1 );

    //各項目の順序格納配列のnull設定
    order = null;

    //各項目のカテゴリ格納配列のnull設定
    cat1        = null;
    catLabels1  = null;
    cat2        = null;
    catLabels2  = null;

    //各項目のタイトル編集文言格納要素の設定
    formatItemNameEdit( false, iNum );

    //各項目の種別情報格納配列の作成・-1設定
    if ( typeE != null ) {
      //種別が表示される場合は、必要情報を配列に格納
      formatType( iNum );
    } else {
      //種別が表示されない場合はnull
      type = null;
    }

    //マーク格納配列の作成・-1クリア
    marks = new int[ elemIdx ][ iNum ][ iNum ];
    // The first dimension is the element's own index, so element 0 gets an empty marks array and
    // element 2 with 4 items gets two 4×4 grids, one for element 0 and one for element 1, all
    // unmarked.
    for ( int e = 0; e < elemIdx; e++ )
      for ( int iL = 0; iL < iNum; iL++ )
        for ( int iS = 0; iS < iNum; iS++ )
          marks[ e ][ iL ][ iS ] = -1;

    //各項目の項目名内容同一性フラグを初期値:falseとする
    sameItem = false;
  }

  /**
   * 各項目の種別格納配列を再初期化するメソッド
   * @param iNum 項目数
   */
  public void formatType( int iNum ) {
    // -1 means no type chosen yet; checkBlank reports any -1 left here as an unfilled type.
    type = new int[ iNum ];
    for ( int i = 0; i < iNum; i++ ) type[ i ] = -1;
  }

  /**
   * 各項目のタイトル表示テキストの再初期化メソッド
   * @param editable 変更可能な場合はtrue
   * @param iNum 項目数
   */
  public void formatItemNameEdit( boolean editable, int iNum ) {
    // Empty strings mean "not edited": getItem falls back to itemName for them, and checkBlank
    // rejects an empty input-side title. Passing false drops every edit, which also lets
    // checkSameItem look for duplicate names.
    if ( editable ) {
      //変更可能な場合は、設定用配列を作成し空文字設定
      itemNameEdit = new String[ iNum ][ 2 ];
      for ( int i = 0; i < iNum; i++ ) {
        itemNameEdit[ i ][ 0 ] = "";
        itemNameEdit[ i ][ 1 ] = "";
      }
    } else {
      //変更不可能な場合は、nullを設定
      itemNameEdit = null;
    }
  }

  /**
   * 項目数を追加するメソッド(MRFrameから呼び出す)
   * @param iNum 追加後の項目数
   */
  public void addItem( int iNum ) {
    //作業用項目名配列の作成
    String[] tmpItemName = new String[ iNum ];

    //追加後も存在する要素について項目名配列を転記
    for ( int i = 0; i < itemName.length; i++ )
      tmpItemName[ i ] = itemName[ i ];

    //追加される項目については項目名を設定
    for ( int i = itemName.length; i < iNum; i++ )
      tmpItemName[ i ] = "項目" + ( i + 1 );

    //本クラスの項目名配列を、作業用項目名配列に置き換え
    itemName = tmpItemName;

    // Edited titles keep their indexes, and new items get empty edits, so they show their default
    // names until someone edits them.
    if ( itemNameEdit != null ) {
      //項目名編集文言がある場合の処理
      //作業用項目名配列編集文言の作成
      String[][] tmpItemNameEdit = new String[ iNum ][ 2 ];

      //追加後も存在する要素について項目名編集文言配列を転記
      for ( int i = 0; i < itemNameEdit.length; i++ ) {
        tmpItemNameEdit[ i ][ 0 ] = itemNameEdit[ i ][ 0 ];
        tmpItemNameEdit[ i ][ 1 ] = itemNameEdit[ i ][ 1 ];
      }

      //追加される項目については項目名編集文言を空文字設定
      for ( int i = itemNameEdit.length; i < iNum; i++ ) {
        tmpItemNameEdit[ i ][ 0 ] = "";
        tmpItemNameEdit[ i ][ 1 ] = "";
      }

      //本クラスの項目名編集文言配列を、作業用項目名編集文言配列に置き換え
      itemNameEdit = tmpItemNameEdit;
    }

    //各項目のカテゴリ情報についても追加された項目数分追加
    if ( cat1 != null ) {
      //カテゴリ配列の作成
      int[] tmpCat1 = new int[ iNum ];
      //追加後も存在する項目のカテゴリ配列を転記
      for ( int i = 0; i < cat1.length; i++ )
        tmpCat1[ i ] = cat1[ i ];
      //追加される項目のカテゴリ=-1を設定
      for ( int i = cat1.length; i < iNum; i++ )
        tmpCat1[ i ] = -1;
      //本クラスの項目カテゴリ配列を、作業用項目カテゴリ配列に置き換え
      cat1 = tmpCat1;
    }

    //各項目のカテゴリ情報についても追加された項目数分追加
    if ( cat2 != null ) {
      //カテゴリ配列の作成
      int[] tmpCat2 = new int[ iNum ];
      //追加後も存在する項目のカテゴリ配列を転記
      for ( int i = 0; i < cat2.length; i++ )
        tmpCat2[ i ] = cat2[ i ];
      //追加される項目のカテゴリ=-1を設定
      for ( int i = cat2.length; i < iNum; i++ )
        tmpCat2[ i ] = -1;
      //本クラスの項目カテゴリ配列を、作業用項目カテゴリ配列に置き換え
      cat2 = tmpCat2;
    }

    // New items get type -1, which checkBlank will flag until a type is set.
    if ( type != null ) {
      //種別表示要素がある場合には、その配列の拡張も必要

      //作業用各項目種別配列を作成
      int[] tmpType = new int[ iNum ];

      //追加後も存在する位置に関しては、そのまま種別情報を転記
      for ( int i = 0; i < type.length; i++ )
        tmpType[ i ] = type[ i ];

      //追加された位置については、種別に-1で設定
      for ( int i = type.length; i < iNum; i++ )
        tmpType[ i ] = -1;

      //本クラスの種別用配列を作業用配列と差し替え
      type = tmpType;
    }

    //作業用マーク用配列を作成
    int[][][] tmpMarks = new int[ elemIndex ][ iNum ][ iNum ];

    // marks[0] gives the old size because every element's grid is the same square. The loops do
    // not run when elemIndex is 0, so that read is never reached then. Example: growing from 3 to
    // 4 items copies each old 3×3 block into the top-left, sets column 3 of rows 0 to 2 to -1, and
    // sets all of row 3 to -1.
    for ( int eI = 0; eI < elemIndex; eI++ ) {
      for ( int iL = 0; iL < marks[ 0 ].length; iL++ ) {
        for ( int iS = 0; iS < marks[ 0 ][ 0 ].length; iS++ ) {
          //追加後も存在する要素に関しては、その内容をそのまま転記
          tmpMarks[ eI ][ iL ][ iS ] = marks[ eI ][ iL ][ iS ];
        }
        // Cells in new columns of the existing rows start unmarked.
        for ( int iS = marks[ 0 ][ 0 ].length; iS < iNum; iS++ ) {
          //追加された要素に関しては、マーク-1で設定
          tmpMarks[ eI ][ iL ][ iS ] = -1;
        }
      }
      // Rows for new items start entirely unmarked.
      for ( int iL = marks[ 0 ].length; iL < iNum; iL++ ) {
        for ( int iS = 0; iS < iNum; iS++ ) {
          //追加された要素に関しては、マーク-1で設定
          tmpMarks[ eI ][ iL ][ iS ] = -1;
        }
      }
    }

    //本クラスのマーク情報用配列を、作業用配列と差し替え
    marks = tmpMarks;

    //項目名に同名が存在するかのチェックを行う
    checkSameItem( );
  }

  /**
   * 項目数を削減するメソッド(MRFrameから呼び出す)
   * @param iNum 削減後の項目数
   */
  public void deleteItem( int iNum ) {
    //作業用項目名配列の作成(削減後項目数サイズ)
    String[] tmpItemName = new String[ iNum ];

    //削減後項目数分の項目名を転記
    for ( int i = 0; i < iNum; i++ )
      tmpItemName[ i ] = itemName[ i ];

    //本クラスの項目名配列を、作業用項目名配列と差し替え
    itemName = tmpItemName;

    // Shrinking keeps the first iNum items and drops the items after them.
    if ( itemNameEdit != null ) {
      //項目名編集文言が存在する場合の処理

      //作業用文言編集配列の作成(削減後項目数サイズ)
      String[][] tmpItemNameEdit = new String[ iNum ][ 2 ];
      //削減後項目数分の文言編集について転記
      for ( int i = 0; i < iNum; i++ ) {
        tmpItemNameEdit[ i ][ 0 ] = itemNameEdit[ i ][ 0 ];
        tmpItemNameEdit[ i ][ 1 ] = itemNameEdit[ i ][ 1 ];
      }
      //本クラスの文言編集配列を、作業用文言編集配列と差し替え
      itemNameEdit = tmpItemNameEdit;
    }

    // The removed items are scanned to find the smallest category number that loses all its items,
    // or all but one. Labels from that number up are cut, and a category left with one item is
    // dropped. Example: cat1 {0,0,1,1,2,2} with three labels and iNum 3. Going back from index 5,
    // the change from 2 to 1 at index 3 sets delLblIdx to 2. Then the first removed item's
    // category 1 matches cat1[2], but cat1[1] is 0, so delLblIdx becomes 1 and singleF is set. The
    // result is cat1 {0,0,-1} with one label.
    if ( cat1 != null ) {
      //カテゴリを持っているオブジェクトの場合
      //削除される項目に伴って不要になるカテゴリラベルを求める

      //削除対象ラベルの最小番号(初期値はラベル数=削除なし)
      int delLblIdx = catLabels1.length;
      //残る最終項目のカテゴリを-1にクリアする必要があるかのフラグ
      boolean singleF = false;
      //各項目のカテゴリ確認するための前回カテゴリの初期値
      int preC = -1;
      // The walk runs backwards over the removed items only. When the category changes at i and
      // the previous one was not -1, that previous category's run starts at i+1 or later, so all
      // of its items are being removed.
      for ( int i = cat1.length - 1; i >= iNum; i--) {
        int nowC = cat1[ i ];
        if ( nowC != preC ) {
          //今回のカテゴリと前回のカテゴリが異なる場合
          if ( preC != -1 ) {
            //前回カテゴリが-1でない場合
            //=前回カテゴリに属する項目はすべて削除される

            //前回カテゴリ値を削除対象ラベル番号とする
            delLblIdx = preC;
          }
        }
        preC = nowC;
      }
      // After the loop preC holds the category of the first removed item (index iNum). Its run may
      // extend into the items that are kept.
      if ( preC != -1 ) {
        //削除される先頭項目のカテゴリが-1でない場合
        if ( cat1[ iNum - 1 ] != preC ) {
          //残る最終項目のカテゴリが異なる場合は、
          //そのカテゴリを削除対象ラベル番号とする
          delLblIdx = preC;
        } else {
          //残る最終項目のカテゴリが等しい場合
          if ( cat1[ iNum - 2 ] != preC ) {
            //その1つ前の項目のカテゴリが異なる場合は、
            //カテゴリに属する項目が1つだけ残ることになるので、
            //そのカテゴリも削除対象とする
            delLblIdx = preC;

            //残る最終項目のカテゴリを-1にクリアする
            singleF = true;
          } else {
            //2つ以上の項目が同一カテゴリで残る場合は何もしない
          }
        }
      }

      // A cut at label 0 leaves no category at all, so both the values and the labels are dropped.
      // getEdgeHeight then stops reserving a row for them.
      if ( delLblIdx == 0 ) {
        //削減実行の結果、カテゴリによる項目の分かれ方がなくなった場合

        //カテゴリ情報に関してnullを設定
        cat1        = null;
        catLabels1  = null;
      } else {
        //削減実行後もカテゴリによる項目の分かれ方が存続する場合の処理

        //作業用カテゴリ情報配列の作成
        int[] tmpCat1 = new int[ iNum ];
        //存続項目分のカテゴリ情報の転記
        for ( int i = 0; i < iNum; i++ )
          tmpCat1[ i ] = cat1[ i ];

        // Clears the single surviving member of the dropped category so that no item points past
        // the cut label array.
        if ( singleF ) {
          //最終インデックスのカテゴリを-1(カテゴリなし)にクリア
          tmpCat1[ iNum - 1 ] = -1;
        }

        //本クラスのカテゴリ情報配列を、作業用カテゴリ情報配列と差し替え
        cat1 = tmpCat1;

        //カテゴリラベル数の削減
        if ( delLblIdx != catLabels1.length ) {
          //カテゴリラベル数が削減される場合
          //作業用配列の作成
          String[] tmpCatLabels1 = new String[ delLblIdx ];

          //カテゴリラベル情報の転記
          for ( int d = 0; d < delLblIdx; d++ )
            tmpCatLabels1[ d ] = catLabels1[ d ];

          //本クラスのカテゴリラベル配列と、作業用カテゴリラベル配列を差し替え
          catLabels1 = tmpCatLabels1;
        }
      }
    }
    // Same label-pruning scheme as for cat1, applied to the second grouping.
    if ( cat2 != null ) {
      //カテゴリを持っているオブジェクトの場合
      //削除される項目に伴って不要になるカテゴリラベルを求める

      //削除対象ラベルの最小番号(初期値はラベル数=削除なし)
      int delLblIdx = catLabels2.length;
      //残る最終項目のカテゴリを-1にクリアする必要があるかのフラグ
      boolean singleF = false;
      //各項目のカテゴリ確認するための前回カテゴリの初期値
      int preC = -1;
      for ( int i = cat2.length - 1; i >= iNum; i--) {
        int nowC = cat2[ i ];
        if ( nowC != preC ) {
          //今回のカテゴリと前回のカテゴリが異なる場合
          if ( preC != -1 ) {
            //前回カテゴリが-1でない場合
            //=前回カテゴリに属する項目はすべて削除される

            //前回カテゴリ値を削除対象ラベル番号とする
            delLblIdx = preC;
          }
        }
        preC = nowC;
      }
      if ( preC != -1 ) {
        //削除される先頭項目のカテゴリが-1でない場合
        if ( cat2[ iNum - 1 ] != preC ) {
          //残る最終項目のカテゴリが異なる場合は、
          //そのカテゴリを削除対象ラベル番号とする
          delLblIdx = preC;
        } else {
          //残る最終項目のカテゴリが等しい場合
          if ( cat2[ iNum - 2 ] != preC ) {
            //その1つ前の項目のカテゴリが異なる場合は、
            //カテゴリに属する項目が1つだけ残ることになるので、
            //そのカテゴリも削除対象とする
            delLblIdx = preC;

            //残る最終項目のカテゴリを-1にクリアする
            singleF = true;
          } else {
            //2つ以上の項目が同一カテゴリで残る場合は何もしない
          }
        }
      }

      if ( delLblIdx == 0 ) {
        //削減実行の結果、カテゴリによる項目の分かれ方がなくなった場合

        //カテゴリ情報に関してnullを設定
        cat2        = null;
        catLabels2  = null;
      } else {
        //削減実行後もカテゴリによる項目の分かれ方が存続する場合の処理

        //作業用カテゴリ情報配列の作成
        int[] tmpCat2 = new int[ iNum ];
        //存続項目分のカテゴリ情報の転記
        for ( int i = 0; i < iNum; i++ )
          tmpCat2[ i ] = cat2[ i ];

        if ( singleF ) {
          //最終インデックスのカテゴリを-1(カテゴリなし)にクリア
          tmpCat2[ iNum - 1 ] = -1;
        }

        //本クラスのカテゴリ情報配列を、作業用カテゴリ情報配列と差し替え
        cat2 = tmpCat2;

        //カテゴリラベル数の削減
        if ( delLblIdx != catLabels2.length ) {
          //カテゴリラベル数が削減される場合
          //作業用配列の作成
          String[] tmpCatLabels2 = new String[ delLblIdx ];

          //カテゴリラベル情報の転記
          for ( int d = 0; d < delLblIdx; d++ )
            tmpCatLabels2[ d ] = catLabels2[ d ];

          //本クラスのカテゴリラベル配列と、作業用カテゴリラベル配列を差し替え
          catLabels2 = tmpCatLabels2;
        }
      }
    }

    // Types of the kept items are copied unchanged.
    if ( type != null ) {
      //種別表示要素がある場合
      //削減項目数分の各種別情報の転記用作業配列の作成
      int[] tmpType = new int[ iNum ];

      //残る位置に関しては、種別情報を転記
      for ( int i = 0; i < iNum; i++ )
        tmpType[ i ] = type[ i ];

      //本クラスの種別用配列を作業用配列と差し替え
      type = tmpType;
    }

    //作業用マーク用配列を作成
    int[][][] tmpMarks = new int[ elemIndex ][ iNum ][ iNum ];

    // Only the top-left iNum×iNum block of each element's grid survives; marks in removed rows and
    // columns are discarded.
    for ( int eI = 0; eI < elemIndex; eI++ ) {
      for ( int iL = 0; iL < iNum; iL++ ) {
        for ( int iS = 0; iS < iNum; iS++ ) {
          //削減後も存在する要素に関しては、その内容をそのまま転記
          tmpMarks[ eI ][ iL ][ iS ] = marks[ eI ][ iL ][ iS ];
        }
      }
    }

    //本クラスのマーク情報用配列を、作業用配列と差し替え
    marks = tmpMarks;

    //項目名に同名が存在するかのチェックを行う
    checkSameItem( );
  }

  /**
   * 要素の表示に必要なセル行数を求めるメソッド
   * @param cell 基準文字サイズ
   * @return 要素の表示に必要なセル行数
   */
  public int getEdgeHeight( int cell ) {
    //要素の最長項目名に必要なセル行数の取得
    int l = getLongestItemNameSize( cell, false, 0 );

    //最低3行として1セルを追加
    int h;
    // Name rows are counted with a floor of 3, plus one, plus one per optional strip. Example: the
    // longest name needs 2 cells and order and cat1 are set, so max(2,3)+1+1+1 = 6.
    h = Math.max( l, 3 ) + 1;
    //各要素のオーダー表示領域分を追加
    if ( order != null  ) h++;
    //各要素のカテゴリ表示領域分を追加
    if ( cat1 != null   ) h++;
    if ( cat2 != null   ) h++;
    //各要素の種別表示領域分を追加
    if ( type != null   ) h++;
    return h;
  }

  /**
   * 各要素の最も長い項目名のセル数を取得するメソッド
   * @param cell 基準文字サイズ
   * @param elemNameF 要素名が最も長いかのチェックを行う場合はtrue
   * @param typeWL 種別が持つ文字数
   * @return 必要セル数
   */
  public int getLongestItemNameSize( int cell, boolean elemNameF, int typeWL ) {
    //最も長い項目名の文字数
    int ret = 0;

    //各要素の項目名が長いかのチェック
    for ( int i = 0; i < itemName.length; i++ ) {
      //表示される項目名を取得して、長さを確認
      if ( elemNameF ) {
        // This counts the display text from getItem, which may carry category labels in front,
        // plus typeWL characters per item.
        ret = Math.max( ret, ( getItem( i ).length( ) + typeWL ) );
      } else {
        // Without elemNameF, the input-screen title is measured, or the plain name when there is
        // no edit.
        ret = Math.max( ret, getItem( i, ITEM_EDIT_ELEM ).length( ) );
      }
    }

    // The element name is compared only on this path, so getEdgeHeight ignores its length.
    if ( elemNameF ) {
      //要素名が長いかのチェックがONの場合、こちらも確認し
      //長い方を転記
      ret = Math.max( ret, elemName.length( ) );
    }

    //必要セル数を返す
    return MRPanel.convertFontNumToCellNum( ret, cell );
  }
  
  /** 
   * 指定要素オブジェクトのマーク情報getメソッド
   * @param eN 要素オブジェクトインデックス値
   * @param iL 行項目配列のインデックス
   * @param iS 列項目配列のインデックス
   */
  public int getMark( int eN, int iL, int iS ) {
    // Indexes are not checked here; out-of-range values throw ArrayIndexOutOfBoundsException.
    return marks[ eN ][ iL ][ iS ];
  }

  /**
   * ○セル:交差項目の設定を行うメソッド(MRFrameから呼び出す)
   * @param eNN 要素オブジェクトインデックス値
   * @param iLL 行項目配列のインデックス
   * @param iSS 列項目配列のインデックス
   * @param autoXAdd 自動×追加扱いの場合はtrue
   * @param autoXDel 自動×削除扱いの場合はtrue
   * @param error 項目間矛盾データ一覧フレームオブジェクトの設定項目間矛盾配列オブジェクト
   */
  public void setCircle( int eNN, int iLL, int iSS,
                         boolean autoXAdd, boolean autoXDel,
                         ArrayList<MRError> error ) {
    // A click on an existing circle clears it; a click on any other state replaces that state with
    // a circle.
    if ( marks[ eNN ][ iLL ][ iSS ] == MRData.MK_CIRCLE ) {
      //マーク:○⇒無マーキング:-1
      marks[ eNN ][ iLL ][ iSS ] = -1;
      // Every cross in row iLL and column iSS goes back to unmarked, whichever way it was set,
      // because the grid keeps no record of how a cross arrived. Many cells may change, so the
      // whole element's errors are rebuilt.
      if ( autoXDel ) {
        //自動×削除扱いの場合の自動処理
        //①行：項目iLLの×(0)を-1に戻す
        //②列：項目iSSの×(0)を-1に戻す
        for ( int iS = 0; iS < marks[ eNN ][ iLL ].length; iS++ ) {
          //①の処理
          if ( marks[ eNN ][ iLL ][ iS ] == MRData.MK_CROSS ) marks[ eNN ][ iLL ][ iS ] = -1;
        }
        for ( int iL = 0; iL < marks[ eNN ].length; iL++ ) {
          //②の処理
          if ( marks[ eNN ][ iL ][ iSS ] == MRData.MK_CROSS ) marks[ eNN ][ iL ][ iSS ] = -1;
        }
        //対象要素の矛盾データ一覧を再生成
        detectMarkErrorPart( error, eNN, true );
      } else {
        //対象セル位置の矛盾データ一覧を再生成
        detectMarkErrorCell( error, eNN, iLL, iSS );
      }
    } else {
      //マーク:○を設定
      marks[ eNN ][ iLL ][ iSS ] = MRData.MK_CIRCLE;
      // Only unmarked cells in the row and column become crosses. The clicked cell is already a
      // circle, and other circles stay in place so that detection can report them as overlaps.
      if ( autoXAdd ) {
        //自動×追加扱いの場合の自動処理
        //①行：項目iLLの無マーキング(-1)を×(0)にする
        //②列：項目iSSの無マーキング(-1)を×(0)にする
        for ( int iS = 0; iS < marks[ eNN ][ iLL ].length; iS++ ) {
          //①の処理
          if ( marks[ eNN ][ iLL ][ iS ] == -1 ) marks[ eNN ][ iLL ][ iS ] = MRData.MK_CROSS;
        }
        for ( int iL = 0; iL < marks[ eNN ].length; iL++ ) {
          //②の処理
          if ( marks[ eNN ][ iL ][ iSS ] == -1 ) marks[ eNN ][ iL ][ iSS ] = MRData.MK_CROSS;
        }
        //対象要素の矛盾データ一覧を再生成
        detectMarkErrorPart( error, eNN, true );
      } else {
        //対象セル位置の矛盾データ一覧を再生成
        detectMarkErrorCell( error, eNN, iLL, iSS );
      }
    }
  }

  /**
   * ×セル:交差項目の設定を行うメソッド(MRFrameから呼び出す)
   * @param eN 要素オブジェクトインデックス値
   * @param iL 行項目配列のインデックス
   * @param iS 列項目配列のインデックス
   * @param error 項目間矛盾データ一覧フレームオブジェクトの設定項目間矛盾配列オブジェクト
   */
  public void setCross( int eN, int iL, int iS,
                        ArrayList<MRError> error ) {
    // A cross becomes unmarked, and a circle or blank becomes a cross. Only the errors on this
    // cell's row and column are refreshed.
    if ( marks[ eN ][ iL ][ iS ] == MRData.MK_CROSS ) {
      //マーク:×⇒無マーキング:-1
      marks[ eN ][ iL ][ iS ] = -1;
    } else {
      //マーク:×を設定
      marks[ eN ][ iL ][ iS ] = MRData.MK_CROSS;
    }

    //変更後の矛盾データ一覧を対象セル位置から再生成
    detectMarkErrorCell( error, eN, iL, iS );
  }

  /**
   * 各要素を走査し、○が存在する行または列について、
   * 未マーク項目の部分に×マークを設定する機能
   * @return 1つでも変更があった場合はtrue
   */
  public boolean fillCross( ) {
    //変更なしを表す変数初期化
    boolean change = false;
    // Propagation pass: in each element grid, every row and then every column holding a circle
    // gets its unmarked cells crossed. Example: row [-1, circle, -1] becomes [cross, circle,
    // cross]. Callers can repeat the call until it returns false.
    for ( int eN = 0; eN < elemIndex; eN++ ) {
      //要素インデックスの数分ループ
      for ( int iL = 0; iL < marks[ eN ].length; iL++ ) {
        //該当要素の項目数分ループ(行)
        //○が存在した行かどうかを表すフラグ
        boolean cir = false;
        //行項目の中に1つでも○が存在する場合はtrue
        for ( int iS = 0; iS < marks[ eN ][ iL ].length ; iS++ ) {
          // One circle is enough to mark the row, so the scan stops there.
          if ( marks[ eN ][ iL ][ iS ] == MRData.MK_CIRCLE ) {
            //○が存在
            cir = true;
            break;
          }
        }
        if ( cir ) {
          //○が存在する場合
          for ( int iS = 0; iS < marks[ eN ][ iL ].length; iS++ ) {
            //行に対して×処理
            if ( marks[ eN ][ iL ][ iS ] == -1 ) {
              //無マーキング状態の場合のみ×を設定
              marks[ eN ][ iL ][ iS ] = MRData.MK_CROSS;
              //変更ありを設定
              change = true;
            }
          }
        }
      }
      // The column pass runs after the row pass; the crosses it added do not matter here because
      // only circles trigger filling.
      for ( int iS = 0; iS < marks[ eN ][ 0 ].length; iS++) {
        //該当要素の項目数分ループ(列)
        boolean cir = false;
        //列項目の中に1つでも○が存在する場合はtrue
        for ( int iL = 0; iL < marks[ eN ].length; iL++) {
          if ( marks[ eN ][ iL ][ iS ] == MRData.MK_CIRCLE ) {
            //○が存在
            cir = true;
            break;
          }
        }
        if ( cir ) {
          //○が存在する場合
          for ( int iL = 0; iL < marks[ eN ].length; iL++) {
            //列に対して×処理
            if ( marks[ eN ][ iL ][ iS ] == -1 ) {
              //無マーキング状態の場合のみ×を設定
              marks[ eN ][ iL ][ iS ] = MRData.MK_CROSS;
              //変更ありを設定
              change = true;
            }
          }
        }
      }
    }

    //変更の有無を返す
    return change;
  }

  /**
   * fillCrossの逆バージョン
   * 各行または各列について、○がなく無マーキングが1つだけの部分に
   * ○を設定する
   * @return 1つでも変更があった場合はtrue
   */
  public boolean fillCircle( ) {
    //変更なしを表す変数初期化
    boolean change = false;
    // Reverse propagation: a row or column with no circle and exactly one unmarked cell gets a
    // circle there. Example: row [cross, -1, cross] becomes [cross, circle, cross]. Rows are
    // processed first, so the column pass already sees those new circles and skips their columns.
    for ( int eN = 0; eN < elemIndex; eN++ ) {
      //要素インデックスの数分ループ
      for ( int iL = 0; iL < marks[ eN ].length; iL++ ) {
        //該当要素の項目数分ループ(行)
        int pN = -1;
        for ( int iS = 0; iS < marks[ eN ][ iL ].length; iS++ ) {
          // Any circle in the line disqualifies it, even if a blank was found before it.
          if ( marks[ eN ][ iL ][ iS ] == MRData.MK_CIRCLE ) {
            //○が存在
            //以降の処理を無効とする
            pN = -1;
            break;
          } else if ( marks[ eN ][ iL ][ iS ] == -1 ) {
            //無マーキングの対象
            if ( pN != -1 ) {
              //２つ目の無マーキングなので対象外としてループから抜け出す
              pN = -1;
              // A second blank means the choice is not forced, so nothing is set for this line.
              break;
            }
            //無マーク項目のインデックス値を変数に保持
            pN = iS;
          }
        }

        if ( pN != -1 ) {
          //行に対する無マーク項目が1つだけある場合のみ
          marks[ eN ][ iL ][ pN ] = MRData.MK_CIRCLE;
          //変更ありを設定
          change = true;
        }
      }

      // The grid is square, so the length of row 0 gives the column count.
      for ( int iS = 0; iS < marks[ eN ][ 0 ].length; iS++) {
        //該当要素の項目数分ループ(列)
        int pN = -1;
        for ( int iL = 0; iL < marks[ eN ].length; iL++) {
          if ( marks[ eN ][ iL ][ iS ] == MRData.MK_CIRCLE ) {
            //○が存在
            //以降の処理を無効とする
            pN = -1;
            break;
          } else if ( marks[ eN ][ iL ][ iS ] == -1 ) {
            //無マーキングの対象
            if ( pN != -1 ) {
              //２つ目の無マーキングなので対象外としてループから抜け出す
              pN = -1;
              break;
            }
            //無マーク項目のインデックス値を変数に保持
            pN = iL;
          }
        }

        if ( pN != -1 ) {
          //列に対する無マーク項目が1つだけある場合のみ
          marks[ eN ][ pN ][ iS ] = MRData.MK_CIRCLE;
          //変更ありを設定
          change = true;
        }
      }
    }

    //変更の有無を返す
    return change;
  }

  /** 全てのセルマークを無マーキングに変更するメソッド */
  public void deleteAllMarks( ) {
    // Only the marks are reset; names, categories, types and title edits stay as they are.
    for ( int eI = 0; eI < elemIndex; eI++ ) {
      for ( int iL = 0; iL < marks[ 0 ].length; iL++ ) {
        for ( int iS = 0; iS < marks[ 0 ][ 0 ].length; iS++ ) {
          marks[ eI ][ iL ][ iS ] = -1;
        }
      }
    }
  }

  /**
   * OX表内に未入力の空白セルが存在するか否かの判断
   * @param frame フレームオブジェクト(エラーメッセージ表示用)
   * @return 存在する場合はtrue
   */
  public boolean checkBlank( MRFrame frame ) {
    // Checks run in this order: marks, then types, then input-side titles. The first failure shows
    // its single message and returns true.
    for ( int eI = 0; eI < elemIndex; eI++ ) {
      for ( int iL = 0; iL < marks[ 0 ].length; iL++ ) {
        for ( int iS = 0; iS < marks[ 0 ][ 0 ].length; iS++ ) {
          if ( marks[ eI ][ iL ][ iS ] == -1 ) {
            //無マーキングがあるので空欄ありと判断し
            //エラーメッセージの表示
            frame.showErrorMessage( "OX表に空欄が残っています。" );
            return true;
          }
        }
      }
    }

    // The null test inside the loop condition makes the loop run zero times when types are not
    // shown.
    for ( int t = 0; type != null && t < type.length; t++ ) {
      //種別有りの場合に、全てに対して種別が入力されているかを確認
      if ( type[ t ] == -1 ) {
        //種別未入力の項目が存在する場合はエラーメッセージを出力して処理終了
        frame.showErrorMessage( "種別に空欄が残っています。" );
        return true;
      }
    }

    // Only the input-screen title (ITEM_EDIT_ELEM) must be filled; empty answer-side titles pass.
    if ( itemNameEdit != null ) {
      //項目タイトル編集の存在する場合

      for ( int i = 0; i < itemNameEdit.length; i++ ) {
        //入力表示用の項目名編集文言が空白になっているものが
        //1つでも存在する場合はエラーメッセージ出力
        if ( itemNameEdit[ i ][ ITEM_EDIT_ELEM ].equals( "" ) ) {
          frame.showErrorMessage( "入力対象の項目名が未入力です。" );
          return true;
        }
      }

      return false;
    }

    return false;
  }

  /**
   * マークの不整合項目検出を全要素に対して行うメソッド
   * @param error 項目間矛盾データ一覧フレームオブジェクトの設定項目間矛盾配列オブジェクト
   */
  public void detectMarkErrorAll( ArrayList<MRError> error ) {
    // Existing entries are not removed first, so calling this on a list that already holds errors
    // for these elements adds them again.
    for ( int e = 0; e < elemIndex; e++ ) {
      //対象要素オブジェクトの矛盾データを作成
      detectMarkErrorPart( error, e, false );
    }
  }

  /**
   * 項目マーク不整合に関して指定要素の項目部分のみに対して不整合チェックを
   * 行うメソッド
   * @param error 項目間矛盾データ一覧フレームオブジェクトの設定項目間矛盾配列オブジェクト
   * @param eN 要素インデックス値
   * @param deleteFlag 変更前の矛盾情報を削除してからの作業を行う場合はtrue
   */
  private void detectMarkErrorPart( ArrayList<MRError> error,
                                    int eN, boolean deleteFlag ) {
    // The list is walked backwards so that ArrayList.remove(r) shifts only the entries already
    // visited.
    if ( deleteFlag ) {
      //同じ要素グループの矛盾データの場合は削除する(後ろから走査)
      for ( int r = error.size( ) - 1; r >= 0; r-- ) {
        if ( error.get( r ).agreeMarkErrorPart( elemIndex, eN ) )
          error.remove( r );
      }
    }

    // Each row and then each column of the grid is rescanned and gets fresh errors.
    for ( int iL = 0; iL < marks[ eN ].length; iL++ ) {
      detectMarkErrorL( error, eN, iL );
    }

    for ( int iS = 0; iS < marks[ eN ][ 0 ].length; iS++ ) {
      detectMarkErrorS( error, eN, iS );
    }
  }

  /**
   * 矛盾データ一覧の変更をセル単位で行うメソッド
   * @param error 項目間矛盾データ一覧フレームオブジェクトの設定項目間矛盾配列オブジェクト
   * @param eN 要素インデックス値
   * @param iL 行項目配列のインデックス
   * @param iS 列項目配列のインデックス
   */
  private void detectMarkErrorCell( ArrayList<MRError> error,
                                    int eN, int iL, int iS ) {
    //対象セルの行・列に関する矛盾データを削除する(後ろから走査)
    for ( int r = error.size( ) - 1; r >= 0; r-- ) {
      // Removes every stored error that MRError matches against this cell's row or column, so the
      // two rescans below can add current ones without duplicates.
      if ( error.get( r ).agreeMarkErrorCell( elemIndex, iL, eN, iS ) )
        error.remove( r );
    }

    detectMarkErrorL( error, eN, iL );
    detectMarkErrorS( error, eN, iS );
  }

  /**
   * 項目間矛盾行の項目マーク不整合検出を行うメソッド
   * @param error 項目間矛盾データ一覧フレームオブジェクトの設定項目間矛盾配列オブジェクト
   * @param eNN 要素インデックス値
   * @param iLL 行項目配列のインデックス
   */
  private void detectMarkErrorL( ArrayList<MRError> error,
                                 int eNN, int iLL ) {
    // A row is faulty if it holds two circles (overlap) or if it is fully marked with no circle
    // (none). A row that still has a blank and no circle is not yet reported.
    boolean cir = false;
    boolean nd = false;
    scan:
    for ( int iS = 0; iS < marks[ eNN ][ iLL ].length; iS++ ) {
      // Case labels must be compile-time constants, so MRData.MK_CIRCLE is one. Crosses match no
      // case and are skipped.
      switch ( marks[ eNN ][ iLL ][ iS ] ) {
        case -1:
          //無マーキング状態の不備
          nd = true;
          // This break leaves the switch only; the scan carries on to the next cell.
          break;
        case MRData.MK_CIRCLE:
          //〇の存在の確認
          if ( cir ) {
            //重複〇の場合
            error.add( new MRError( MRError.ER_CIRCLE_OVERLAP,
                                    eNN, elemIndex, iLL ) );
            // The labelled break ends the whole row scan, so a row reports at most one overlap
            // however many circles it has.
            break scan;
          }
          cir = true;
          break;
      }
    }
    // The two flags give the "no circle" error only for a completely filled row, e.g. [cross,
    // cross, cross].
    if ( !cir && !nd ) {
      //〇が1つもない不備
      error.add( new MRError( MRError.ER_CIRCLE_NONE,
                              eNN, elemIndex, iLL ) );
    }
  }

  /**
   * 項目間矛盾列の項目マーク不整合検出を行うメソッド
   * @param error 項目間矛盾データ一覧フレームオブジェクトの設定項目間矛盾配列オブジェクト
   * @param eNN 要素インデックス値
   * @param iSS 列項目配列のインデックス
   */
  private void detectMarkErrorS( ArrayList<MRError> error,
                                 int eNN, int iSS ) {
    // Column counterpart of detectMarkErrorL. The two element indexes are passed to MRError in the
    // opposite order from the row version.
    boolean cir = false;
    boolean nd = false;
    scan:
    for ( int iL = 0; iL < marks[ eNN ].length; iL++ ) {
      switch ( marks[ eNN ][ iL ][ iSS ] ) {
        case -1:
          //無マーキング状態の不備
          nd = true;
          break;
        case MRData.MK_CIRCLE:
          //〇の存在の確認
          if ( cir ) {
            //重複〇の場合
            error.add( new MRError( MRError.ER_CIRCLE_OVERLAP,
                                    elemIndex, eNN, iSS ) );
            break scan;
          }
          cir = true;
          break;
      }
    }
    if ( !cir && !nd ) {
      //〇が1つもない不備
      error.add( new MRError( MRError.ER_CIRCLE_NONE,
                              elemIndex, eNN, iSS ) );
    }
  }

  /**
   * 同名の項目名が存在するかの判断を行うメソッド
   */
  public void checkSameItem( ) {
    //初期化
    sameItem = false;

    //カテゴリ情報が存在し、かつ項目名編集文言がない場合にのみ
    //同名項目の存在確認を行う
    if ( cat1 != null && itemNameEdit == null ) {
      //条件を満たす場合のみ処理を回す

      for ( int b = 0; b < itemName.length - 1; b++ ) {
        // Every pair is compared once, so 5 items take at most 10 equals calls; the search stops
        // at the first match.
        for ( int t = b + 1; t < itemName.length; t++ ) {
          //全ペアごとに確認
          if ( itemName[ b ].equals( itemName[ t ] ) ) {
            //同一の項目名を持つペアが一度でも見つかったら終了
            sameItem = true;
            return;
          }
        }
      }
    }
  }

  /**
   * 項目の表示テキストを取得するメソッド
   * (同名項目がある場合はカテゴリラベルを前に付ける)
   * @param iN 項目インデックス値
   * @return 項目の表示テキスト
   */
  public String getItem( int iN ) {
    // With duplicate names, labels are put in front, separated by spaces. Example: cat1[iN]=1,
    // catLabels1[1]="A", no cat2 and name "X" give "A X". Items with category -1 show only the
    // name.
    if ( sameItem ) {
      StringBuilder sb = new StringBuilder( );
      if ( cat1 != null ) {
        if ( cat1[ iN ] != -1 ) {
          sb.append( catLabels1[ cat1[ iN ] ] ).append( " " );
        }
      }
      if ( cat2 != null ) {
        if ( cat2[ iN ] != -1 ) {
          sb.append( catLabels2[ cat2[ iN ] ] ).append( " " );
        }
      }
      sb.append( itemName[ iN ] );
      return sb.toString( );
    }
    // Without duplicates the answer-screen title is shown, or the plain name when it is empty.
    return getItem( iN, ITEM_EDIT_ANS );
  }

  /**
   * 各項目の表示要素・回答タイトルを取得するメソッド
   * ・変更している場合は変更文字列を取得
   * ・変更していない場合は項目名を取得
   * @param iN 項目インデックス値
   * @param target ITEM_EDIT_ELEM指定時：入力表示画面に表示されている項目名
   *               ITEM_EDIT_ANS 指定時：解答表示画面で表示される項目名
   * を指定
   * @return 確定後の項目名を返す
   */
  public String getItem( int iN, int target ) {
    // An empty edit string counts as "no edit", so getItem(iN, target) never returns an empty
    // title while itemName holds text.
    if ( itemNameEdit != null ) {
      //項目タイトル編集有りの場合の処理開始
      if ( !itemNameEdit[ iN ][ target ].equals( "" ) ) {
        //変更文字列を返す
        return itemNameEdit[ iN ][ target ];
      }
    }

    //上記の何れにも該当しない場合、項目名を取得
    return itemName[ iN ];
  }

  /**
   * 編集されたタイトルテキストの転記を行うメソッド
   * @param iN 項目インデックス値
   * @param iStr 編集文字列
   */
  public void setItem( int iN, String iStr ) {
    // itemNameEdit must already exist, or this throws NullPointerException. When the text equals
    // the name or is empty, only the input-side title is cleared and the answer-side title keeps
    // its previous value.
    if ( itemName[ iN ].equals( iStr ) || iStr.equals( "" ) ) {
      //編集文字列が、項目名文字列と等しい場合もしくは空文字の場合
      //＝＞元文字列と変更が存在しない場合
      //入力表示画面用の文字列を""初期化
      itemNameEdit[ iN ][ ITEM_EDIT_ELEM ] = "";
    } else {
      //編集文字列が変更されている場合
      //解答表示画面用・入力表示画面用の文字列に編集文字列を設定
      itemNameEdit[ iN ][ ITEM_EDIT_ANS ] = iStr;
      // A real change is written to both the answer and input titles.
      itemNameEdit[ iN ][ ITEM_EDIT_ELEM ] = iStr;
    }
  }

  /**
   * 変更された要素の項目名文字列を初期化するメソッド
   * @param target 解答表示:0or入力表示:1
   */
  public void deleteItemNameEdit( int target ) {
    // target is ITEM_EDIT_ANS or ITEM_EDIT_ELEM; clearing one column makes getItem fall back to
    // itemName for that screen.
    if ( itemNameEdit != null ) {
      for ( int i = 0; i < itemNameEdit.length; i++) {
        itemNameEdit[ i ][ target ] = "";
      }
    } else {
      //そもそも変更された要素の項目名文字列は存在しない場合
    }
  }

  /**
   * 表示要素の変更された項目名文字列を設定対象側にコピーするメソッド
   * @param from 解答表示:0or入力表示:1
   * @param to   解答表示:0or入力表示:1
   */
  public void copyItemNameEdit( int from, int to ) {
    // Copies one title column over the other for every item, e.g. from ITEM_EDIT_ELEM to
    // ITEM_EDIT_ANS.
    if ( itemNameEdit != null ) {
      for ( int i = 0; i < itemNameEdit.length; i++ ) {
        itemNameEdit[ i ][ to ] = itemNameEdit[ i ][ from ];
      }
    } else {
      //そもそも変更された要素の項目名文字列は存在しない場合
    }
  }

  /**
   * シートファイルからの読み込みデータをもとに
   * 定数情報の各変数情報を設定するメソッド
   * @param ld シートファイルからの読み込みデータ内容
   * @param st ld内の読み込み開始位置
   * @return エラーコード：null以外の場合、エラーが発生していることが示される
   */
  public String setConstAndInconstLoadString( String[] ld, int st ) {
    //空欄を表す文字列値
    String ND = "n";

    //読み込み内容を区切り単位ごとに分けた文字列配列
    String[] sp = ld[ st ].split( "," );

    //一時変数として定数内容を保持するための変数
    //(読み込み失敗時に既存情報を破壊しないため)
    int tmpElemIndex;
    String tmpElemName;
    String[] tmpOrder;
    int[] tmpCat1;
    String[] tmpCatLabels1;
    int[] tmpCat2;
    String[] tmpCatLabels2;
    String[] tmpItemName;
    String[][] tmpItemNameEdit;
    int[] tmpType;

    // The first line must be exactly "index,name"; a name containing a comma gives more than two
    // fields and is rejected.
    if ( sp.length != 2 ) {
      //該当行の内容が異なる場合
      return "(element index)";
    } else {
      //該当行の内容が等しい場合
      try {
        // The loaded index replaces elemIndex, but marks is not resized here; setMarkLoadString
        // builds grids from the new value.
        tmpElemIndex  = Integer.parseInt( sp[ 0 ] );
        //要素名に関してはそのまま転記
        tmpElemName   = sp[ 1 ];
      } catch ( NumberFormatException ne ) {
        return "(element index convert)";
      }
    }

    // A line with a single field, such as the "n" written for a missing order, means no order; two
    // fields fill the pair.
    sp = ld[ st + 1 ].split( "," );
    if ( sp.length == 1 ) {
      //該当行の内容がnullの場合
      tmpOrder = null;
    } else if ( sp.length == 2 ) {
      //該当行の内容が見つかった場合
      tmpOrder    = new String[ 2 ];
      tmpOrder[ 0 ] = sp[ 0 ];
      tmpOrder[ 1 ] = sp[ 1 ];
    } else {
      return "(order)";
    }

    sp = ld[ st + 2 ].split( "," );
    // One field means no categories. In that case the label line at st+3 is not read, but it still
    // holds a slot, because getConstantSaveString always writes two lines for each grouping.
    if ( sp.length == 1 ) {
      //該当行の内容がnullの場合
      tmpCat1        = null;
      tmpCatLabels1  = null;
    } else if ( sp.length == itemName.length ) {
      //該当行の内容が等しい場合
      try {
        //カテゴリ情報配列の作成
        tmpCat1 = new int[ itemName.length ];
        //カテゴリ内容の転記
        for ( int i = 0; i < itemName.length; i++ )
          tmpCat1[ i ] = Integer.parseInt( sp[ i ] );

        //カテゴリラベルの読み込み
        sp = ld[ st + 3 ].split( "," );
        //ラベル数は1以上、項目数の半分以下
        if ( sp.length <= 0 || sp.length > itemName.length / 2 ) {
          // The number of labels must be between 1 and half the item count, rounded down. Example:
          // 6 items allow up to 3 labels, 5 items up to 2.
          return "(category label)";
        } else {
          //カテゴリラベル配列の作成
          tmpCatLabels1 = new String[ sp.length ];
          //カテゴリラベルの転記
          for ( int l = 0; l < sp.length; l++ )
            tmpCatLabels1[ l ] = sp[ l ];
        }
      } catch ( NumberFormatException ne ) {
        return "(category convert)";
      }
    } else {
      return "(category)";
    }

    //上記繰り返し
    sp = ld[ st + 4 ].split( "," );
    // Same layout for the second grouping, read from lines st+4 and st+5.
    if ( sp.length == 1 ) {
      //該当行の内容がnullの場合
      tmpCat2        = null;
      tmpCatLabels2  = null;
    } else if ( sp.length == itemName.length ) {
      //該当行の内容が等しい場合
      try {
        //カテゴリ情報配列の作成
        tmpCat2 = new int[ itemName.length ];
        //カテゴリ内容の転記
        for ( int i = 0; i < itemName.length; i++ )
          tmpCat2[ i ] = Integer.parseInt( sp[ i ] );

        //カテゴリラベルの読み込み
        sp = ld[ st + 5 ].split( "," );
        //ラベル数は1以上、項目数の半分以下
        if ( sp.length <= 0 || sp.length > itemName.length / 2 ) {
          return "(category label)";
        } else {
          //カテゴリラベル配列の作成
          tmpCatLabels2 = new String[ sp.length ];
          //カテゴリラベルの転記
          for ( int l = 0; l < sp.length; l++ )
            tmpCatLabels2[ l ] = sp[ l ];
        }
      } catch ( NumberFormatException ne ) {
        return "(category convert)";
      }
    } else {
      return "(category)";
    }

    sp = ld[ st + 6 ].split( "," );
    // Item names must match the current count, so loading never changes the number of items.
    if ( sp.length == itemName.length ) {
      //該当行の内容が等しい場合
      //項目名配列の作成
      tmpItemName = new String[ itemName.length ];
      //項目名内容の転記
      for ( int i = 0; i < itemName.length; i++ )
        tmpItemName[ i ] = sp[ i ];
    } else {
      return "(item name)";
    }

    sp = ld[ st + 7 ].split( "," );
    // The answer-screen titles come from line st+7, where "n" stands for an empty edit.
    if ( sp.length == 1 ) {
      //該当行の内容がnullの場合
      tmpItemNameEdit = null;
    } else if ( sp.length == itemName.length ) {
      //該当行の内容が等しい場合
      //項目名変更文字列配列の作成
      tmpItemNameEdit = new String[ itemName.length ][ 2 ];
      //変更文字列内容の転記
      for ( int i = 0; i < itemName.length; i++ ) {
        if ( sp[ i ].equals( ND ) ) {
          //回答画面用タイトル内容がNDなら空文字設定
          tmpItemNameEdit[ i ][ ITEM_EDIT_ANS ] = "";
        } else {
          tmpItemNameEdit[ i ][ ITEM_EDIT_ANS ] = sp[ i ];
        }
      }
    } else {
      return "(item name edit ans)";
    }

    //上記繰り返し
    sp = ld[ st + 8 ].split( "," );
    // An input-title line with a single field is accepted only when the answer-title line was also
    // absent.
    if ( sp.length == 1 ) {
      //該当行の内容がnullの場合
      //tmpItemNameEditも同時にnullの場合のみ許可
      if ( tmpItemNameEdit != null )
        return "(line item name edit elem)";
    } else if ( sp.length == itemName.length ) {
      //該当行の内容が等しい場合
      for ( int i = 0; i < itemName.length; i++ ) {
        if ( sp[ i ].equals( ND ) ) {
          //入力画面用タイトル内容がNDなら空文字設定
          tmpItemNameEdit[ i ][ ITEM_EDIT_ELEM ] = "";
        } else {
          tmpItemNameEdit[ i ][ ITEM_EDIT_ELEM ] = sp[ i ];
        }
      }
    } else {
      return "(item name edit elem)";
    }

    // Line st+9 holds types. Together with st+8 this matches the two lines getInconstantSaveString
    // writes after the eight from getConstantSaveString.
    sp = ld[ st + 9 ].split( "," );
    if ( sp.length == 1 ) {
      //該当行の内容がnullの場合
      tmpType = null;
    } else if ( sp.length == itemName.length ) {
      //該当行の内容が等しい場合
      //項目種別配列の作成
      tmpType = new int[ itemName.length ];
      //種別情報内容の転記
      for ( int i = 0; i < itemName.length; i++ ) {
        try {
          tmpType[ i ] = Integer.parseInt( sp[ i ] );
        } catch ( NumberFormatException ne ) {
          return "(type convert)";
        }
      }
    } else {
      return "(type)";
    }

    //チェック通過後＝＞変更点を全体に転記して処理終了
    elemIndex       = tmpElemIndex;
    // Fields are assigned only after every line has passed, so any earlier return leaves the
    // object as it was.
    elemName        = tmpElemName;
    order           = tmpOrder;
    cat1            = tmpCat1;
    catLabels1      = tmpCatLabels1;
    cat2            = tmpCat2;
    catLabels2      = tmpCatLabels2;
    itemName        = tmpItemName;
    itemNameEdit    = tmpItemNameEdit;
    type            = tmpType;
    // Names and categories may have changed, so the duplicate-name flag is recomputed.
    checkSameItem( );

    return null;
  }

  /**
   * シートファイルからの読み込みデータをもとに
   * 不定変数情報における各変数情報を設定するメソッド
   * @param ld シートファイルからの読み込みデータ内容
   * @param st ld内の読み込み開始位置
   * @return エラーコード：null以外の場合、エラーが発生していることが示される
   */
  public String setInconstantLoadString( String[] ld, int st ) {
    //空欄を表す文字列値
    String ND = "n";

    //読み込み内容を区切り単位ごとに分けた文字列配列
    String[] sp = ld[ st ].split( "," );

    //一時変数として内容を保持するための変数
    String[][] tmpItemNameEdit;
    int[] tmpType;

    // Reads only the input titles and the types; each answer-side title keeps the object's current
    // value.
    if ( sp.length == 1 ) {
      //該当行の内容がnullの場合
      tmpItemNameEdit = null;
    } else if ( sp.length == itemName.length ) {
      //該当行の内容が等しい場合
      //項目名変更文字列配列の作成
      tmpItemNameEdit = new String[ itemName.length ][ 2 ];
      //変更文字列内容の転記
      //(回答画面用は既存の内容を引き継ぐ)
      for ( int i = 0; i < itemName.length; i++ ) {
        // "n" clears the input title, and the answer title is copied over from the current edits.
        if ( sp[ i ].equals( ND ) ) {
          tmpItemNameEdit[ i ][ ITEM_EDIT_ANS ]
            = itemNameEdit[ i ][ ITEM_EDIT_ANS ];
          //入力画面用タイトル内容がNDなら空文字設定
          tmpItemNameEdit[ i ][ ITEM_EDIT_ELEM ] = "";
        } else {
          tmpItemNameEdit[ i ][ ITEM_EDIT_ANS ]
            = itemNameEdit[ i ][ ITEM_EDIT_ANS ];
          //入力画面用タイトル編集文字列設定
          tmpItemNameEdit[ i ][ ITEM_EDIT_ELEM ] = sp[ i ];
        }
      }
    } else {
      return "(item name edit)";
    }

    sp = ld[ st + 1 ].split( "," );
    if ( sp.length == 1 ) {
      //該当行の内容がnullの場合
      tmpType = null;
    } else if ( sp.length == itemName.length ) {
      //該当行の内容が等しい場合
      //項目種別配列の作成
      tmpType = new int[ itemName.length ];
      //種別情報内容の転記
      for ( int i = 0; i < itemName.length; i++ ) {
        try {
          tmpType[ i ] = Integer.parseInt( sp[ i ] );
        } catch ( NumberFormatException ne ) {
          return "(type convert)";
        }
      }
    } else {
      return "(type)";
    }

    //チェック通過後＝＞変更点を全体に転記して処理終了
    itemNameEdit    = tmpItemNameEdit;
    type            = tmpType;

    return null;
  }

  /**
   * シートファイルからの読み込みデータをもとに
   * 対マーキング情報の各変数情報を設定するメソッド
   * @param ld シートファイルからの読み込みデータ内容
   * @param st ld内の読み込み開始位置
   * @return エラーコード：null以外の場合、エラーが発生していることが示される
   */
  public String setMarkLoadString( String[] ld, int st ) {
    //読み込み内容を区切り単位ごとに分けた文字列配列
    String[] sp;
    //項目数
    int iN = itemName.length;

    //一時変数として内容を保持するための変数
    int[][][] tmpMarks = new int[ elemIndex ][ iN ][ iN ];

    //行における列の繰り返し回数
    int m;
    //mark(int型)変数
    int mk;

    // Line st+i holds row i for every element in turn. Field m goes to element m/iN, column m%iN.
    // Example: iN 3, elemIndex 2, m 4 gives marks[1][i][1].
    for ( int i = 0; i < iN; i++ ) {
      //対マーク情報の行数繰り返し
      sp = ld[ st + i ].split( "," );
      if ( sp.length == elemIndex * iN ) {
        //該当行の内容が等しい場合
        //行における列の繰り返し
        for ( m = 0; m < elemIndex * iN; m++ ) {
          try {
            mk = Integer.parseInt( sp[ m ] );
            // Only -1, 0 and 1 are accepted; any other number rejects the whole load.
            if ( mk >= -1 && mk <= 1 ) {
              //tmpMarksに転記
              tmpMarks[ m / iN ][ i ][ m % iN ] = mk;
            } else {
              return "(mark)";
            }
          } catch ( NumberFormatException  ne ) {
            return "(mark convert)";
          }
        }
      } else {
        return "(mark length)";
      }
    }

    //条件クリア後＝＞変更点を全体に転記して処理終了
    marks = tmpMarks;

    // The new grid replaces marks only after all iN lines have parsed.
    return null;
  }

  /**
   * 定数情報の保存文字列を返すメソッド
   * @return 定数モードに該当する情報の保存用文字列
   */
  public String getConstantSaveString( ) {
    // Lines end with the platform separator, and fields are joined with commas; "n" marks an
    // absent value.
    String BR = System.getProperty( "line.separator" );
    String CM = ",";
    String ND = "n";
    StringBuilder ret = new StringBuilder( );

    // Writes the line that setConstAndInconstLoadString reads first as index and name.
    ret.append( elemIndex ).append( CM ).append( elemName ).append( BR );

    if ( order == null ) {
      ret.append( ND ).append( BR );
    } else {
      ret.append( order[ 0 ] ).append( CM ).append( order[ 1 ] ).append( BR );
    }

    // Each grouping always takes two lines, values then labels, so the loader can find the later
    // lines at fixed offsets.
    if ( cat1 != null ) {
      ret.append( cat1[ 0 ] );
      for ( int i = 1; i < cat1.length; i++ )
        ret.append( CM ).append( cat1[ i ] );
      ret.append( BR );

      ret.append( catLabels1[ 0 ] );
      for ( int l = 1; l < catLabels1.length; l++ )
        ret.append( CM ).append( catLabels1[ l ] );
      ret.append( BR );
    } else {
      ret.append( ND ).append( BR );
      ret.append( ND ).append( BR );
    }

    if ( cat2 != null ) {
      ret.append( cat2[ 0 ] );
      for ( int i = 1; i < cat2.length; i++ )
        ret.append( CM ).append( cat2[ i ] );
      ret.append( BR );

      ret.append( catLabels2[ 0 ] );
      for ( int l = 1; l < catLabels2.length; l++ )
        ret.append( CM ).append( catLabels2[ l ] );
      ret.append( BR );
    } else {
      ret.append( ND ).append( BR );
      ret.append( ND ).append( BR );
    }

    // Names are written unescaped, so a name containing a comma would give a line of a different
    // length on reload.
    ret.append( itemName[ 0 ] );
    for ( int i = 1; i < itemName.length; i++ )
      ret.append( CM ).append( itemName[ i ] );
    ret.append( BR );

    if ( itemNameEdit != null ) {
      // Every field tests and writes the answer-side title; an empty one saves "n".
      if ( itemNameEdit[ 0 ][ ITEM_EDIT_ANS ].equals( "" ) ) {
        ret.append( ND );
      } else {
        ret.append( itemNameEdit[ 0 ][ ITEM_EDIT_ANS ] );
      }
      for ( int i = 1; i < itemNameEdit.length; i++ ) {
        if ( itemNameEdit[ i ][ ITEM_EDIT_ANS ].equals( "" ) ) {
          ret.append( CM ).append( ND );
        } else {
          ret.append( CM ).append( itemNameEdit[ i ][ ITEM_EDIT_ANS ] );
        }
      }
      ret.append( BR );
    } else {
      ret.append( ND ).append( BR );
    }

    return ret.toString( );
  }

  /**
   * 不定情報の保存文字列を返すメソッド
   * @param solFlag ラベル情報の保存をする場合はtrue
   * @return 不定モードに該当する情報の保存用文字列
   */
  public String getInconstantSaveString( boolean solFlag ) {
    String BR = System.getProperty( "line.separator" );
    String CM = ",";
    String ND = "n";
    StringBuilder ret = new StringBuilder( );

    if ( itemNameEdit != null ) {
      // With solFlag false, one "n" is written per item. The line keeps its length and loads back
      // as empty input titles.
      if ( solFlag ) {
        if ( itemNameEdit[ 0 ][ ITEM_EDIT_ELEM ].equals( "" ) ) {
          ret.append( ND );
        } else {
          ret.append( itemNameEdit[ 0 ][ ITEM_EDIT_ELEM ] );
        }
        for ( int i = 1; i < itemNameEdit.length; i++ ) {
          if ( itemNameEdit[ i ][ ITEM_EDIT_ELEM ].equals( "" ) ) {
            ret.append( CM ).append( ND );
          } else {
            ret.append( CM ).append( itemNameEdit[ i ][ ITEM_EDIT_ELEM ] );
          }
        }
        ret.append( BR );
      } else {
        ret.append( ND );
        for ( int i = 1; i < itemNameEdit.length; i++ ) {
          ret.append( CM ).append( ND );
        }
        ret.append( BR );
      }
    } else {
      ret.append( ND ).append( BR );
    }

    if ( type != null ) {
      if ( solFlag ) {
        ret.append( type[ 0 ] );
        for ( int i = 1; i < type.length; i++ )
          ret.append( CM ).append( type[ i ] );
        ret.append( BR );
      } else {
        // With solFlag false, every type is saved as -1 (unset), which checkBlank would report
        // after loading.
        ret.append( -1 );
        for ( int i = 1; i < type.length; i++ )
          ret.append( CM ).append( -1 );
        ret.append( BR );
      }
    } else {
      ret.append( ND ).append( BR );
    }

    return ret.toString( );
  }

  /**
   * マーク情報の保存文字列を返すメソッド
   * @param solFlag ラベル情報の保存をする場合はtrue
   * @return 対マーキング情報の保存用文字列
   */
  public String getMarkSaveString( boolean solFlag ) {
    String BR = System.getProperty( "line.separator" );
    String CM = ",";
    StringBuilder ret = new StringBuilder( );

    // For each row iL, element 0's cells are written first, then each later element's cells. The
    // last element is written apart so the line has no trailing comma. Example: 2 elements and 3
    // items give 6 fields per line.
    if ( solFlag ) {
      for ( int iL = 0; iL < marks[ 0 ].length; iL++ ) {
        for ( int eI = 0; eI < marks.length - 1; eI++ ) {
          ret.append( marks[ eI ][ iL ][ 0 ] );
          for ( int iS = 1; iS < marks[ 0 ][ 0 ].length; iS++ ) {
            ret.append( CM ).append( marks[ eI ][ iL ][ iS ] );
          }
          ret.append( CM );
        }
        ret.append( marks[ marks.length - 1 ][ iL ][ 0 ] );
        for ( int iS = 1; iS < marks[ 0 ][ 0 ].length; iS++ ) {
          ret.append( CM ).append( marks[ marks.length - 1 ][ iL ][ iS ] );
        }
        ret.append( BR );
      }
    } else {
      // Without solFlag the same layout is written with every cell unmarked (-1).
      for ( int iL = 0; iL < marks[ 0 ].length; iL++ ) {
        for ( int eI = 0; eI < marks.length - 1; eI++ ) {
          //ラベルを保存しない場合は、すべてのマークを未マーキング:-1で保存する
          ret.append( -1 );
          for ( int iS = 1; iS < marks[ 0 ][ 0 ].length; iS++ ) {
            ret.append( CM ).append( -1 );
          }
          ret.append( CM );
        }
        ret.append( -1 );
        for ( int iS = 1; iS < marks[ 0 ][ 0 ].length; iS++ ) {
          ret.append( CM ).append( -1 );
        }
        ret.append( BR );
      }
    }

    return ret.toString( );
  }

}
