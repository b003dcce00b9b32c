package com.braralor.meshlamp.ui.activity;

/**
 * The group editor opened for the group in "mCurrMeshAddress"; it shows nothing yet.
 */
public class GroupManagerActivity extends BaseActivity {
}
