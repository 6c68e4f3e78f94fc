/*
 * Pins the values D returns under each setting of the static D.BUILD.GOOGLE switch, and the
 * leaderboard and achievement data as they stand.
 */
package com.dalrilio.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

public class DTest
{
    @After
    public void restoreDefault()
    {
        // GOOGLE is static and shared by every test in the process, so it is put back to true
        // after each test.
        D.BUILD.GOOGLE = true;
    }

    @Test
    public void gettersFollowTheGoogleSwitch()
    {
        D.BUILD.GOOGLE = true;
        assertEquals("2", D.GetMarketCode());
        assertEquals("126", D.GetVersionCode());
        assertEquals("ver 1.2.6", D.GetVersionString());
        D.BUILD.GOOGLE = false;
        assertEquals("0", D.GetMarketCode());
        assertEquals("100", D.GetVersionCode());
        assertEquals("ver 1.0.0", D.GetVersionString());
        assertEquals("https://play.google.com/store/apps/details?id=com.buzzpowder.gostop_folk", D.GetShareURL());
        // The review URL is the same as the share URL.
        assertEquals(D.GetShareURL(), D.GetReviewURL());
        assertEquals("https://play.google.com/store/apps/dev?id=4691539689986978503", D.GetMarketUrl());
    }

    @Test
    public void leaderBoardAndAchievementsAsWritten()
    {
        assertEquals("", D.GetLeaderBoardID(0));
        // Index 0 gives an empty ID, while index 1 gives null rather than an empty string.
        assertNull(D.GetLeaderBoardID(1));
        assertEquals(1, D.achieveList.length);
        assertEquals("", D.achieveList[0].sAchieveId);
    }
}
