package com.norlaria;

import android.os.Bundle;

/**
 * The "contact us" page: the same text page as ActivityContextIn, for the key "contact".
 */
public class ActivityContact extends ActivityContextIn {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("CT", "contact");
        getIntent().putExtra("T", "تماس با ما");
        super.onCreate(savedInstanceState);
    }
}
