/*
 * Shows one cell of the category grid: initView caches the cover image and the label, and bind
 * loads the category's image through ImageHelper and sets the label from a Category item. Items
 * that are not a Category leave the cell unchanged.
 */
package com.melsabex.app.hearfun.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.domain.image.ImageHelper;
import com.melsabex.app.hearfun.domain.books.Category;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.melsabex.assistant.imageloader.ImageUrlUtils;
import com.melsabex.assistant.imageloader.core.DisplayOptions;
import com.mfday.but.persist.hearfun.R;
import org.ixrotor.util.ScreenUtils;

/**
 * 分类Panel项
 */
public class CategoryGridViewHolder extends BaseViewHolder {

    private ImageView coverImg;

    private TextView labelTv;

    @Override
    protected View createItemView() {
        return null;
    }

    @Override
    protected void initView(View itemView) {
        coverImg = (ImageView) itemView.findViewById(R.id.category_img_iv);
        labelTv = (TextView) itemView.findViewById(R.id.category_label_tv);
    }

    @Override
    public void bind(AdapterItem data, int position, int count, Object... payload) {
        super.bind(data, position, count);
        if (data != null && data instanceof Category) {
            Category category = (Category) data;
            String imgUrl = ImageUrlUtils.withSizeSuffix(category.getImgUri(), -1, -1);
            // The holder's tag string, or null, is passed as the first argument. The options use
            // ic_def_bookview for both drawable slots and pass the full screen width from
            // ScreenUtils, not the cell width, followed by the scale types CENTER and CENTER_CROP
            // in that order.
            ImageHelper.getInstance(MyApplication.getInstance()).displayWithCallback(
                    getTag() == null ? null : getTag().toString(),
                    imgUrl, coverImg,
                    DisplayOptions.create(R.drawable.ic_def_bookview
                            , R.drawable.ic_def_bookview, ScreenUtils.getInstance(MyApplication.getInstance()).screenWidth,
                            ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP));
            labelTv.setText(category.getName());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.viewholder_category_gridview;
    }
}
