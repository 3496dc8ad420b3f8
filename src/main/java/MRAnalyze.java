/**
 * Solves and checks a logic-grid puzzle held in MRData, reporting through MRFrame message dialogs.
 * Each element after element 0 holds a band of O/X marks against every lower-numbered element,
 * indexed [lower element][item of this element][item of lower element], and -1 means undecided.
 * analyze alternates the data's own fillCircle/fillCross passes with propagation from every O and
 * from known item types. It stops at the first entry in data.errors, or when a full pass changes
 * nothing. checkAnswer instead verifies a filled grid, either against the stored answer table or,
 * without one, for mutual consistency; both paths consult data.errors through checkError.
 */
public class MRAnalyze {
    //参照用のMRFrame
    MRFrame frame;
    //参照用のMRData
    MRData data;

    /**
     * Stores references to the data and frame; nothing is copied, so every mark this class writes
     * goes into dat itself.
     */
    public MRAnalyze(MRData dat,MRFrame frm){
        frame=frm;
        data=dat;
    }

    //答え合わせ
    public void checkAnswer(){
        // Order matters: recorded errors, then blank cells, then the answer; each check that fails
        // returns before the next one runs.
        if(checkError("エラーが残っています。")){
            //エラーのチェック
            return;
        }
        if(data.checkBlank(frame)){
            //未入力のチェック
            return;
        }
        // With a complete stored answer table the grid must match it exactly; without one, only
        // the mutual consistency of the placed O marks can be tested.
        if(data.checkAnswerTableCompleted()){
            String erMsg=compareWithAnswerTable();
            if(erMsg==null){
                frame.showInfoMessage("正解です。","情報");
            }
            else{
                frame.showErrorMessage(erMsg);
            }
        }
        else{
            //矛盾のチェック
            String erMsg=checkContradiction();
            if(erMsg==null){
                frame.showInfoMessage("Oが正しく配置されています。"+System.getProperty("line.separator")+"相互に矛盾もありません。","情報");
            }
            else{
                frame.showErrorMessage(erMsg);
            }
        }
    }
    //解答表との照合
    private String compareWithAnswerTable(){
        //要素ペアのループ
        for(int e=1;e<data.elemNum;e++){
            for(int i=0;i<data.itemNum;i++){
                // ansTable[i][e-1] is the item of element e paired with item i of element 0; for
                // example ansTable[2][0]==4 requires elems[1].marks[0][4][2] to be O.
                int iH=data.ansTable[i][e-1];
                if(data.elems[e].marks[0][iH][i]!=MRData.MK_CIRCLE){
                    //一致しない
                    return "各枠内でのOの配置は間違っていませんが、解答に一致しません。";
                }
            }
        }
        // Then every pair of non-zero elements eS<eL: the two items paired with the same element-0
        // item i must be linked by O in eL's band against eS.
        for(int eL=data.elemNum-1;eL>=2;eL--){
            for(int eS=1;eS<eL;eS++){
                for(int i=0;i<data.itemNum;i++){
                    int iH=data.ansTable[i][eS-1];
                    int iV=data.ansTable[i][eL-1];
                    if(data.elems[eL].marks[eS][iV][iH]!=MRData.MK_CIRCLE){
                        //一致しない
                        return "各枠内でのOの配置は間違っていませんが、解答に一致しません。";
                    }
                }
            }
        }
        // Types are compared only when the answer table carries them: element 0's item i and each
        // item paired with it must all have type ansTableType[i].
        if(data.ansTableType!=null){
            //種別も一致するか
            for(int i=0;i<data.itemNum;i++){
                int tp=data.ansTableType[i];
                if(data.elems[0].type[i]!=tp){
                    return "種別が解答に一致しません。";
                }
                for(int e=1;e<data.elemNum;e++){
                    if(data.elems[e].type[data.ansTable[i][e-1]]!=tp){
                        return "種別が解答に一致しません。";
                    }
                }
            }
        }
        return null;    //エラーなし
    }
    //矛盾チェック
    private String checkContradiction(){
        // Rebuilds a provisional answer table in the same [element-0 item][element-1] layout as
        // ansTable from the O marks each element has against element 0; entries with no O stay -1.
        int[][] tmpAnsTable=new int[data.itemNum][data.elemNum-1];
        for(int i=0;i<data.itemNum;i++){
            for(int e=1;e<data.elemNum;e++){
                tmpAnsTable[i][e-1]=-1;
            }
        }
        int[] tmpAnsTableType;
        // The type table exists only when the puzzle defines types (typeExp non-null); a null
        // table skips the type check below.
        if(data.typeExp!=null){
            tmpAnsTableType=new int[data.itemNum];
            for(int i=0;i<data.itemNum;i++){
                tmpAnsTableType[i]=-1;
            }
        }
        else{
            tmpAnsTableType=null;
        }
        //上段枠のループ
        for(int eL=1;eL<data.elemNum;eL++){
            //縦左要素のループ
            for(int iV=0;iV<data.itemNum;iV++){
                //縦項目のループ
                for(int iH=0;iH<data.itemNum;iH++){
                    //横項目のループ
                    if(data.elems[eL].getMark(0,iH,iV)==MRData.MK_CIRCLE){
                        //Oが配置されていたら格納
                        tmpAnsTable[iV][eL-1]=iH;
                    }
                }
            }
        }
        //枠のループ
        for(int eL=data.elemNum-1;eL>=2;eL--){
            //上下段枠のループ
            for(int eS=1;eS<eL;eS++){
                //縦左要素のループ
                for(int iV=0;iV<data.itemNum;iV++){
                    //縦項目のループ
                    for(int iH=0;iH<data.itemNum;iH++){
                        //横項目のループ
                        if(data.elems[eL].getMark(eS,iV,iH)==MRData.MK_CIRCLE){
                            //Oが配置されていた場合
                            //整合性のチェック
                            int pVL=getItemPos(eL,iV,tmpAnsTable);  //配列上の位置
                            // Each O between item iV of eL and item iH of eS must put both items
                            // in the same row of the provisional table, i.e. paired with the same
                            // element-0 item. Example: if iV sits in row 0 and iH in row 3, the O
                            // links items belonging to different element-0 items, which is a
                            // contradiction.
                            int pHS=getItemPos(eS,iH,tmpAnsTable);  //配列上の位置
                            if(pVL!=pHS){
                                //Oの位置が異なる場合エラー
                                return "各枠内でのOの位置は正しいですが、相互に矛盾があります。";
                            }
                        }
                    }
                }
            }
        }
        if(tmpAnsTableType!=null){
            //種別のチェック
            for(int i=0;i<data.itemNum;i++){
                // Each row takes the type of its element-0 item; every item of the other elements
                // must then match the type of the row it was placed in.
                tmpAnsTableType[i]=data.elems[0].type[i];
            }
            for(int e=1;e<data.elemNum;e++){
                for(int i=0;i<data.itemNum;i++){
                    int pos=getItemPos(e,i,tmpAnsTable);
                    if(tmpAnsTableType[pos]!=data.elems[e].type[i]){
                        return "種別で相互に矛盾があります。";
                    }
                }
            }
        }
        return null;    //エラーなし
    }
    //項目の配置位置
    private int getItemPos(int eN,int iN,int[][] ansTable){
        // Linear search of column eN-1 for iN, returning the row (the element-0 item it is paired
        // with) or -1. eN must be at least 1, since element 0 has no column. Example: a column 0
        // holding 3 in row 2 makes getItemPos(1,3,t) return 2.
        for(int i=0;i<data.itemNum;i++){
            if(ansTable[i][eN-1]==iN){
                return i;
            }
        }
        return -1;
    }

