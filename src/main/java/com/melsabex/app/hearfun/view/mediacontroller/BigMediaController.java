/*
 * Full-size audio player controls built on TAudioController. initView inflates the layout and
 * keeps the views that the getter overrides hand to the base class: seek bar, play/pause button,
 * time labels and name label. Most taps become onEvent codes such as switching to the small
 * player, changing chapter, opening the chapter list or changing the favorite. Exit stops playback
 * directly, and schedule opens the scheduled-task screen. The favorite check box is synced from
 * FavoriteBookManager whenever the playing book's detail url is set.
 */
package com.melsabex.app.hearfun.view.mediacontroller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.more.ScheduledTaskActivity;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.manager.FavoriteBookManager;
import com.melsabex.app.hearfun.manager.PlayCommands;
import com.mfday.but.persist.hearfun.R;

import io.vov.vitamio.widget.TAudioController;

public class BigMediaController extends TAudioController implements View.OnClickListener {

    /**
     * This field and the view fields below stay null until initView runs, so the getters return
     * null before then.
     */
    private View root;

    private SeekBar seekBar;

    private ImageButton playPauseButton;

    private TextView totalTimeView;

    private TextView currentTimeView;

    private TextView fileNameView;

    private CheckBox storeUpCheckBox;

    public BigMediaController(Context context) {
        super(context);
    }

    @Override
    public TextView getCurrentTimeTv() {
        return currentTimeView;
    }

    @Override
    public View getPlayControllView() {
        return playPauseButton;
    }

    @Override
    public TextView getPlayInfoTv() {
        return fileNameView;
    }

    @Override
    public View getPlayView() {
        return root;
    }

    @Override
    protected View getProgressView() {
        return seekBar;
    }

    @Override
    public TextView getTotalTimeTv() {
        return totalTimeView;
    }

    @Override
    public void initView() {
        // mContext is supplied by the TAudioController base class.
        this.root = LayoutInflater.from(mContext).inflate(R.layout.mediacontroller_big, null);
        playPauseButton = (ImageButton) root.findViewById(R.id.mediacontroller_play_pause);
        seekBar = (SeekBar) root.findViewById(R.id.mediacontroller_seekbar);
        totalTimeView = (TextView) root.findViewById(R.id.mediacontroller_time_total);
        currentTimeView = (TextView) root.findViewById(R.id.mediacontroller_time_current);
        fileNameView = (TextView) root.findViewById(R.id.mediacontroller_file_name);
        storeUpCheckBox = (CheckBox) root.findViewById(R.id.store_up_cb);
        View exitButton = root.findViewById(R.id.exit_btn);
        exitButton.setOnClickListener(this);
        View dismissButton = root.findViewById(R.id.dismiss_btn);
        dismissButton.setOnClickListener(this);
        View scheduleButton = root.findViewById(R.id.schedule_btn);
        scheduleButton.setOnClickListener(this);
        View playNextButton = root.findViewById(R.id.mediacontroller_play_next);
        playNextButton.setOnClickListener(this);
        View playLastButton = root.findViewById(R.id.mediacontroller_play_last);
        playLastButton.setOnClickListener(this);
        // This has the same id as fileNameView, so tapping the name label opens the chapter list.
        View showTextView = root.findViewById(R.id.mediacontroller_file_name);
        showTextView.setOnClickListener(this);
        // A click listener rather than a checked-change listener is used, so setChecked in
        // setCurPlayBookDetailUrl changes the box without sending a favorite event.
        storeUpCheckBox.setOnClickListener(this);
    }

    @Override
    protected void updateProgress(int progress, int bufferPercentage) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.dismiss_btn == id) {
            onEvent(AppConstants.IntCodes.toSmallPlayer);
        } else if (R.id.exit_btn == id) {
            PlayCommands.stopPlayback();
        } else if (R.id.schedule_btn == id) {
            ScheduledTaskActivity.start(mContext);
        } else if (R.id.mediacontroller_play_next == id) {
            onEvent(AppConstants.IntCodes.nextChapter);
        } else if (R.id.mediacontroller_play_last == id) {
            onEvent(AppConstants.IntCodes.previousChapter);
        } else if (R.id.mediacontroller_file_name == id) {
            onEvent(AppConstants.IntCodes.openChapterList);
        } else if (R.id.store_up_cb == id) {
            // The box has already toggled by the time the click listener runs, so isChecked is the
            // new state: checked adds the favorite and unchecked removes it.
            if (storeUpCheckBox.isChecked()) {
                onEvent(AppConstants.IntCodes.addFavorite);
            } else {
                onEvent(AppConstants.IntCodes.removeFavorite);
            }
        }
    }

    @Override
    public void setCurPlayBookDetailUrl(String url){
        super.setCurPlayBookDetailUrl(url);
        // This relies on initView having run, since storeUpCheckBox is used without a null check.
        storeUpCheckBox.setChecked(FavoriteBookManager.getInstance().containsBook(url));
    }

    @Override
    public void updatePlayStatus(boolean play) {
        // The play state is reported through onEvent even when the button is null; only the icon
        // change is guarded.
        onEvent(AppConstants.IntCodes.playStateChanged, play);
        if (playPauseButton != null) {
            if (play) {
                // The icon is looked up by drawable name at runtime from the app package.
                playPauseButton.setImageResource(mContext
                    .getResources().getIdentifier(
                            "mediacontroller_pause", "drawable",
                            mContext.getPackageName()));
            } else {
                playPauseButton.setImageResource(mContext
                        .getResources()
                        .getIdentifier("mediacontroller_play", "drawable",
                                mContext.getPackageName()));
            }
        }
    }
}
