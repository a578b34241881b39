/*
 * Intro slideshow shown before the main screen. init records in preferences that the intro was
 * seen, then adds four layout slides in the order intro_1, intro_3, intro_2, intro_4. Done and
 * Skip both open MainActivity in a cleared task, so Back cannot return to the intro.
 */
package com.obralia.chessmemorizer.activities;

import android.content.Intent;
import android.os.Bundle;

import com.github.paolorotolo.appintro.AppIntro;
import com.obralia.chessmemorizer.fragments.layout.LayoutFragment;
import com.obralia.chessmemorizer.helper.AppPreferences;
import com.obralia.chessmemorizer.light.R;

public class IntroActivity extends AppIntro
{
    @Override
    public void init(Bundle savedInstanceState)
    {
        // Remember that the intro has been shown
        AppPreferences mPreferences = AppPreferences.getInstance(this);
        // The flag is set before any slide appears, so leaving the intro by any path still makes
        // LaunchActivity.launchNextScreen go straight to MainActivity next time.
        mPreferences.setShowIntro(true);

        int slideLayout = R.layout.intro_1;
        // Add the slides
        addSlide(LayoutFragment.newInstance(slideLayout));

        slideLayout = R.layout.intro_3;
        addSlide(LayoutFragment.newInstance(slideLayout));
        slideLayout = R.layout.intro_2;
        addSlide(LayoutFragment.newInstance(slideLayout));
        slideLayout = R.layout.intro_4;
        addSlide(LayoutFragment.newInstance(slideLayout));

        showSkipButton(true);
    }

    @Override
    public void onDonePressed() {
        startMainActivity();
    }

    @Override
    public void onSkipPressed() {
        startMainActivity();
    }

    @Override
    public void onNextPressed() {
    }

    void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
    }
}