    //問題の解答
    public boolean analyze(){
        // ret records whether any mark or type was added; it is also returned as true whenever
        // solving stops on an error, after checkError has shown the message.
        boolean ret=false;
        // Errors already recorded block solving; this is the only path that returns false without
        // trying anything.
        if(checkError("エラーがあるため実行できません。")){
            //エラーのチェック
            return false;
        }
        // Phase one: run the data's fillCircle and fillCross until neither reports a change,
        // testing for errors after each so a bad inference stops the run at once.
        boolean change;
        //全部に同じ要素が入っているかえらーが無くなるまでループ
        do{
            change=false;
            //確定した○からの推論
            if(data.fillCircle()){
                ret=true;
                change=true;
            }
            if(checkError("OX表でエラーが発生しました。"+System.getProperty("line.separator")+"解答進行を中止します。")){
                return true;
            }
            //×の補完
            if(data.fillCross()){
                ret=true;
                change=true;
            }
            if(checkError("OX表でエラーが発生しました。"+System.getProperty("line.separator")+"解答進行を中止します。")){
                return true;
            }
        }
        while(change);
        // Phase two: propagate from every O in every band via analyzeCircle, settle the result
        // again with the fill loop, then propagate known types; a change in any step repeats the
        // whole pass, so the loop ends only at a fixed point or on an error.
        do{
            change=false;
            //要素ペアのループ
            for(int eN=1;eN<data.elemNum;eN++){
                //要素枠計算
                int[][][] marks=data.elems[eN].marks;
                //上段の要素で分けるループ
                for(int e=0;e<eN;e++){
                    //要素ペアのループ
                    for(int iL=0;iL<data.itemNum;iL++){
                        //上段項目のループ
                        for(int iS=0;iS<data.itemNum;iS++){
                            //下段項目のループ
                            if(marks[e][iL][iS]==MRData.MK_CIRCLE){
                                //○なら
                                if(analyzeCircle(eN,iL,e,iS)){
                                    //○から推論
                                    if(!data.errors.isEmpty()){
                                        //エラーが発生した場合
                                        return true;
                                    }
                                    // Reaching here means analyzeCircle recorded no error; on
                                    // error it has already shown the message through checkError,
                                    // so the check above only tests the list and no second dialog
                                    // appears.
                                    ret=true;
                                    change=true;
                                }
                            }
                        }
                    }
                }
            }
            //全部に同じ要素が入っているかえらーが無くなるまでループ
            boolean change2;
            // change2 drives this inner fill loop; change is also set so the outer pass repeats
            // after these fills.
            do{
                change2=false;
                //確定した○からの推論
                if(data.fillCircle()){
                    ret=true;
                    change2=true;
                    change=true;
                }
                if(checkError("OX表でエラーが発生しました。"+System.getProperty("line.separator")+"解答進行を中止します。")){
                    return true;
                }
                //×の補完
                if(data.fillCross()){
                    ret=true;
                    change2=true;
                    change=true;
                }
                if(checkError("OX表でエラーが発生しました。"+System.getProperty("line.separator")+"解答進行を中止します。")){
                    return true;
                }
            }
            while(change2);
            // Type propagation starts only from items whose type is already known; -1 means
            // unknown.
            if(data.typeExp!=null){
                //種別について解答
                for(int e=0;e<data.elemNum;e++){
                    //上段の要素のループ
                    for(int i=0;i<data.itemNum;i++){
                        //要素の項目のループ
                        if(data.elems[e].type[i]==-1){
                            continue;
                        }
                        if(analyzeType(e,i,data.elems[e].type[i])){
                            //種別の○から推論
                            if(!data.errors.isEmpty()){
                                //エラーが発生したらやめる。
                                return true;
                            }
                            // A type set or an X added here may enable new O/X inferences, so the
                            // outer pass must run again.
                            ret=true;
                            change=true;
                        }
                    }
                }
            }
        }
        while(change);
        return ret;
    }
    /**
     * Items i1 of e1 and i2 of e2 are known to be linked. For each item of a third element the two
     * marks are compared: X against O is a contradiction (MRError.CONTRA_MTR_MARK), and a known
     * mark is copied into the undecided side.
     */
    private boolean analyzeCircle(int e1,int i1,int e2,int i2){
        boolean ret=false;
        for(int e=0;e<data.elemNum;e++){
            // The two linked elements themselves are skipped; this also keeps getCompareMark from
            // being called with equal elements.
            if((e==e1)||(e==e2)){
                continue;
            }
            for(int i=0;i<data.itemNum;i++){
                //それぞれi1,i2と繋がっているか調べる。
                int mk1=getCompareMark(e,i,e1,i1);
                int mk2=getCompareMark(e,i,e2,i2);
                // Equal marks, including both undecided, need nothing; only a differing pair is
                // either a contradiction or an inference.
                if(mk1!=mk2){
                    if(mk1==MRData.MK_CROSS){
                        //○と×に
                        switch(mk2){
                            // The error is recorded first, so checkError, which tests the list, is
                            // certain to report it and stop.
                            case MRData.MK_CIRCLE:data.errors.add(new MRError(MRError.CONTRA_MTR_MARK,e2,i2,e1,i1,e));
                                if(checkError("OX表で矛盾が発生しました（OXマークの不一致）。"+System.getProperty("line.separator")+"解答進行を中止します。")){
                                    return true;
                                }
                                break;
                            case -1:setCross(e,i,e2,i2);
                                if(checkError("OX表でエラーが発生しました。"+System.getProperty("line.separator")+"解答進行を中止します。")){
                                    return true;
                                }
                                ret=true;
                                break;
                        }
                    }
                    else if(mk1==MRData.MK_CIRCLE){
                        //○と？に
                        switch(mk2){
                            case MRData.MK_CROSS:data.errors.add(new MRError(MRError.CONTRA_MTR_MARK,e2,i2,e1,i1,e));
                                if(checkError("OX表で矛盾が発生しました（OXマークの不一致）。"+System.getProperty("line.separator")+"解答進行を中止します。")){
                                    return true;
                                }
                                break;
                            case -1:setCircle(e,i,e2,i2);
                                if(checkError("OX表でエラーが発生しました。"+System.getProperty("line.separator")+"解答進行を中止します。")){
                                    return true;
                                }
                                ret=true;
                                break;
                        }
                    }
                    else{
                        //？と？に
                        switch(mk2){
                            // Here the (e1,i1) side is undecided, so the known mark from the e2
                            // side is copied onto it.
                            case MRData.MK_CIRCLE:setCircle(e,i,e1,i1);
                                if(checkError("OX表でエラーが発生しました。"+System.getProperty("line.separator")+"解答進行を中止します。")){
                                    return true;
                                }
                                ret=true;
                                break;
                            case MRData.MK_CROSS:setCross(e,i,e1,i1);
                                if(checkError("OX表でエラーが発生しました。"+System.getProperty("line.separator")+"解答進行を中止します。")){
                                    return true;
                                }
                                ret=true;
                                break;
                        }
                    }
                }
            }
        }
        return ret;
    }
    /**
     * Reads the mark between item iT of eT and item iB of eB in either argument order, always from
     * the higher-numbered element's band. Example: getCompareMark(0,5,2,1) reads
     * elems[2].marks[0][1][5]. Callers always skip equal elements.
     */
    private int getCompareMark(int eT,int iT,int eB,int iB){
        if(eT>eB){
            return data.elems[eT].marks[eB][iT][iB];
        }
        else{
            return data.elems[eB].marks[eT][iB][iT];
        }
    }

