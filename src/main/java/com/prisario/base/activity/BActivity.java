package com.prisario.base.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Root of the app's activities; the fragments and dialogs of the base package are typed by it.
 */
public abstract class BActivity extends AppCompatActivity {
}
