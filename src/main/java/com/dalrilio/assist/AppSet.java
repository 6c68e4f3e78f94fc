/*
 * Holds a single shared helper that, once onCreate is given an activity, requests two text files
 * through WebTask: a notice setting and a cross-promotion setting. Each response is parsed by
 * looking up {tag}...{/tag} markers, and the results go into fields. fn_공지사항보기 later checks those
 * notice fields and shows an AlertDialog with one or two buttons. GetCrossID picks an uninstalled
 * app by weighted chance, and showCross turns that pick into a full-screen popup. The popup shows
 * a Glide-loaded image, and tapping it opens the app's link. onCreate must run first, and
 * GetCrossID must run before showCross, because showCross reads m_iCrossID.
 */
package com.dalrilio.assist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalrilio.ads.NetworkStatus;
import com.dalrilio.framework.WebTask;

import java.util.Random;

public class AppSet
{
    /**
     * 전면형 크로스 기능을 사용할 경우 참조한다.
     */
        private static AppSet m_instance = null;
        /**
         * The constructor is private, so GetInstance is the only way to get an instance.
         */
        private AppSet() { }

    /**
     * The instance is created on the first call. Every later caller gets the same object and
     * shares its fields.
     */
    public static AppSet GetInstance()
    {
        if(m_instance == null)
            m_instance = new AppSet();

        return m_instance;
    }

    /**
     * Set by onCreate. It is used for the network checks, the UI-thread posts, package lookups and
     * the dialogs, so it must be set before any other method is called.
     */
    Activity m_Activity;
    /**
     * Holds the popup most recently built by makePopupView. Both the close button and a tap on a
     * failed image dismiss this window.
     */
    PopupWindow m_popupWindow;

    /**
     * The notice fields below hold raw text from the notice response. A field stays null when its
     * tag pair is missing.
     */
    String 노출;
    String 버전;
    String 제목;
    String 내용;
    String 버튼개수;
    String 버튼1;
    String 버튼2;
    String 버튼2링크;

    /**
     * The notice address is made per app by inserting D.BUILD.APPID into the path.
     */
    String 공지사항주소 = "https://notice.example/option/"+D.BUILD.APPID+"/notice";

    // 웹서버 주소
    String sCrossImgUrl = "https://ads.example/gostop2_100/";

    // 크로스 설정 파일 주소
    String 크로스설정주소 = sCrossImgUrl+"cross_setting.txt";

    //크로스 정보
    String[] m_sCrossAppID; //앱
    /**
     * The four cross arrays run in parallel: slot i of each holds the ID, package, link and weight
     * read from the tags numbered i.
     */
    String[] m_sCrossAppPackage; //패키지
    String[] m_sCrossLink; //링크 정보
    /**
     * These are weights, not percentages. An eligible slot's chance is its weight divided by the
     * sum of weights over all eligible slots.
     */
    int[] m_iCrossRate; //확률
    /**
     * A value of -1 means no app was picked, and showCross then does nothing.
     */
    int m_iCrossID = -1; //크로스 인덱스
    int m_iTotalCross = 0; //전체개수
    boolean m_b공지사항;
    /**
     * Set by the Glide listener. It decides whether a tap on the image opens the link or just
     * closes the popup.
     */
    boolean m_bLoadCross = false;

    /**
     * Must be called before anything else, since every other method reads m_Activity.
     */
    public  void onCreate(Activity mActivity)
    {
        m_Activity = mActivity;

        fn_설정가져오기();
    }

    /**
     * Returns the text between the first a_keySrc and the first a_keyDest that follows it. For
     * example, in "{버전}3{/버전}" the start marker ends at index 4 and the end marker is found at 5,
     * giving "3". Returns null if either marker is missing.
     */
    private String FindKeyValue(String a_string, String a_keySrc, String a_keyDest)
    {
        int i_start = a_string.indexOf(a_keySrc);
        if (i_start == -1) return null;
        i_start += a_keySrc.length();

        int i_end = a_string.indexOf(a_keyDest, i_start);
        if (i_end == -1) return null;

        return a_string.substring(i_start, i_end);
    }

    /**
     * Integer.parseInt throws NumberFormatException when the tag is missing (null) or the text is
     * not a plain integer, including one with surrounding spaces. Both callers catch this.
     */
    private int FindKeyIntValue(String a_string, String a_keySrc, String a_keyDest)
    {
        String sValue = FindKeyValue(a_string, a_keySrc, a_keyDest);

        return Integer.parseInt(sValue);
    }

