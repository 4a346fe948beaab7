package com.prisario.music.activity.video;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lb.library.AndroidUtil;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;

import app.settings.VideoSettings;
import app.util.ToastUtil;
import free.mediaplayer.hd.video.player.R;

/**
 * The security question of the privacy lock. The extra "key_operation_type" picks the job: 0 (the
 * default) sets a question and may skip it, 1 checks the stored answer, 2 replaces the question.
 * Done or skipped returns RESULT_OK, back returns RESULT_CANCELED.
 */
public class QuestionActivity extends BaseActivity implements View.OnClickListener {

    private int operationType;
    private Spinner questionSpinner;
    private EditText answerEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.h5_activity_question;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        operationType = getIntent().getIntExtra("key_operation_type", 0);
        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, getString(operationType == 1 ? R.string.h5_question_verify_title : R.string.h5_question_set_title));
        questionSpinner = findViewById(R.id.h5_question_spinner);
        TextView questionText = findViewById(R.id.h5_question_text);
        answerEdit = findViewById(R.id.h5_question_answer);
        findViewById(R.id.h5_question_confirm).setOnClickListener(this);
        View skipView = findViewById(R.id.h5_question_skip);
        skipView.setOnClickListener(this);
        if (operationType == 1) {
            questionSpinner.setVisibility(View.GONE);
            questionText.setVisibility(View.VISIBLE);
            questionText.setText(VideoSettings.getInstance().getSecurityQuestion());
            skipView.setVisibility(View.GONE);
        } else {
            questionText.setVisibility(View.GONE);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.h5_security_questions));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            questionSpinner.setAdapter(adapter);
            // Only a first setup may be put off.
            skipView.setVisibility(operationType == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.h5_question_skip) {
            VideoSettings.getInstance().setQuestionSkip(true);
            finishWith(Activity.RESULT_OK);
            return;
        }
        String answer = answerEdit.getText().toString().trim();
        if (TextUtils.isEmpty(answer)) {
            ToastUtil.show(this, R.string.h5_question_answer_empty);
            return;
        }
        VideoSettings settings = VideoSettings.getInstance();
        if (operationType == 1) {
            if (answer.equalsIgnoreCase(settings.getSecurityAnswer())) {
                finishWith(Activity.RESULT_OK);
            } else {
                ToastUtil.show(this, R.string.h5_question_answer_wrong);
            }
            return;
        }
        settings.setSecurityQuestion((String) questionSpinner.getSelectedItem());
        settings.setSecurityAnswer(answer);
        settings.setQuestionSkip(false);
        ToastUtil.show(this, R.string.h5_question_saved);
        finishWith(Activity.RESULT_OK);
    }

    @Override
    public void onBackPressed() {
        finishWith(Activity.RESULT_CANCELED);
    }

    private void finishWith(int resultCode) {
        setResult(resultCode);
        AndroidUtil.end(this);
    }
}
