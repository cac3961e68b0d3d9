package com.vivo.activity;

import android.app.Activity;

/**
 * Developer screen of the use-case harness. Only VivoUseCaseManager names it, as an Intent target,
 * and nothing in the service starts it, so no screen is given: the class alone, with no layout and
 * no manifest entry.
 */
public class ResultActivity extends Activity {
}
