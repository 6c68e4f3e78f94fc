/*
 * Launcher activity that hands itself to the AppSet singleton once its own creation has finished.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

import com.dalrilio.assist.AppSet;

/**
 * 런처 액티비티. 공지사항과 크로스 설정을 받아오도록 AppSet에 자신을 넘긴다.
 */
public class AppActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AppSet.GetInstance().onCreate(this);
    }
}
