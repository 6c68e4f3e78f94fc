/*
 * Singleton helpers for strings, package lookup and opening links; the last two reach the activity
 * through AppSet's m_Activity field, so they work only once that field has been set.
 */
package com.dalrilio.assist;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 공용 유틸리티. 액티비티가 필요한 기능은 AppSet이 가진 m_Activity를 쓴다.
 */
public class U
{
    private static U m_instance = null;
    private U() { }

    /**
     * Creates the single instance on first call and returns that same object on every later call.
     */
    public static U GetInstance()
    {
        if(m_instance == null)
            m_instance = new U();

        return m_instance;
    }

    public boolean IsStringEmptyOrNull(String sValue)
    {
        return sValue == null || sValue.length() == 0;
    }

    //패키지 설치 여부
    public boolean CheckInstallPackage(String sPackage)
    {
        try
        {
            // Flag 0 asks for no extra details; only whether the lookup throws matters, and
            // NameNotFoundException means the package is absent.
            AppSet.GetInstance().m_Activity.getPackageManager().getPackageInfo(sPackage, 0);
            return true;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    //링크를 브라우저로 연다
    public void CallWebBrowser(String sLink)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sLink));

        // The ACTION_VIEW intent leaves the choice of handler for the link to the system.
        AppSet.GetInstance().m_Activity.startActivity(intent);
    }
}
