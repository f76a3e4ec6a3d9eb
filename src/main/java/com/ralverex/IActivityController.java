package com.ralverex;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the lifecycle calls of the activity that owns it.
 */
public interface IActivityController
{
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void onCreate(Bundle savedInstanceState);
	void onDestroy();
	void onPause();
	void onResume();
	void onStart();
}
