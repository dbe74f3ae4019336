package com.torverel.installer.bankhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BankAppTest {

    @Test
    public void storedValueReadsBackAndCacheStampExpiresAfterTenMinutes() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BankApp);

        BankApp.storeValue("PlantUnits_json1", "{\"units\":[]}");
        assertEquals("{\"units\":[]}", BankApp.getStoreValue("PlantUnits_json1"));

        assertTrue(BankApp.checkStoreTimeRefresh("never_stored"));
        BankApp.storeValue("stamp", "" + (System.currentTimeMillis() - BankApp.TEN_MIN - 1000));
        assertTrue(BankApp.checkStoreTimeRefresh("stamp"));
        BankApp.storeValue("stamp", "" + System.currentTimeMillis());
        assertFalse(BankApp.checkStoreTimeRefresh("stamp"));
    }
}
