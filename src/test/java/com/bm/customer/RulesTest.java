/*
 * Calls Validations and WebService directly against the test server, and checks the coupon and
 * shipping sums through a real checkout. errorOf turns either callback into one string, so each
 * error status can be compared with the message WebService gives it.
 */
package com.bm.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.bm.customer.controller.AppController;
import com.bm.customer.interfaces.IWebService;
import com.bm.customer.utils.Validations;
import com.bm.customer.utils.WebService;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules the jobs rest on: field checks, WebService's error statuses, and the billing sums. */
public class RulesTest extends StoreTestCase {

    static EditText field(Activity activity, String text) {
        EditText field = new EditText(activity);
        field.setText(text);
        return field;
    }

    @Test
    public void validationsCheckEmailTenDigitPhoneSixDigitPincodeAndEqualFields() {
        // Validations needs a real activity as its context, so a plain Activity is built and set
        // up.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Spaces alone count as empty, so the field is trimmed before the check.
        assertFalse(Validations.validateEmpty(activity, field(activity, "   "), "empty"));
        // Surrounding spaces do not fail the email check.
        assertTrue(Validations.validateEmail(activity, field(activity, " asha@example.com "), "email"));
        assertFalse(Validations.validateEmail(activity, field(activity, "asha.example.com"), "email"));
        assertTrue(Validations.validatePhone(activity, field(activity, "9876543210"), "phone"));
        // A country prefix fails, because exactly ten digits are required.
        assertFalse(Validations.validatePhone(activity, field(activity, "+919876543210"), "phone"));
        assertFalse(Validations.validatePhone(activity, field(activity, "98765"), "phone"));
        assertTrue(Validations.validatePincode(activity, field(activity, "560001"), "pincode"));
        assertFalse(Validations.validatePincode(activity, field(activity, "56000"), "pincode"));
        // Seven digits fail, as five do, because a pincode must have exactly six.
        assertFalse(Validations.validatePincode(activity, field(activity, "5600011"), "pincode"));

        EditText confirm = field(activity, " secret ");
        // The comparison ignores surrounding spaces, and a match leaves no error on the confirm
        // field.
        assertTrue(Validations.validateEqual(activity, field(activity, "secret"), confirm, "same"));
        assertNull(confirm.getError());
        assertFalse(Validations.validateEqual(activity, field(activity, "secret"), field(activity, "secrets"), "same"));
    }

    static String errorOf(String call, Map<String, String> params) {
        // An array, because the anonymous callback can only write through a final reference. On
        // success it holds the status and the tag; on failure, the message and the tag.
        String[] answer = {null};
        WebService.makeWebServiceCall(new IWebService() {
            @Override
            public void processResponse(String response, int mStatusCode, String requestFor) {
                answer[0] = mStatusCode + " " + requestFor;
            }

            @Override
            public void processErrorResponse(String response, String requestFor) {
                answer[0] = response + " " + requestFor;
            }
        }, call, new HashMap<>(), params, "tag");
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void webServiceMapsErrorStatusesToItsMessages() {
        Map<String, String> params = new HashMap<>();
        params.put("categoryId", "0");
        params.put("slotId", "0");
        assertEquals("200 tag", errorOf(AppController.SERVER_URL + "getProducts", params));
        // The server has no getOffers, which gives the not-found message.
        assertEquals("Requested Url not found on the server... tag", errorOf(AppController.SERVER_URL + "getOffers", params));
        params.put("slotId", "first");
        // A non-numeric slotId makes the server fail, which gives the apology message.
        assertEquals("We apologize for inconvenience... tag", errorOf(AppController.SERVER_URL + "getProducts", params));
        params.remove("slotId");
        // Without slotId the request is refused as bad.
        assertEquals("Bad Request... tag", errorOf(AppController.SERVER_URL + "getProducts", params));
        // A refused connection gives the network message, not a server status.
        assertEquals("Network error... tag", errorOf("http://127.0.0.1:1/getProducts", params));
    }

    @Test
    public void couponPercentsAddUpAndABigBillShipsFree() {
        // three Rice 5 kg at 480 instead of 520: a bill of 1440
        HomeActivity home = CheckoutTest.checkout("[{id: 16, name: 'Rice', varient_id: 1602, quantity: 5, unit: 'kg',"
                + " rate_per_quantity: 520, discount_price: 480, image: 'grain.png', order_quantity: 3}]");
        assertEquals("Rs. 1560.0", CartTest.text(home, R.id.price));
        // The price is 3 × 520 = 1560 and the discount is 3 × (520 − 480) = 120. A bill this size
        // ships free.
        assertEquals("Rs. 120.0", CartTest.text(home, R.id.discount));
        assertEquals("Rs. 0.0", CartTest.text(home, R.id.shipping));
        CheckoutTest.couponAnswer(home, "WELCOME10");
        CheckoutTest.couponAnswer(home, "FEAST5");
        // The percents add: 10% + 5% of 1440 is 144 + 72 = 216, taken from the bill after the
        // discount.
        assertEquals("Rs. 216.0", CartTest.text(home, R.id.coupon));
        // 1440 − 216 + 0 shipping = 1224.
        assertEquals("Rs. 1224.0", CartTest.text(home, R.id.final_payable));
    }
}
