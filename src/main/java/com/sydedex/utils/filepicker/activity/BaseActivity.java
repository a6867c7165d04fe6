package com.sydedex.utils.filepicker.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base screen of the file picker's activities: an AppCompatActivity whose subclasses supply q().
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract void q();
}
