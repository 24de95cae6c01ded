/*
 * Sets app_type on the shared DDConfig and checks EBContext's two flavour tests. "youzanlite"
 * counts as Youzan but not as EC.
 */
package com.alsavo.app.ebusiness.context;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alsavo.commons.config.DDConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The flavour branches that the job tests (standard and ecommerce) don't take. */
@RunWith(RobolectricTestRunner.class)
public class EBContextTest {

    @Test
    public void liteIsYouzanAndOtherTypesAreNeitherFlavour() {
        DDConfig.appConfig.appInfo.app_type = "youzanlite";
        assertTrue(EBContext.isYouZan());
        assertFalse(EBContext.isEC());

        // A type outside both flavours, here "media", makes both checks false.
        DDConfig.appConfig.appInfo.app_type = "media";
        assertFalse(EBContext.isYouZan());
        assertFalse(EBContext.isEC());
    }
}