    /**
     * When the network check fails, no request is sent and every field keeps its initial value.
     */
    private void fn_설정가져오기()
    {
        // 네트워크 상태 검사 (아예 명령을 안보냄)
        if (!NetworkStatus.isConnected(m_Activity))
            return;

        new WebTask(m_Activity).Get(공지사항주소, new WebTask.StringListener()
        {
            @Override
            public void onComplete(String a_string)
            {
                if(U.GetInstance().IsStringEmptyOrNull(a_string)) return;

                try
                {
                    // Each tag is looked up on its own, so a missing tag leaves only that field
                    // null without stopping the others.
                    노출 = FindKeyValue(a_string, "{노출}", "{/노출}");
                    버전 = FindKeyValue(a_string, "{버전}", "{/버전}");
                    제목 = FindKeyValue(a_string, "{제목}", "{/제목}");
                    내용 = FindKeyValue(a_string, "{내용}", "{/내용}");
                    버튼개수 = FindKeyValue(a_string, "{버튼개수}", "{/버튼개수}");
                    버튼1 = FindKeyValue(a_string, "{버튼1}", "{/버튼1}");
                    버튼2 = FindKeyValue(a_string, "{버튼2}", "{/버튼2}");
                    버튼2링크 = FindKeyValue(a_string, "{버튼2링크}", "{/버튼2링크}");
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        new WebTask(m_Activity).Get(크로스설정주소, new WebTask.StringListener()
        {
            @Override
            public void onComplete(String a_string)
            {
                if(U.GetInstance().IsStringEmptyOrNull(a_string)) return;

                try
                {
                    // A missing or non-numeric count throws here, and the catch below leaves the
                    // arrays as they were.
                    m_iTotalCross = FindKeyIntValue(a_string, "{TotalCross}", "{/TotalCross}"); //총 크로스
                    // The count is stored before the arrays are built. If a CrossRate_i tag is
                    // malformed, the loop stops at slot i, leaving later slots null or 0 while
                    // m_iTotalCross still holds the full count.
                    if(m_iTotalCross < 1) return;

                    m_sCrossAppID = new String[m_iTotalCross];
                    m_sCrossAppPackage = new String[m_iTotalCross];
                    m_sCrossLink = new String[m_iTotalCross];
                    m_iCrossRate = new int[m_iTotalCross];

                    // Tags are numbered from 0. A TotalCross of 2 reads CrossID_0 and CrossID_1,
                    // along with the matching package, link and rate tags.
                    for (int i=0; i<m_iTotalCross;i++)
                    {
                        // 앱아이디
                        String appIDKey1 = String.format("{CrossID_%d}", i);
                        String appIDKey2 = String.format("{/CrossID_%d}", i);
                        m_sCrossAppID[i] = FindKeyValue(a_string, appIDKey1, appIDKey2);

                        // 패키지 명
                        String pkgKey1 = String.format("{CrossPackage_%d}", i);
                        String pkgKey2 = String.format("{/CrossPackage_%d}", i);
                        m_sCrossAppPackage[i] = FindKeyValue(a_string, pkgKey1, pkgKey2);

                        //링크 정보
                        String linkKey1 = String.format("{CrossLink_%d}", i);
                        String linkKey2 = String.format("{/CrossLink_%d}", i);
                        m_sCrossLink[i] = FindKeyValue(a_string, linkKey1, linkKey2);

                        //노출 확률 정보
                        String rateKey1 = String.format("{CrossRate_%d}", i);
                        String rateKey2 = String.format("{/CrossRate_%d}", i);
                        m_iCrossRate[i] = FindKeyIntValue(a_string, rateKey1, rateKey2);

                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the notice at most once per instance. The checks run in order, and the first unmet one
     * returns silently. Any parse failure ends in the catch.
     */
    public void fn_공지사항보기()
    {
        if(m_b공지사항)			return;
        if(U.GetInstance().IsStringEmptyOrNull(노출))			return;

        try
        {
            // 노출 must be 0 or 1. Any other number, or text that is not a number, shows nothing.
            int _exposureFlag = Integer.parseInt(노출);
            if(IntValueErrorCheck(_exposureFlag, 0, 1))
                return;

            if(_exposureFlag == 0)//공지를 사용하지않는다.
                return;

            if(U.GetInstance().IsStringEmptyOrNull(제목))		return;
            if(U.GetInstance().IsStringEmptyOrNull(내용))		return;
            if(U.GetInstance().IsStringEmptyOrNull(버튼개수))	return;
            if(U.GetInstance().IsStringEmptyOrNull(버튼1))		return;

            // The version is optional. When it is missing or 0, the installed-version filter below
            // is skipped.
            int version = 0;
            if(!U.GetInstance().IsStringEmptyOrNull(버전))
                version = Integer.parseInt(버전);

            int buttonCount = Integer.parseInt(버튼개수);
            if(IntValueErrorCheck(buttonCount, 1, 2))
                return;

            if(buttonCount == 2)    //버튼이 2개일경우의 처리.
            {
                if(U.GetInstance().IsStringEmptyOrNull(버튼2))         return;
                if(U.GetInstance().IsStringEmptyOrNull(버튼2링크))     return;
            }

            //AppVersion가져오기
            if (version > 0)
            {
                PackageInfo packageInfo = m_Activity.getPackageManager().getPackageInfo(m_Activity.getPackageName(), PackageManager.GET_META_DATA);
                int versionCode = packageInfo.versionCode;

                // For example, a notice version of 127 is shown to an install whose versionCode is
                // 126 and hidden from one whose versionCode is 127.
                if (versionCode >= version)      //설치된 버전이 공지 버전 이상이면 공지를 보여주지 않음.
                    return;
            }

            if(buttonCount == 2)
                ShowDialog2();
            else
                ShowDialog1();
            // The flag is set only after a dialog is requested. Every early return leaves it
            // false, so a later call can try again.
            m_b공지사항 = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    //개별 크로스앱의 설치 여부 확인 및 전채크로스 가져오기
    public int getCrossPackageCheck()
    {
        // Returns -1 while no cross setting has been parsed, because m_iTotalCross is still 0.
        if (m_iTotalCross < 1)
            return -1;

        // Only the first iCnt entries are filled. They hold indexes of slots that are not this app
        // and for which U's CheckInstallPackage returns false.
        int[] iInstallID = new int[m_iTotalCross]; //설치하지 않은 값을 넣어두기 위해 임시 생성
        int iCnt = 0;
        int iTotalRate = 0;
        for(int i=0; i<m_iTotalCross;i++)
        {
            // 자기 앱은 패스
            if(D.BUILD.PACKAGE_NAME.equals(m_sCrossAppPackage[i]))
                continue;

            if (!U.GetInstance().CheckInstallPackage(m_sCrossAppPackage[i]))
            {
                //미설치 되어 있는 경우 저장
                iInstallID[iCnt] = i;
                iTotalRate += m_iCrossRate[i];
                iCnt++;
            }
        }

        // 크로스 할 게임이 없거나 확률 합이 0 이하일 때, 조용히 넘어감.
        if (iCnt < 1 || iTotalRate < 1)
            return -1;

        // 확률에 따른 랜덤 선정
        int nRand = new Random().nextInt(iTotalRate);

        // This walks the running sum of weights. For eligible slots 1 (weight 30) and 3 (weight
        // 70), the total is 100, so a roll of 0 to 29 picks slot 1 and a roll of 30 to 99 picks
        // slot 3.
        int nRangeSum = 0;
        for(int s=0; s<iCnt; s++)
        {
            int nID = iInstallID[s];
            nRangeSum += m_iCrossRate[nID];
            if (nRand < nRangeSum) {
                return nID;
            }

        }

        return -1;
    }

    /**
     * When offline, this returns -1 but leaves m_iCrossID at its previous value.
     */
    public int GetCrossID()
    {
        // 네트워크 상태 검사 (아예 명령을 안보냄)
        if (!NetworkStatus.isConnected(m_Activity))
            return -1;

        // The pick is stored so that showCross and the image-click handler can read it later.
        m_iCrossID = this.getCrossPackageCheck();

        return m_iCrossID;
    }

    public void showCross()
    {
        // 네트워크 상태 검사 (아예 명령을 안보냄)
        if (!NetworkStatus.isConnected(m_Activity))
            return;

        if(m_iCrossID < 0)
            return;

        // Building and showing a PopupWindow has to happen on the UI thread, so the work is posted
        // there.
        this.m_Activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                makePopupView();
            }
        });
    }

    // 전면형 크로스 팝업창 만들기
    private void makePopupView()
    {
        LayoutInflater layoutInflater = (LayoutInflater) m_Activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        LinearLayout popupView = (LinearLayout) layoutInflater.inflate(com.buzzpowder.gostop_folk.R.layout.cross_portrait, null);

        // Only the inner view with ID linear_layout becomes the popup's content, not the whole
        // inflated layout.
        final View layout = popupView.findViewById(com.buzzpowder.gostop_folk.R.id.linear_layout);
        // The image URL on the server is the base URL followed by the picked app ID.
        String sCrossID = this.m_sCrossAppID[m_iCrossID];

        // 닫기 버튼 OnClick action 만들기
        ImageButton close = popupView.findViewById(com.buzzpowder.gostop_folk.R.id.image_top);
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_popupWindow.dismiss();
            }
        });

        // image로딩
        ImageButton cross_img = popupView.findViewById(com.buzzpowder.gostop_folk.R.id.image);
        // Glide shows the loading drawable while fetching and the error drawable if loading fails.
        // Both listener methods return false, so Glide still applies those drawables itself.
        Glide.with(m_Activity)
                .load(sCrossImgUrl + sCrossID)
                .placeholder(com.buzzpowder.gostop_folk.R.drawable.loading)
                .error(com.buzzpowder.gostop_folk.R.drawable.error)
                .listener(new RequestListener<Drawable>() //이미지 로딩후 행동에 따라 처리함
                {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                    {
                        m_bLoadCross = false;
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                    {
                        m_bLoadCross = true;
                        return false;
                    }
                })
                .into(cross_img);

        // 크로스 이미지 클릭 처리
        cross_img.setOnClickListener(new View.OnClickListener()
        {
            //이미지로딩 실패시 팝업창 unshow
            @Override
            public void onClick(View v)
            {
                // The link is looked up at tap time using m_iCrossID. If the image never loaded, a
                // tap closes the popup instead.
                if (m_bLoadCross)
                {
                    String sLink = m_sCrossLink[m_iCrossID];
                    U.GetInstance().CallWebBrowser(sLink);
                }
                else
                {
                    m_popupWindow.dismiss();
                }
            }
        });


        // 전체화면 및 dimming처리
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        boolean focusable = true; // PopupWindow를 touch나 back버튼으로 dismiss 시키려면 true
        // The popup covers the whole screen, so any tap outside the image lands on the layout's
        // own views.
        m_popupWindow = new PopupWindow(layout, width, height, focusable);

        //popup창을 내가 띄우고 싶은 view ID에 attach
        View root = m_Activity.findViewById(android.R.id.content).getRootView();
        // dimBehind has to run after showAtLocation, because the popup's window layout parameters
        // exist only once it is shown.
        m_popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
        dimBehind(m_popupWindow);
    }

    /**
     * Climbs from the content view to the view whose layout params belong to the popup window,
     * then adds FLAG_DIM_BEHIND with a dim amount of 0.7. The code climbs one extra level when a
     * background is set and another from API 23 (M), so the depth is chosen from those two
     * conditions.
     */
    private static void dimBehind(PopupWindow popupWindow) {

        View container = null;
        if(popupWindow.getBackground() == null)        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                container = (View) popupWindow.getContentView().getParent(); //android sdk version에 따라 처리 다르게
            } else {
                container = popupWindow.getContentView(); //version ~22
            }
        }
        else        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                container = (View) popupWindow.getContentView().getParent().getParent();
            }else{
                container = (View) popupWindow.getContentView().getParent();
            }
        }
        Context context = popupWindow.getContentView().getContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The cast holds only if container is the popup's top view, which is what the branches
        // above select.
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.7f;
        wm.updateViewLayout(container, p);
    }

    //버튼 1개짜리인 경우 (공지사항)
    private void ShowDialog1()
    {
        // The single button has no listener, so pressing it just closes the dialog.
        m_Activity.runOnUiThread(new Runnable(){@Override public void run()
        {
            new android.app.AlertDialog.Builder(m_Activity)
                    .setTitle(제목)
                    .setMessage(내용)
                    .setPositiveButton(버튼1, null)
                    .show();
        }});
    }

    //버튼 2개짜리인 경우 (공지사항2)
    private void ShowDialog2()
    {
        m_Activity.runOnUiThread(new Runnable(){@Override public void run()
        {
            new android.app.AlertDialog.Builder(m_Activity)
                    .setTitle(제목)
                    .setMessage(내용)

                    .setPositiveButton(버튼2, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // 버튼2 is the positive button and opens 버튼2링크 with ACTION_VIEW. 버튼1 is
                            // the negative button and only closes the dialog.
                            Uri uri = Uri.parse(버튼2링크);

                            Intent intent = new Intent( Intent.ACTION_VIEW, uri );

                            m_Activity.startActivity( intent );
                        }
                    })
                    .setNegativeButton(버튼1, null)
                    .show();
        }});
    }

    /**
     * Returns true when the value falls outside the inclusive range. For example, (2, 1, 2) gives
     * false and (3, 1, 2) gives true.
     */
    private boolean IntValueErrorCheck(int iValue, int iStart, int iEnd)
    {
        if(iValue < iStart || iValue > iEnd)
            return true;

        return false;
    }

}//end of class
