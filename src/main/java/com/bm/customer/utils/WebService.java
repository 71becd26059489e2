/*
 * Sends one form-encoded POST request through the app's shared Volley queue and reports the result
 * to an IWebService callback. The response body goes to processResponse together with the HTTP
 * status recorded while parsing, and failures go to processErrorResponse as a short message chosen
 * by status code. The caller's requestFor text is passed back unchanged, so a single callback can
 * tell its requests apart.
 */
package com.bm.customer.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.customer.controller.AppController;
import com.bm.customer.interfaces.IWebService;

import java.util.Map;

public class WebService {

    public static void makeWebServiceCall(final IWebService iWebService, String url, final Map<String, String> headers, final Map<String, String> params,final String requestFor) {
        String  tag_string_req="GSON";
        // Each call keeps its own status, so a response parsed meanwhile for another call can't
        // change the one this call reports.
        final int[] mStatusCode = new int[1];
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                iWebService.processResponse(response,mStatusCode[0],requestFor);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    // 400, 404 and 500 get their own messages, and any other status, such as 401
                    // or 503, gets the generic network message.
                    switch (networkResponse.statusCode) {
                        case 400:
                            iWebService.processErrorResponse("Bad Request...",requestFor);
                            break;
                        case 404:
                            iWebService.processErrorResponse("Requested Url not found on the server...",requestFor);
                            break;
                        case 500:
                            iWebService.processErrorResponse("We apologize for inconvenience...",requestFor);
                            break;
                        default:
                            iWebService.processErrorResponse("Network error...",requestFor);
                            break;

                    }
                } else {
                    // No network response at all, as with no connection or a timeout, reports the
                    // same message as an unlisted status.
                    iWebService.processErrorResponse("Network error...",requestFor);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley encodes these pairs as the form body of the POST.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Volley parses the response on its worker thread before it delivers it to
                // onResponse, so the status is stored before the listener reads it.
                mStatusCode[0]=response.statusCode;
                return super.parseNetworkResponse(response);
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
