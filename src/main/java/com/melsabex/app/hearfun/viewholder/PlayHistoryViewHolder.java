/*
 * Renders a play-history entry in a swipeable SlideView row with a delete view, showing the book
 * name, the chapter and time reached, and the cover. createItemView wraps the listen-history
 * layout in the SlideView and sends delete clicks to onClick. bind fills the texts, loads the
 * cover and stores the SlideView on the PlayEntity. onClick forwards that stored view, the item
 * and the position to the item click listener, so it depends on bind having run for the current
 * item.
 */
package com.melsabex.app.hearfun.viewholder;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.domain.player.PlayEntity;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.app.hearfun.util.TimeFormatter;
import com.melsabex.app.hearfun.view.BookView;
import com.melsabex.app.hearfun.view.SlideView;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.mfday.but.persist.hearfun.R;
import org.ixrotor.util.Md5Utils;

public class PlayHistoryViewHolder extends BaseViewHolder implements OnClickListener {
	TextView titleView;
	TextView subTitleView;
	BookView bookView;

	@SuppressLint("InflateParams")
	@Override
	protected View createItemView() {
		MyApplication application = MyApplication.getInstance();
		// Inflated without a parent because SlideView takes it as content. The returned SlideView
		// becomes itemView, which bind casts back.
		View contentView = LayoutInflater.from(application).inflate(R.layout.viewholder_listen_history_listview, null);
		SlideView slideView = new SlideView(application);
		slideView.setContentView(contentView);
		slideView.getDelView().setOnClickListener(this);
		return slideView;
	}

	@Override
	protected void initView(View root) {
		// The cover shows a centered default image with its info text hidden until loadImage
		// replaces it.
		bookView = (BookView) itemView.findViewById(R.id.book_img_bv);
		bookView.setBookInfoTvVisible(View.GONE);
		bookView.getBookImgIv().setScaleType(ImageView.ScaleType.CENTER);
		bookView.getBookImgIv().setImageResource(R.drawable.ic_def_bookview);
		titleView = (TextView) itemView.findViewById(R.id.book_title_tv);
		subTitleView = (TextView) itemView.findViewById(R.id.book_sub_title_tv);
	}

	@Override
	public void bind(AdapterItem data, int position, int count, Object... args) {
		super.bind(data, position, count);
		if (data != null && data instanceof PlayEntity) {
			PlayEntity item = (PlayEntity) data;
			item.slideView = (SlideView) itemView;
			titleView.setText(item.getCurBookName());
			String section = item.getCurChapter().getName();
			// The subtitle reads 播放到【chapter|time】, the chapter name and the formatted play
			// position joined by |.
			String time = TimeFormatter.format(item.getCurTime());
			// Logs the book name and the MD5 base-36 form of its detail URI, the same URI passed
			// to loadImage below.
			Logger.debug("====>book.name=" + item.getCurBookName() + "||url="
					+ Md5Utils.md5Base36(item.getCurBookDetailUri()));
			subTitleView.setText("播放到【" + section + "|" + time + "】");
			bookView.loadImage(
					getTag() == null ? null : getTag().toString(),
					null,
					item.getCurBookDetailUri(),
					false);
		}
	}

	@Override
	protected int getLayoutId() {
		// No layout id: createItemView builds the row itself.
		return -1;
	}

	@Override
	public void onClick(View v) {
		if (getOnItemClickListener() != null) {
			PlayEntity item = (PlayEntity) this.item;
			getOnItemClickListener().onItemClick(item.slideView, this.item, position);
		}
	}

}
