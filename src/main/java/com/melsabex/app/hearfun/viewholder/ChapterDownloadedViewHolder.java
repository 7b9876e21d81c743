/*
 * Shows one downloaded chapter inside a SlideView whose delete view forwards taps to the item
 * click listener. createItemView inflates the row layout and wraps it. bind stores the SlideView
 * and the holder on the Chapter, colors the title for the playing chapter, and shows the public
 * selectBox only when the chapter is in edit state.
 */
package com.melsabex.app.hearfun.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.view.SlideView;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.mfday.but.persist.hearfun.R;

/**
 * 已下载
 */
public class ChapterDownloadedViewHolder extends BaseViewHolder implements View.OnClickListener {

    TextView titleTv;

    public CheckBox selectBox;

    @Override
    protected View createItemView() {
        // Inflating with a null parent means no layout params from a parent are applied to
        // contentView.
        View contentView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.viewholder_chapter_downloaded_listview, null);
        SlideView slideView = new SlideView(MyApplication.getInstance());
        slideView.setContentView(contentView);
        // The delete view is the only view wired to onClick here, so every click this holder
        // receives comes from that view.
        slideView.getDelView().setOnClickListener(this);
        return slideView;
    }

    @Override
    protected void initView(View itemView) {
        titleTv = (TextView) itemView.findViewById(R.id.chapter_title_tv);
        selectBox = (CheckBox) itemView.findViewById(R.id.select_cb);
    }

    @Override
    public void bind(AdapterItem data, int position, int count, Object... payload) {
        super.bind(data, position, count);
        if (data != null && data instanceof Chapter) {
            Chapter chapter = (Chapter) data;
            // The cast relies on itemView being the SlideView built in createItemView, and the
            // chapter keeps it so the click listener can be given the whole slide row.
            chapter.slideView = (SlideView) itemView;
            chapter.setViewHolder(this);
            String title;
            if (chapter.isCurPlaying()) {
                title = chapter.getName() + "【正在播放】";
                titleTv.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.main_color));
            } else {
                title = chapter.getName();
                titleTv.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.black));
            }
            // Outside edit state the box is INVISIBLE rather than GONE, so it keeps its space and
            // the title does not shift between states.
            if (Chapter.STATE_EDIT == chapter.getState()) {
                selectBox.setVisibility(View.VISIBLE);
                selectBox.setChecked(chapter.isSelected());
            } else {
                selectBox.setVisibility(View.INVISIBLE);
            }
            titleTv.setText(title);
        }
    }

    @Override
    protected int getLayoutId() {
        // There is no layout id because the row is built in createItemView.
        return -1;
    }

    @Override
    public void onClick(View v) {
        if (getOnItemClickListener() != null) {
            Chapter chapter = (Chapter) item;
            // The chapter's stored slideView, not the tapped delete view, is passed as the clicked
            // view.
            getOnItemClickListener().onItemClick(chapter.slideView, item, position);
        }
    }
}
