/*
 * Checks SendValidator's limits under Robolectric. Empty text is rejected, 3000 characters pass
 * and 3001 do not, and each rejection shows its own toast. A title without any text gives no
 * error.
 */
package app.features.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsatia.apps.redmountain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A plain Application replaces the one named in the manifest, so the app's own startup code does
 * not run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SendValidatorTest {

    @Test
    public void rejectsEmptyAndOverlongTextWithAToast() {
        Application app = RuntimeEnvironment.getApplication();

        assertFalse(SendValidator.INSTANCE.validateAndToast(app, "", null));
        assertEquals(app.getString(R.string.toast_empty_send), ShadowToast.getTextOfLatestToast());

        // A title does not lift the length limit.
        assertFalse(SendValidator.INSTANCE.validateAndToast(app, "x".repeat(3001), "title"));
        assertEquals(app.getString(R.string.toast_text_too_long), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void acceptsATitleWithoutTextAndTextOfTheLimit() {
        assertNull(SendValidator.INSTANCE.getSendError(null, "title"));
        assertTrue(SendValidator.INSTANCE.validateAndToast(RuntimeEnvironment.getApplication(), "x".repeat(3000), null));
    }
}
