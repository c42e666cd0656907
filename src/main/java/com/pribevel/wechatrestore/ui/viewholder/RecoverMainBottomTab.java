/*
 * Drives a three-tab bottom bar. The four int arrays are parallel and indexed by tab position 0 to
 * 2, so they must keep the same length and order. setSelecteIndex repaints every tab in its idle
 * white icon and gray label and then paints the chosen tab green, and onClick maps each tab view
 * to its index and passes it to the optional listener.
 */
package com.pribevel.wechatrestore.ui.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;

public class RecoverMainBottomTab implements View.OnClickListener{

    private int[] bariconIds = {R.id.vBarIcon1, R.id.vBarIcon2, R.id.vBarIcon3};
    private int[] barnameIds = {R.id.tvBarname1, R.id.tvBarname2, R.id.tvBarname3};
    private int[] whiteIcons = {R.drawable.ic_wechat_conversation, R.drawable.ic_address_book, R.drawable.ic_album, };
    private int[] greenIcons = {R.drawable.ic_wechat_conversation_green, R.drawable.ic_address_book_green, R.drawable.ic_album_green};
    private ViewGroup rootView;
    private int selecteIndex;
    private TabIndexChangedListener tabIndexChangedListener;
    public RecoverMainBottomTab(ViewGroup rootView){
        this.rootView = rootView;
        rootView.findViewById(R.id.tab1).setOnClickListener(this);
        rootView.findViewById(R.id.tab2).setOnClickListener(this);
        rootView.findViewById(R.id.tab3).setOnClickListener(this);
    }

    public void setSelecteIndex(int selecteIndex) {
        // Out-of-range input is ignored, so setSelecteIndex(3) leaves the bar and the stored index
        // as they were.
        if(selecteIndex < 0 || selecteIndex >= bariconIds.length)
            return;

        this.selecteIndex = selecteIndex;
        // Every tab is reset first so that only the chosen tab stays green afterwards.
        for( int i = 0; i < bariconIds.length; i++){
            rootView.findViewById(bariconIds[i]).setBackground(rootView.getResources().getDrawable(whiteIcons[i]));
            TextView textView = (TextView)rootView.findViewById(barnameIds[i]);
            textView.setTextColor(rootView.getResources().getColor(R.color.color_gray6));
        }
        rootView.findViewById(bariconIds[selecteIndex]).setBackground(rootView.getResources().getDrawable(greenIcons[selecteIndex]));
        TextView textView = (TextView) rootView.findViewById(barnameIds[selecteIndex]);
        textView.setTextColor(rootView.getResources().getColor(R.color.color_green));
    }

    public int getSelecteIndex() {
        return selecteIndex;
    }

    public RecoverMainBottomTab setTabIndexChangedListener(TabIndexChangedListener tabIndexChangedListener) {
        this.tabIndexChangedListener = tabIndexChangedListener;
        return this;
    }

    public interface TabIndexChangedListener{
        public void onTabIndexChanged(int selecteIndex);
    }

    @Override
    public void onClick(View v) {
        // Clicks on views other than the three tabs fall through without effect.
        switch (v.getId()){
            case R.id.tab1:
                setSelecteIndex(0);
                ontabIndexChanged(0);
                break;
            case R.id.tab2:
                setSelecteIndex(1);
                ontabIndexChanged(1);
                break;
            case R.id.tab3:
                ontabIndexChanged(2);
                break;
        }
    }

    private void ontabIndexChanged(int index){
        // The listener is optional; with none set a click only changes the highlight.
        if(tabIndexChangedListener != null){
            tabIndexChangedListener.onTabIndexChanged(index);
        }
    }
}