    /**
     * Routes to the higher-numbered element like getCompareMark, with the item indices swapped to
     * match; the element's method receives data.errors, which callers test right afterwards.
     */
    private void setCircle(int eT,int iT,int eB,int iB){
        if(eT<eB){
            data.elems[eB].setCircle(eT,iB,iT,true,true,data.errors);
        }
        else{
            data.elems[eT].setCircle(eB,iT,iB,true,true,data.errors);
        }
    }
    private void setCross(int eT,int iT,int eB,int iB){
        if(eT<eB){
            data.elems[eB].setCross(eT,iB,iT,data.errors);
        }
        else{
            data.elems[eT].setCross(eB,iT,iB,data.errors);
        }
    }

    /**
     * Spreads type tp from item iB of element eB. Items of a different type cannot be linked, so
     * undecided cells get X. Items linked by O inherit the type; a different type is a
     * contradiction (MRError.CONTRA_MTR_TYPE).
     */
    private boolean analyzeType(int eB,int iB,int tp){
        // Cells marked X are left alone; only undecided and O cells carry information about types.
        boolean ret=false;
        for(int e=0;e<data.elemNum;e++){
            if(e==eB){
                continue;
            }
            for(int i=0;i<data.itemNum;i++){
                int mk=getCompareMark(e,i,eB,iB);
                if(mk==-1){
                    //繋がっていない場合
                    if((data.elems[e].type[i]==-1)||(data.elems[e].type[i]==tp)){
                        //未入力又は同種別の場合何もしない
                    }
                    else{
                        //非同種別の場合は×を入れる。
                        setCross(e,i,eB,iB);
                        if(checkError("OX表でエラーが発生しました。"+System.getProperty("line.separator")+"解答進行を中止します。")){
                            return true;
                        }
                        ret=true;
                    }
                }
                else if(mk==MRData.MK_CIRCLE){
                    //繋がっている場合
                    if(data.elems[e].type[i]==-1){
                        //未入力の場合は同じ種別を入れる。
                        data.elems[e].type[i]=tp;
                        ret=true;
                    }
                    else if(data.elems[e].type[i]!=tp){
                        //同種別同士で繋がっている所が非同種別のためエラー
                        data.errors.add(new MRError(MRError.CONTRA_MTR_TYPE,eB,iB,e,i,-1));
                        // The contradiction is added before checkError so the message is shown;
                        // the method returns true on either branch.
                        if(checkError("OX表で矛盾が発生しました（種別の不一致）。"+System.getProperty("line.separator")+"解答進行を中止します。")){
                            return true;
                        }
                        return true;
                    }
                }
            }
        }
        return ret;
    }
    //エラーチェック（エラーがあれば表示）
    private boolean checkError(String msg){
        // This class never removes entries from data.errors, so once one is recorded every later
        // check here returns true.
        if(!data.errors.isEmpty()){
            frame.showErrorMessage(msg);
            return true;
        }
        else{
            return false;
        }
    }
}
