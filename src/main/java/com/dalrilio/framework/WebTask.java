/*
 * Fetches a URL on a new background thread, reads the whole response body as UTF-8 and hands it to
 * a listener on the activity's UI thread. Each Get call starts its own thread and calls the
 * listener exactly once, with the body or with null when any step fails.
 */
package com.dalrilio.framework;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET을 백그라운드 스레드에서 보내고, UTF-8로 읽은 본문을 UI 스레드에서 넘긴다.
 * 실패하면 null을 넘긴다.
 */
public class WebTask
{
    public interface StringListener
    {
        void onComplete(String a_string);
    }

    private final Activity m_Activity;

    public WebTask(Activity activity)
    {
        m_Activity = activity;
    }

    public void Get(final String sUrl, final StringListener listener)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String sBody = null;
                try
                {
                    HttpURLConnection connection = (HttpURLConnection) new URL(sUrl).openConnection();
                    // try-with-resources closes the stream before the finally block below
                    // disconnects the connection.
                    try (InputStream in = connection.getInputStream())
                    {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        // Reads 4 KB chunks until read returns -1 at end of stream, so a body of
                        // any length is kept.
                        for (int n; (n = in.read(buffer)) != -1; )
                            out.write(buffer, 0, n);
                        sBody = out.toString("UTF-8");
                    }
                    finally
                    {
                        connection.disconnect();
                    }
                }
                catch(Exception e)
                {
                    // Any exception, including the IOException that getInputStream throws for an
                    // error status, leaves sBody null.
                    e.printStackTrace();
                }

                // The inner Runnable can capture only effectively final variables, and sBody is
                // reassigned, so it is copied here.
                final String sResult = sBody;
                m_Activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onComplete(sResult);
                    }
                });
            }
        }).start();
    }
}
