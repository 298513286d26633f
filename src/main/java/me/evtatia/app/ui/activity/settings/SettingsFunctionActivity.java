/*
 * Screen for three feature switches. Pro mode is stored in AppSettings and chosen by two exclusive
 * buttons, whose flags show which one is active. Game mode and quickly mode are stored in
 * SettingsPreferences and toggled by image buttons. Each switch keeps a field copy that is written
 * back to its store and redrawn on every change.
 */
package me.evtatia.app.ui.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calmetro.evtatia.R;

import me.evtatia.app.helper.SettingsPreferences;
import me.evtatia.app.ui.activity.base.BaseActivity;
import me.evtatia.app.util.AppSettings;

/**
 * Settings Function Activity
 */
public class SettingsFunctionActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout gameModeButton;
    private FrameLayout proModeButton;
    private ImageView gameModeFlag;
    private ImageView proModeFlag;
    private ImageView imageModeButton;
    private ImageView quicklyModeButton;

    /**
     * Read from the saved settings when the screen opens, so the flags show the saved state.
     */
    private boolean gameMode;
    private boolean proMode;
    private boolean quicklyMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_function);
        // initActionBar must run first. It performs the base class's view setup, which this
        // class's own initViews override skips, and initViews then uses leftContainer from it.
        initActionBar();
        initViews();
    }

    protected void initActionBar() {
        super.initViews();
        titleView.setText("功能设置");
    }

    protected void initViews() {
        gameModeButton = (FrameLayout) findViewById(R.id.game_mode_btn);
        proModeButton = (FrameLayout) findViewById(R.id.pro_mode_btn);
        gameModeFlag = (ImageView) findViewById(R.id.game_mode_flag);
        proModeFlag = (ImageView) findViewById(R.id.pro_mode_flag);
        quicklyModeButton = (ImageView) findViewById(R.id.quickly_mode_btn);
        imageModeButton = (ImageView) findViewById(R.id.image_mode_btn);
        gameMode = SettingsPreferences.isGameMode();
        proMode = AppSettings.isGameProMode();
        quicklyMode = SettingsPreferences.isQuicklyMode();
        // The update calls must follow these reads, because each one draws from the field just
        // set.
        updateProModeFlags();
        updateGameModeImage();
        updateQuicklyModeImage();

        quicklyModeButton.setOnClickListener(this);
        gameModeButton.setOnClickListener(this);
        proModeButton.setOnClickListener(this);
        imageModeButton.setOnClickListener(this);
        leftContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (gameModeButton == v) {
            // The game-mode button stores pro mode as true and the pro-mode button stores it as
            // false. With true, updateProModeFlags shows the game-mode flag and hides the pro-mode
            // one.
            setProMode(true);
        } else if (proModeButton == v) {
            setProMode(false);
        } else if (imageModeButton == v) {
            // The toggle flips the saved value.
            gameMode = !gameMode;
            SettingsPreferences.setGameMode(gameMode);
            updateGameModeImage();
        } else if (quicklyModeButton == v) {
            quicklyMode = !quicklyMode;
            SettingsPreferences.setQuicklyMode(quicklyMode);
            updateQuicklyModeImage();
        } else if (leftContainer == v) {
            finish();
        }
    }

    private void setProMode(boolean proMode) {
        // Only a real change is saved and redrawn, so tapping the button that is already active
        // writes nothing.
        if (this.proMode != proMode) {
            this.proMode = proMode;
            AppSettings.setGameProMode(this.proMode);
            updateProModeFlags();
        }
    }

    /**
     * Shows the selected image when on and the unselected image when off; updateGameModeImage
     * follows the same rule for gameMode.
     */
    private void updateQuicklyModeImage() {
        if (quicklyMode) {
            quicklyModeButton.setImageResource(R.drawable.setting_selected_btn);
        } else {
            quicklyModeButton.setImageResource(R.drawable.setting_unselected_btn);
        }
    }

    private void updateGameModeImage() {
        if (gameMode) {
            imageModeButton.setImageResource(R.drawable.setting_selected_btn);
        } else {
            imageModeButton.setImageResource(R.drawable.setting_unselected_btn);
        }
    }

    /**
     * After this runs, exactly one of the two flags is visible.
     */
    private void updateProModeFlags() {
        if (proMode) {
            gameModeFlag.setVisibility(View.VISIBLE);
            proModeFlag.setVisibility(View.GONE);
        } else {
            gameModeFlag.setVisibility(View.GONE);
            proModeFlag.setVisibility(View.VISIBLE);
        }
    }
}
